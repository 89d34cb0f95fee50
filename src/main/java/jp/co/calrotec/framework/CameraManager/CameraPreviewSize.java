/*
 * Contract for choosing camera2 output sizes: one for capture from the desired dimensions, and one
 * for preview that also weighs the texture view's size; the factory picks the video or photo
 * version.
 */
package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

public interface CameraPreviewSize {
    public Size getPictureSize(CameraCharacteristics characteristics, int width, int height);
    public Size getPreviewSize(Activity activity, CameraCharacteristics characteristics,
                               int previewTextureWidth,
                               int previewTextureHeight, int dessiredWidth, int desiredHeight);
}
