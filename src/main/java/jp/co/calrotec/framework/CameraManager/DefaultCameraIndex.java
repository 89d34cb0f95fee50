/*
 * Holds the camera index used by default, which is 0.
 */
package jp.co.calrotec.framework.CameraManager;

public class DefaultCameraIndex {

	/**
	 * デフォルトで使用するカメラのインデックス
	 */
	public static final int defaultCameraIndex = 0;

}
