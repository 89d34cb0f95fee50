package jp.co.calrotec.framework.CameraManager;

import android.graphics.Rect;

/**
 * Results CameraManagerWithCameraX reports to its owner, on background threads; 0 is success.
 */
public interface CameraManagerDelegate {
    void onNotifyPrepareCameraIsFinished(int result);

    void onNotifyStartRecording(int result);

    void onNotifyStopRecording(int result);

    void onNotifyPictureIsTaken(int result);

    void onNotifyTexutureViewRectChanged(Rect rect);
}
