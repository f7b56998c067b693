/*
 * Shared state machine for processors that pass frames to an SdkDriver. The constructor sets IDLE.
 * start refuses CLOSED or PROCESSING and otherwise sets PROCESSING, and close sets CLOSED. process
 * sends a frame to the driver only while PROCESSING, or in other non-closed states when
 * processWhileIdle is set; otherwise it returns an empty ProcessResult. stop does nothing here and
 * is supplied by subclasses.
 */
package ai.velteren.hrv.processor;

import ai.velteren.hrv.camera.CapturedImageMetadata;
import ai.velteren.hrv.driver.vitalsigns.SdkDriver;
import ai.velteren.hrv.processor.api.Processor;

import android.graphics.Bitmap;

/** This is a base processor for all driver integration*/
abstract class ProcessorBase implements Processor {
    protected final SdkDriver           driver;

    /**
     * Each read and each write of state is locked on its own, so a check followed by a set, as in
     * start and close, runs as two separate locked steps.
     */
    private final Object                lock = new Object();
    private final boolean               processWhileIdle;
    private Processor.ProcessorState    state;

    protected Processor.ProcessorListener listener;

    ProcessorBase(SdkDriver driver, boolean processWhileIdle) {
        this.driver = driver;
        this.processWhileIdle = processWhileIdle;

        this.setState(Processor.ProcessorState.IDLE);
    }

    protected Processor.ProcessorState getState() {
        synchronized (lock)
        {
            return state;
        }
    }

    protected void setState(Processor.ProcessorState state) {
        synchronized (lock)
        {
            this.state = state;
        }
    }

    // Call the processor without changing the state
    private ProcessResult processImage(BitmapImageData processedImageData) {
        // Get image information
        Bitmap imageData = processedImageData.getImage();
        double imageTS = processedImageData.getTimestamp();
        CapturedImageMetadata metaData = processedImageData.getImageMetadata();
        // The metadata is passed to the driver as text from its toString, or null when the frame
        // has none.
        String metaDataStr = metaData !=null ? metaData.toString() : null;
        // Process frame
        return driver.process(processedImageData.getCameraId(), imageData, imageTS, metaDataStr);
    }

    @Override
    public void close() {
        if (getState() == Processor.ProcessorState.CLOSED) {
            return;
        }

        setState(Processor.ProcessorState.CLOSED);
    }

    /** In PROCESSING state the frame is processed; otherwise it is handled by processIdle. The state is not changed. */
    @Override
    public ProcessResult process(BitmapImageData processedImageData) {
        // The state is read once. Any state other than PROCESSING, such as STOPPING, goes to
        // processIdle, so with processWhileIdle set, frames keep reaching the driver while a stop
        // is finishing.
        Processor.ProcessorState previousState = getState();
        if (previousState == Processor.ProcessorState.PROCESSING)
        {
            return processImage(processedImageData);
        }
        return processIdle(processedImageData);
    }

    @Override
    public ProcessResult processIdle(BitmapImageData processedImageData) {
        // CLOSED takes priority over processWhileIdle: once closed, frames are never sent to the
        // driver.
        if (getState() == Processor.ProcessorState.CLOSED) {
            return new ProcessResult(null, false, null, null);
        }
        if (processWhileIdle)
        {
            return processImage(processedImageData);
        }
        // Do not process, do not measure
        return new ProcessResult(null, false, null, null);

    }

    @Override
    public void setListener(Processor.ProcessorListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() throws IllegalStateException {
        if (getState() == Processor.ProcessorState.CLOSED) {
            throw new IllegalStateException("Processor was already closed");
        }
        if (getState() == Processor.ProcessorState.PROCESSING) {
            throw new IllegalStateException("Processor already processing");
        }

        setState(Processor.ProcessorState.PROCESSING);
    }

    @Override
    public void stop(boolean sendFinalResults) {
    }
}
