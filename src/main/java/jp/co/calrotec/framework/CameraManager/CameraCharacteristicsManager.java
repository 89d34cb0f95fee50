package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;

/**
 * カメラのサポートを確認するためのクラス
 */
public class CameraCharacteristicsManager {

    //////////////////////////////////////////////////////////////////////////////////////////
    //カメラのサポートを確認するための静的メソッド
    //////////////////////////////////////////////////////////////////////////////////////////
    /**
     * サポートしているカメラ一覧を取得
     */
    public static String[] getCameraList(Activity activity) {
        String[] list = null;
        CameraManager manager = (CameraManager)activity.getSystemService(Context.CAMERA_SERVICE);
        // Any failure is swallowed and null is returned, so callers must treat null the same as an
        // empty list.
        try {
            list = manager.getCameraIdList();
        } catch (Exception e){

        }

        return list;
    }

    /**
     * サポートしているカメラが存在しているかどうか
     */
    public static boolean hasCamera(Activity activity) {
        String[] list = getCameraList(activity);
        // A null list and an empty list both mean no camera.
        if (null == list || list.length == 0) {
            return false;
        }

        return true;
    }


    /**
     * メインカメラ(通常背面カメラ）のIdを取得する。
     * @param activity activity
     * @return IDを返す。ない場合はnullを返す。
     */
    public static String getMainCameraId(Activity activity) {
        String[] list = getCameraList(activity);
        if (null == list || list.length == 0) {
            return null;
        }

        CameraManager manager = (CameraManager)activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Returns the first back-facing camera in list order. Any exception ends the search
            // and gives null, including unboxing a missing LENS_FACING value.
            for (int  i = 0; i < list.length; ++i) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(list[i]);
                int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);

                if (lensFacing == CameraMetadata.LENS_FACING_BACK) {
                    return list[i];
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Returns the first listed id, whichever way that camera faces.
     */
    public static String getDefaultCameraId(Activity activity) {
        String[] list = getCameraList(activity);
        if (null == list || list.length == 0) {
            return null;
        }

        return list[0];
    }

    /**
     * カメラの特性を取得する。
     * @param activity カメラを保持するアクティビティ
     * @param cameraId カメラID
     * @return 特性クラス
     */
    public static CameraCharacteristics getCameraCharacteristics(Activity activity, String cameraId) {
        CameraCharacteristics characteristics = null;
        CameraManager manager = (CameraManager)activity.getSystemService(Context.CAMERA_SERVICE);

        // Returns null when the lookup throws.
        try {
            characteristics = manager.getCameraCharacteristics(cameraId);
        } catch (Exception e) {

        }
        return characteristics;
    }

    /**
     * フラッシュをサポートしているかの判定を行う。
     * @param activity カメラを保持するアクティビティ
     * @param cameraId カメラID
     * @return サポートしていればtrue
     */
    public static boolean hasFlash(Activity activity, String cameraId) {
        CameraCharacteristics characteristics = getCameraCharacteristics(activity, cameraId);
        Boolean available = characteristics == null ? null : characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A failed lookup or a missing key is treated as no flash.
        return available == null ? false : available;
    }

    /**
     * カメラのズームをサポートしているかどうかの確認
     * @param activity カメラを保持するアクティビティ
     * @param cameraId カメラID
     * @return サポートしていればtrue
     */
    public static boolean hasZoom(Activity activity, String cameraId) {
        CameraCharacteristics characteristics = getCameraCharacteristics(activity, cameraId);
        // A failed lookup or a missing key counts as no zoom. A maximum of 1.0 means the camera
        // cannot zoom, so only a larger maximum counts as zoom support.
        Float maxZoom = characteristics == null ? null : characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        return maxZoom != null && maxZoom > 1.0f;
    }

    public static float getMaxZoom(Activity activity, String cameraId) {
        CameraCharacteristics characteristics = getCameraCharacteristics(activity, cameraId);
        return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
    }

    public static boolean isSupportManualFocus(Activity activity, String cameraId) {
        CameraCharacteristics characteristics = getCameraCharacteristics(activity, cameraId);

        // At least one autofocus metering region must be supported for manual focus to count. A
        // failed lookup or a missing key counts as none.
        Integer region = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        return region != null && region >= 1;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //インスタンス変数
    //////////////////////////////////////////////////////////////////////////////////////////
    private Activity activity;
    private String cameraId;

    //////////////////////////////////////////////////////////////////////////////////////////
    //メインのコンストラクタ
    //////////////////////////////////////////////////////////////////////////////////////////
    public CameraCharacteristicsManager(Activity activity, String cameraId) {
        // Stores only the activity and id. Characteristics are queried again on every call.
        this.activity = activity;
        this.cameraId = cameraId;
    }

    public boolean hasFlash() {
        return CameraCharacteristicsManager.hasFlash(activity, cameraId);
    }
}
