/* Stand-in for CameraX (camera device and API), not the real library: only the members the app calls. */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

/** Takes a picture: writes a JPEG of the target size to the output file. */
public class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAMERA_CLOSED = 3;

    private final Size resolution;
    private int flashMode = FLASH_MODE_OFF;
    public boolean bound;

    private ImageCapture(Size resolution) {
        this.resolution = resolution;
    }

    /**
     * Only stored; unlike CameraX, no picture changes by the flash mode.
     */
    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void takePicture(final OutputFileOptions options, Executor executor, final OnImageSavedCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    callback.onError(new ImageCaptureException(ERROR_CAMERA_CLOSED, "not bound", null));
                    return;
                }
                // Each picture is a flat dark-gray frame of the builder's resolution, 640x480
                // unless set, not a sensor frame as in CameraX.
                Bitmap bitmap = Bitmap.createBitmap(resolution.getWidth(), resolution.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.DKGRAY);
                try (FileOutputStream out = new FileOutputStream(options.file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    callback.onError(new ImageCaptureException(ERROR_FILE_IO, e.getMessage(), e));
                    return;
                }
                callback.onImageSaved(new OutputFileResults());
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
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
        private Size resolution = new Size(640, 480);

        /**
         * The rotation is ignored, unlike CameraX, which orients saved pictures by it.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            this.resolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(resolution);
        }
    }
}
