package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;

/**
 * What CameraManagerWithCameraX asks of its owner.
 */
public interface CameraManagerDataSource {
    Activity getActivity();
}
