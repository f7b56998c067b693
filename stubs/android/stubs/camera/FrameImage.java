/*
 * Part of the camera-device stand-in: one YUV_420_888 frame, as the camera hands it to an
 * ImageReader, with three planes (Y at full size, U and V at half size, one byte a sample).
 */
package stubs.camera;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

final class FrameImage extends Image {

    private static final class FramePlane extends Image.Plane {
        private final byte[] bytes;
        private final int rowStride;

        FramePlane(byte[] bytes, int rowStride) {
            this.bytes = bytes;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
        }
    }

    private final int width;
    private final int height;
    private final long timestamp;
    private final Plane[] planes;

    /**
     * @param yuv Y, U and V samples of the frame, as FrameSource.toYuv makes them
     */
    FrameImage(int width, int height, long timestamp, byte[][] yuv) {
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        planes = new Plane[] {new FramePlane(yuv[0], width), new FramePlane(yuv[1], width / 2),
                new FramePlane(yuv[2], width / 2)};
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
    }
}
