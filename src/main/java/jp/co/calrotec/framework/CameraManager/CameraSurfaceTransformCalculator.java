/*
 * Builds the matrix that maps a camera preview buffer onto a view so the image fills the view
 * upright. Only the 90 and 270 degree screen rotations get a transform; any other rotation returns
 * the identity matrix.
 */
package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Size;
import android.view.Surface;

public class CameraSurfaceTransformCalculator {

    /**
     * Caclurate matrix of views transform.
     * activity Activity handles.
     * viewSize View to draw Camera Image.
     * previewSize preview Size
     */
    public static Matrix calcSurfaceTransform(Activity activity, Size viewSize, Size previewSize) {
        int screenRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();

        RectF viewRect = new RectF(0, 0, viewSize.getWidth(), viewSize.getHeight());
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());     // switch width and height
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == screenRotation || Surface.ROTATION_270 == screenRotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger of the two ratios makes the image cover the whole view, cropping the
            // overflow instead of leaving bars.
            float scale = Math.max((float) viewSize.getHeight() / previewSize.getHeight(),
                    (float) viewSize.getWidth() / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so this rotates by -90 or +90
            // degrees to undo the display rotation.
            matrix.postRotate(90 * (screenRotation - 2), centerX, centerY);
        }
        return matrix;
    }
}
