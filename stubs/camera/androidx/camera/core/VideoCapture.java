/* Stand-in for CameraX (camera device and API), not the real library: only the members the app calls. */
package androidx.camera.core;

import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/** Records video: the output file is opened on start and written (an MP4 ftyp box and the
 * recorded span as its media data) on stop. */
public class VideoCapture extends UseCase {
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_RECORDING_IN_PROGRESS = 3;
    public static final int ERROR_CAMERA_CLOSED = 5;

    private final Size maxResolution;
    public boolean bound;
    private OutputFileOptions recordingTo;
    private Executor executor;
    private OnVideoSavedCallback callback;
    private long startedAt;

    private VideoCapture(Size maxResolution) {
        this.maxResolution = maxResolution;
    }

    /**
     * No frames or audio are captured here, unlike CameraX; only the target, executor, callback
     * and start time are kept until stopRecording.
     */
    public void startRecording(OutputFileOptions options, Executor executor, final OnVideoSavedCallback callback) {
        if (!bound || recordingTo != null) {
            final int error = bound ? ERROR_RECORDING_IN_PROGRESS : ERROR_CAMERA_CLOSED;
            executor.execute(() -> callback.onError(error, "cannot start", null));
            return;
        }
        recordingTo = options;
        this.executor = executor;
        this.callback = callback;
        startedAt = System.currentTimeMillis();
    }

    public void stopRecording() {
        if (recordingTo == null) {
            return;
        }
        final File file = recordingTo.file;
        final OnVideoSavedCallback saved = callback;
        final long span = System.currentTimeMillis() - startedAt;
        recordingTo = null;
        executor.execute(() -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Instead of the encoded video CameraX writes, the file holds only a 24-byte ftyp
                // box and a 20-byte mdat box. The mdat box carries the wall-clock milliseconds
                // recorded and the maximum width and height as shorts, all written at stop.
                out.write(ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes()).putInt(0).put("isommp41".getBytes()).array());
                byte[] data = ByteBuffer.allocate(20).putInt(20).put("mdat".getBytes()).putLong(span).putShort((short) maxResolution.getWidth()).putShort((short) maxResolution.getHeight()).array();
                out.write(data);
            } catch (Exception e) {
                saved.onError(ERROR_FILE_IO, String.valueOf(e.getMessage()), e);
                return;
            }
            saved.onVideoSaved(new OutputFileResults());
        });
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static class OutputFileResults {
    }

    public static class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class Builder {
        private Size maxResolution = new Size(1920, 1080);

        public Builder setMaxResolution(Size maxResolution) {
            this.maxResolution = maxResolution;
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture(maxResolution);
        }
    }
}
