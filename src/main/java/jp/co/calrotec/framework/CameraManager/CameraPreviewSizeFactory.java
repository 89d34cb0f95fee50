/*
 * Eager singleton that hands out a new size-selection strategy on each call: the video version
 * when isVideoMode is true and the photo version otherwise.
 */
package jp.co.calrotec.framework.CameraManager;

public class CameraPreviewSizeFactory {
    // singleton
    private static CameraPreviewSizeFactory instance = new CameraPreviewSizeFactory();
    private CameraPreviewSizeFactory() {}
    public static CameraPreviewSizeFactory shared() {
        return instance;
    }


    public CameraPreviewSize createCameraPreviewSize(boolean isVideoMode) {
        CameraPreviewSize ps;
        if (isVideoMode == true) {
            ps = new CameraPreviewSizeForVideo();
        } else {
            ps = new CameraPreviewSizeForPhoto();
        }

        return ps;
    }
}
