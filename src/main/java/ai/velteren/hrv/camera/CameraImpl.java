/*
 * Drives one Camera2 device that streams YUV frames into an ImageReader and hands each frame, with
 * its capture metadata, to a listener. The constructor reads the camera characteristics, starts a
 * background handler thread and creates the reader. open() then asks CameraManager for the device,
 * and the device callback builds a capture request from the presets and starts a repeating request
 * once the session is configured. Completed capture results are queued as metadata under
 * metadataLock, and each arriving image takes an entry from that queue, with times measured from
 * the first frame or result seen. cameraLock orders opening against closing, while stateLock
 * guards the device, session, reader, handler and state shared between caller and background
 * thread.
 */
package ai.velteren.hrv.camera;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.camera.api.Camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The implementation of a camera.
 */
class CameraImpl implements Camera {
    private static final String logTag = "ai.velteren.hrv.camera.CameraImpl";

	/**
	 * FIFO of per-capture metadata, filled by the capture callback and drained by the image
	 * listener; both are posted to backgroundHandler.
	 */
	private final Queue<CapturedImageMetadata> metadataQueue;
	private final CameraConfig cameraConfig;
	private final CameraPresetsSettings presets;
	private final String cameraId;
	private final Size imageSize;
	private final int cameraOffset;
	/**
	 * Single permit: openCamera takes it before requesting the device and a device callback gives
	 * it back, so closeCamera's blocking acquire waits until a pending open has reported before
	 * tearing down.
	 */
	private final Semaphore cameraLock = new Semaphore(1);

	private CameraManager cameraManager;
	private CameraCharacteristics characteristics;
	private CaptureRequest.Builder requestBuilder;
	/**
	 * Wrapped so the reader is closed only when its reference count drops below zero.
	 */
	private RefCountedAutoCloseable<ImageReader> imageReaderRef;
	private CameraDevice cameraDevice;
	private CameraCaptureSession captureSession;
	private CameraCaptureSession.CaptureCallback captureCallback;
	private CameraState state;

	/**
	 * Last flash state asked for through setFlashState; the torch callback compares it with the
	 * reported torch mode.
	 */
	private boolean flashEnabled;
	private HealthMonitorCameraListener listener;
	private SensorLuminanceChecker luminanceChecker;

	private Handler backgroundHandler;
	private HandlerThread backgroundThread;

	/**
	 * Guards metadataQueue. It is filled on each completed capture and drained per image: entries
	 * of discarded images are skipped by timestamp, and the rest pair by arrival order.
	 */
	private final Object metadataLock = new Object();
	private final Object stateLock = new Object();
	/**
	 * Sensor time origin in nanoseconds; -1 means unset, and the next image or capture result then
	 * becomes the origin.
	 */
	private long firstTimestamp = -1;

	private Size pixelArraySize;
	private Rect activeArraySize;

	private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onDisconnected(@NonNull CameraDevice camera) {
			// The device is closed and cleared under stateLock so closeCamera, which takes the
			// same lock, finds it null and does not close it again.
			synchronized (stateLock) {
				cameraLock.release();
				camera.close();
				cameraDevice = null;
			}
		}

		@Override
		public void onError(@NonNull CameraDevice camera, int error) {
			synchronized (stateLock) {
				cameraLock.release();

				if (listener != null) {
					// Reports error code 1002 to the listener, then drops the device as on
					// disconnect.
					listener.onCameraError(1002);
				}

				camera.close();
				cameraDevice = null;
			}
		}

		@Override
		public void onOpened(@NonNull CameraDevice camera) {
			synchronized (stateLock) {
				// Gives back the permit openCamera took, keeps the device and builds the capture
				// session, still on the background thread and inside stateLock.
				cameraLock.release();
				cameraDevice = camera;
				createCaptureSession();
			}
		}
	};

	private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
		@Override
		public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
			// Only a change to off while flash is wanted is reported, as error code 7.
			if (flashEnabled && !enabled) {
				listener.onCameraError(7);
			}
		}
	};

	private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(@NonNull ImageReader reader) {
			try {
				// acquireLatestImage drops older pending images and returns the newest, or null
				// when none is ready, so a slow listener skips frames rather than stalling the
				// reader.
				Image image = reader.acquireLatestImage();
				if (image == null) {
					return;
				}

				try {
					final long imageTimeStamp = image.getTimestamp();

					// The first image fixes the origin unless a capture result already did in
					// buildMetadata.
					if (firstTimestamp < 0) {
						firstTimestamp = imageTimeStamp;
					}

					CapturedImageMetadata metadata;
					synchronized (metadataLock) {
						// Entries older than this image belong to images that were discarded and
						// are dropped, keeping the newest. Null when no capture result has been
						// queued yet; the image is still delivered with null metadata.
						while (metadataQueue.size() > 1
								&& metadataQueue.peek().getTimestamp() < imageTimeStamp - firstTimestamp) {
							metadataQueue.poll();
						}
						metadata = metadataQueue.poll();
					}

					// Converts the offset from nanoseconds to seconds: origin 5,000,000,000 and
					// image 5,033,000,000 give 0.033.
					final double actualTimeStamp = (imageTimeStamp - firstTimestamp) / 1000000000.0;

					if (firstTimestamp < 0) {
						Log.w(logTag, "Frame was dropped due to illegal time calculation (probably due to context switch).");
					} else {
						final CapturedImageData imageData = new CapturedImageData(
								cameraConfig.getCameraId(),
								actualTimeStamp,
								imageSize,
								metadata
						);

						// The image is closed in the finally block right after this call, so the
						// listener must finish reading its planes before returning.
						listener.onImageAvailable(image, imageData);
					}
				} finally {
					// Closing returns the buffer to the reader, which holds at most two images;
					// without it acquireLatestImage would soon stop yielding frames.
					image.close();
				}
			} catch (BufferUnderflowException | BufferOverflowException | NullPointerException | IllegalStateException e) {
				Log.e(logTag, e.getMessage());
			}
		}
	};

    /**
     * Ctor.
     * @param context Context.
     * @param cameraConfig Camera config.
     * @param cameraId Id of the camera to open.
     * @param imageSize Size of images captured.
     * @param cameraOffset Camera offset.
     * @param presets Camera presets.
     * @throws HealthMonitorException Exception.
     */
    CameraImpl(
			@NonNull Context context,
			@NonNull CameraConfig cameraConfig,
			@NonNull String cameraId,
			@NonNull Size imageSize,
			int cameraOffset,
			@NonNull CameraPresetsSettings presets
    ) {
		this.cameraConfig = cameraConfig;
		this.cameraId = cameraId;
		this.imageSize = imageSize;
		this.cameraOffset = cameraOffset;
		this.presets = presets;
		metadataQueue = new LinkedList<>();
		// initCamera runs before setState, so INIT is set only after setup succeeded; no listener
		// is set yet, so that change is not reported.
		initCamera(context);
		setState(CameraState.INIT);
	}

	private void initCamera(@NonNull Context context) throws HealthMonitorException {
		try {
			cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			captureCallback = createCaptureCallback();
			// The thread must exist before setupImageReader, which binds the reader's listener to
			// backgroundHandler.
			startBackgroundThread();
			setupImageReader();
			characteristics = cameraManager.getCameraCharacteristics(cameraId);
			luminanceChecker = new SensorLuminanceChecker(context);
			// Read once here and copied into every metadata entry; the active array also serves as
			// the reference for the zoom scale.
			pixelArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
			activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		} catch (CameraAccessException e) {
			// The reader and the thread already made are released before the failure goes out.
			closeCamera();
			stopBackgroundThread();
			throw new HealthMonitorException(1000, 1002);
		}
	}

	/**
	 * Set camera state and notify listener.
	 * @param cameraState State to set.
	 */
	private void setState(CameraState cameraState) {
		// Returns early when unchanged, so the listener hears only real transitions; it is called
		// outside stateLock.
		if (this.state == cameraState) {
			return;
		}
		synchronized (stateLock) {
			this.state = cameraState;
		}

		if (listener != null) {
			listener.onCameraStateChange(cameraState);
		}
    }

	@Override
	public void close() {
		// State goes to CLOSED first, so the listener is told before the device and thread are
		// released.
		setState(CameraState.CLOSED);

		if (luminanceChecker != null) {
			luminanceChecker.c();
		}

		reset();
		// Session, device and reader are closed while the background thread still runs, then the
		// thread is stopped.
		closeCamera();
		stopBackgroundThread();
		unregisterTorch();
	}

    private void closeCamera() {
		try {
			// Blocks with no timeout until any pending open has released the permit.
			cameraLock.acquire();
			synchronized (stateLock) {
				if (captureSession != null) {
					captureSession.close();
					captureSession = null;
				}
				if (cameraDevice != null) {
					cameraDevice.close();
					cameraDevice = null;
				}
				if (imageReaderRef != null) {
					imageReaderRef.close();
					imageReaderRef = null;
				}
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
		} finally {
			// Released in every case so a later openCamera can take the permit.
			cameraLock.release();
		}
	}

	private void registerTorch() {
        // Torch changes are delivered on the background thread.
        cameraManager.registerTorchCallback(torchCallback, backgroundHandler);
    }

	private void unregisterTorch() {
        cameraManager.unregisterTorchCallback(torchCallback);
    }

	private void setupImageReader() {
		synchronized (stateLock) {
			// An existing reader is reused when its count can still be raised; otherwise a new
			// YUV_420_888 reader holding at most two images replaces it.
			if (imageReaderRef == null || imageReaderRef.acquire() == null) {
				imageReaderRef = new RefCountedAutoCloseable<>(ImageReader.newInstance(
						imageSize.getWidth(), imageSize.getHeight(),
						ImageFormat.YUV_420_888, 2
				));
			}
			// Frame callbacks run on backgroundHandler, the same thread as capture callbacks, so
			// metadata entries and images arrive in order on one thread.
			imageReaderRef.get().setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
		}
	}

	private void startBackgroundThread() {
		backgroundThread = new HandlerThread("CameraBackground");
		backgroundThread.start();
		synchronized (stateLock) {
			backgroundHandler = new Handler(backgroundThread.getLooper());
		}
	}

	private void stopBackgroundThread() {
		try {
			// quitSafely lets already-due messages finish before the looper stops, and join waits
			// for the thread to end; a second call finds the thread null and the
			// NullPointerException is swallowed.
			backgroundThread.quitSafely();
			backgroundThread.join();
			backgroundThread = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (NullPointerException ignored) {
		} finally {
			synchronized (stateLock) {
				backgroundHandler = null;
			}
		}
	}

	private List<Surface> createSurfaceList() {
		List<Surface> surfaceList = new ArrayList<>();
		// The reader surface is the only output, so every captured frame reaches
		// imageAvailableListener.
		surfaceList.add(imageReaderRef.get().getSurface());
		return surfaceList;
	}

	private CaptureRequest.Builder createRequestBuilder() throws CameraAccessException {
		final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
		// The same preset value forms both ends of the range, pinning auto-exposure to one frame
		// rate.
		requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(presets.e(), presets.e()));
		// checkAfMode yields null for a mode the camera lacks, and then no AF mode or focus
		// distance is set; the focus distance applies only with AF off.
		final Integer afMode = checkAfMode(presets.d());
		if (afMode != null) {
			requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);

			Float focusDistance = presets.c();
			if (afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
				requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
			}
		}

		Integer aeMode = presets.a();
		if (aeMode != null) {
			requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
		}

		Long shutterSpeed = presets.b();
		if (shutterSpeed != null) {
			// Example: 10,000 from the preset becomes 10,000,000 ns.
			requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, shutterSpeed * 1000L); //us to nsec
		}

		Integer iso = presets.f();
		if (iso != null) {
			// Android docs: Only used in CONTROL_AE_MODE_OFF
			if (aeMode != null && aeMode == CaptureRequest.CONTROL_AE_MODE_OFF) {
				requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
			}
		}

		RggbChannelVector wbGains = presets.g();
		if (wbGains != null) {
			// With gains given, auto white balance is turned off and color correction switched to
			// matrix mode so the fixed transform and the preset gains take effect.
			requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
			ColorSpaceTransform colorSpaceTransform = new ColorSpaceTransform(new int[] {1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1});
			requestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
			requestBuilder.set(CaptureRequest.COLOR_CORRECTION_TRANSFORM, colorSpaceTransform);
			requestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, wbGains);
		}

		// Null when no zoom preset or no active array size exists, leaving the template's crop
		// region.
		Rect cropRegion = computeCropRegion(presets.h());
		if (cropRegion != null) {
			requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
		}

		return requestBuilder;
	}

	private void createCaptureSession() {
		try {
			// Kept in the field so setFlashMode can change it and reissue the repeating request.
			requestBuilder = createRequestBuilder();
			final List<Surface> surfaceList = createSurfaceList();
			for (Surface surface : surfaceList) {
				requestBuilder.addTarget(surface);
			}

			// Session state callbacks also run on backgroundHandler; on failure only the listener
			// is told and the state stays as it was.
			cameraDevice.createCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {

				@Override
				public void onConfigureFailed(@NonNull CameraCaptureSession session) {
					Log.e(logTag, "Failed to configure camera.");
					if (listener != null) {
						listener.onCameraError(1002);
					}
				}

				@Override
				public void onConfigured(@NonNull CameraCaptureSession session) {
					// The camera is already closed.
					synchronized (stateLock) {
						if (cameraDevice == null) {
							return;
						}

						try {
							// The repeating request keeps frames streaming until the session is
							// closed.
							session.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
						} catch (CameraAccessException | IllegalStateException e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onCameraError(1002);
							}
							return;
						}
						// The session is kept and OPENED set only after streaming started, so a
						// failed start leaves captureSession null.
						captureSession = session;
						setState(CameraState.OPENED);
					}
				}
			}, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCameraError(1002);
			}
		}
	}

	@Override
	public CameraConfig getCameraConfig() {
		return cameraConfig;
	}

	@Override
	public int getCameraOffset() {
		return cameraOffset;
	}

	@Override
	public Size getImageSize() {
		return imageSize;
	}

	@Override
	public CameraState getState() {
		synchronized (stateLock) {
			return state;
		}
	}

	@Override
	public void open() throws HealthMonitorException {
		openCamera();
		luminanceChecker.b();
		registerTorch();
	}

	private Float getMaxDigitalZoom() {
		Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

		// A missing or sub-unity value becomes 1.0 so the clamp below always has a range from 1 to
		// at least 1.
		if (maxZoom == null || maxZoom < 1.0f) {
			return 1.0f;
		}

		return maxZoom;
	}

	private Rect computeCropRegion(@Nullable Float zoom) {
		boolean isSupported = true;

		final Rect sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		isSupported &= (sensorSize != null);
		isSupported &= zoom != null;

		if (isSupported) {
			Float maxDigitalZoom = getMaxDigitalZoom();
			// Example: zoom 0.5 becomes 1.0, giving the whole array; zoom 8 on a camera with
			// maximum 4 becomes 4.
			zoom = MathUtils.clamp(zoom, 1.0f, maxDigitalZoom);

			final int centerX = sensorSize.width() / 2;
			final int centerY = sensorSize.height() / 2;
			// Crop is centered with half-sizes divided by zoom: a 4000x3000 array at zoom 2 gives
			// center (2000,1500), deltas (1000,750) and Rect(1000,750,3000,2250).
			final int deltaX = (int) (0.5f * sensorSize.width() / zoom);
			final int deltaY = (int) (0.5f * sensorSize.height() / zoom);

			return new Rect(
					centerX - deltaX,
					centerY - deltaY,
					centerX + deltaX,
					centerY + deltaY);
		}

		return null;
	}

	private Integer checkAfMode(@Nullable Integer afMode) {
		if (afMode == null) {
			return null;
		}

		if (characteristics != null) {
			final int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			// Returns the requested mode only if it appears among the camera's available AF modes.
			for (int mode : afModes) {
				if (mode == afMode) {
					return afMode;
				}
			}
		}

		return null;
	}

	@Override
	public void reset() {
	}

	@Override
	public void resetTime () {
		// The next image or capture result becomes the new origin, so reported times restart near
		// zero.
		firstTimestamp = -1;
	}

	private void openCamera() {
		// With no characteristics the call returns quietly and the device is never requested.
		if (cameraId == null || characteristics == null) {
			return;
		}

		try {
			// acquire the camera lock.
			if (cameraLock.tryAcquire(500, TimeUnit.MILLISECONDS)) {
				final Handler handler;
				synchronized (stateLock) {
					handler = backgroundHandler;
				}
				// Returns at once; the outcome arrives later through deviceStateCallback, which
				// releases cameraLock.
				cameraManager.openCamera(cameraId, deviceStateCallback, handler);
			} else {
				// A permit not freed within 500 ms means an earlier open or close is still
				// pending.
				throw new RuntimeException("Time out waiting to lock camera opening.");
			}
		} catch (InterruptedException | CameraAccessException e) {
			throw new HealthMonitorException(1000, 1002);
		} catch (SecurityException se) {
			// A permission failure gets its own code pair, 1000 and 1005, apart from access or
			// interrupt failures.
			throw new HealthMonitorException(1000, 1005);
		}
	}

	private void setFlashMode(int mode) {
		try {
			// Before the session is configured the builder or session may be null; those errors
			// are swallowed, so the call does not throw and only flashEnabled changes.
			requestBuilder.set(CaptureRequest.FLASH_MODE, mode);
			captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
		} catch (CameraAccessException | IllegalStateException | NullPointerException ignore) {
		}
	}

	@Override
	public void setFlashState(boolean flashState) {
		// Stored first so the torch callback judges later torch changes against the new wish.
		flashEnabled = flashState;
		final int flashMode;
		if (flashState) {
			flashMode = CaptureRequest.FLASH_MODE_TORCH;
		} else {
			flashMode = CaptureRequest.FLASH_MODE_OFF;
		}
		setFlashMode(flashMode);
	}

    @Override
	public void setListener(@Nullable HealthMonitorCameraListener listener) {
		this.listener = listener;
	}

    @SuppressWarnings( "deprecation" )
	private CapturedImageMetadata buildMetadata(TotalCaptureResult totalCaptureResult) {
		Rect cropRegion = totalCaptureResult.get(CaptureResult.SCALER_CROP_REGION);
		Double digitalZoomScale = null;
		if ((cropRegion != null) && (activeArraySize != null)) {
			// Scale is sensor extent over crop extent: 3000 over 1500 gives 2.0.
			final double cropWidth = cropRegion.bottom - cropRegion.top;
			final double sensorWidth = activeArraySize.bottom - activeArraySize.top;
			final Double currZoomScale = sensorWidth / cropWidth;
			// Rounds to two decimals; Locale.US keeps '.' as the separator so Double.valueOf can
			// parse the text back.
			digitalZoomScale = Double.valueOf(String.format(Locale.US, "%.2f", currZoomScale));
		}

		// A capture result ahead of the first image sets the time origin, as that image would.
		if (firstTimestamp < 0) {
			firstTimestamp = totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP);
		}

		// The timestamp is stored relative to firstTimestamp in nanoseconds, the base the image
		// listener compares against when skipping entries.
		return new CapturedImageMetadata(
				totalCaptureResult.get(CaptureResult.COLOR_CORRECTION_GAINS),
				totalCaptureResult.get(CaptureResult.COLOR_CORRECTION_TRANSFORM),
				totalCaptureResult.get(CaptureResult.LENS_FOCUS_RANGE),
				totalCaptureResult.get(CaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL),
				totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP) - firstTimestamp,
				totalCaptureResult.get(CaptureResult.CONTROL_AE_STATE),
				totalCaptureResult.get(CaptureResult.CONTROL_AE_MODE),
				totalCaptureResult.get(CaptureResult.CONTROL_AF_STATE),
				totalCaptureResult.get(CaptureResult.CONTROL_AF_MODE),
				totalCaptureResult.get(CaptureResult.CONTROL_AWB_STATE),
				totalCaptureResult.get(CaptureResult.CONTROL_AWB_MODE),
				totalCaptureResult.get(CaptureResult.COLOR_CORRECTION_MODE),
				totalCaptureResult.get(CaptureResult.SENSOR_FRAME_DURATION),
				totalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME),
				totalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY),
				totalCaptureResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION),
				totalCaptureResult.get(CaptureResult.LENS_FOCUS_DISTANCE),
				totalCaptureResult.get(CaptureResult.LENS_FOCAL_LENGTH),
				totalCaptureResult.get(CaptureResult.LENS_APERTURE),
				totalCaptureResult.get(CaptureResult.SENSOR_DYNAMIC_WHITE_LEVEL),
				luminanceChecker != null ? Float.valueOf(luminanceChecker.a()) : null,
				digitalZoomScale,
				pixelArraySize,
				activeArraySize
		);
	}

	private CameraCaptureSession.CaptureCallback createCaptureCallback() {
		return new CameraCaptureSession.CaptureCallback() {
			@Override
			public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult totalCaptureResult) {
				try {
					synchronized (metadataLock) {
						// One entry per completed capture; an IllegalStateException while building
						// it drops that entry only.
						metadataQueue.add(buildMetadata(totalCaptureResult));
					}
				} catch (IllegalStateException ignored) {
				}
			}

			@Override
			public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
			}
		};
	}

	/**
	 * Reference-counted holder: the count starts at 0, each acquire adds one, each close subtracts
	 * one, and the object is closed once the count falls below zero.
	 */
	static class RefCountedAutoCloseable<T extends AutoCloseable> implements AutoCloseable {
		private T referent;
		private long refCount = 0;

		RefCountedAutoCloseable(T referent) {
			if (referent == null) {
				throw new NullPointerException();
			}
			this.referent = referent;
		}

		/**
		 * Get the stored object.
		 *
		 * @return the stored object, or null if the object has previously been closed.
		 */
		synchronized T get() {
			return referent;
		}

		/**
		 * Increment the reference count (must be matched with a later
		 * close call to decrement the count).
		 *
		 * @return the stored object, or null if the reference count
		 * already dropped below 0.
		 */
		synchronized T acquire() {
			// Once closed the count stays negative, so acquire returns null and the caller must
			// make a new holder.
			if (refCount < 0) {
				return null;
			}
			refCount++;
			return referent;
		}

		/**
		 * Decrement the reference count, closing the underlying stored object when
		 * the count drops below zero.
		 */
		@Override
		public synchronized void close() {
			if (refCount < 0) {
				return;
			} else {
				refCount--;
			}

			// Example: acquire makes 1, close makes 0, a second close makes -1 and closes the
			// referent; further closes return early.
			if (refCount < 0) {
				try {
					referent.close();
				} catch(Exception e) {
					throw new RuntimeException(e);
				} finally {
					referent = null;
				}
			}
		}
	}
}
