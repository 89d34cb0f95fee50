/*
 * Holds per-camera settings: a flash mode from the FLASH_* constants, which
 * CameraManagerWithCameraX also uses, plus a zoom crop region and autofocus metering regions that
 * stay null until set.
 */
package jp.co.calrotec.framework.CameraManager;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

/**
 * カメラ固有の設定用クラス
 */
public class CameraSettings {

    public final static int FLASH_OFF = 0;
    public final static int FLASH_ON = 1;
    public final static int FLASH_AUTO = 2;
    public final static int FLASH_TORCH = 3;
    private int flashMode = FLASH_OFF;
    private Rect cropRegion = null;    // ズーム ROI
    private MeteringRectangle[] afRegions = null; // 測距ROI

    public void setFlashMode(int mode) {
        flashMode = mode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setCropRegion(Rect rc) {
        cropRegion = rc;
    }

    public Rect getCropRegion() {
        return cropRegion;
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getAFRegions.
     */
    public void setAFRegions(MeteringRectangle[] rects) {
        afRegions = rects;
    }

    public MeteringRectangle[] getAFRegions() {
        return afRegions;
    }

}
