/*
 * Chooses and builds the controller class for a camera session. A video request always gets the
 * video controller, and a photo request gets one of two photo controllers depending on the
 * device's API level. Callers reach the one eagerly created factory through shared(), and each
 * call constructs a fresh controller from the same arguments, with nothing cached.
 */
package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;

/**
 *  CameraControllerを作成するためのファクトリークラス
 */
public class CameraControllerFactory {
    //////////////////////////////////////////////////////////////////////////////////////////
    //インスタンスメソッド
    /////////////////////////////////////////////////////////////////////////////////////////
    private static CameraControllerFactory instance = new CameraControllerFactory();
    /**
     * The constructor is private, so the eagerly created instance is the only one.
     */
    private CameraControllerFactory() {}

    /**
     * Every call returns that same instance. The factory holds no state, so it can be shared
     * across callers and threads.
     */
    public static CameraControllerFactory shared() {
        return instance;
    }

    /**
     * カメラコントローラのインスタンスを作成する。
     * @param isVideo trueだとCameraControllerForVideoのインスタンスを返す。falseだとAPI 28以上ではCameraControllerForPhotoForOverOS9、それ以外はCameraControllerForPhotoを返す。
     * @param cameraId 対象のカメラID
     * @param  characteristics カメラ特性
     * @param activity アクティビティ
     * @param  textureView テクスチャView
     * @param  previewSize プレビューサイズ
     * @param  pictureSize 画像サイズ
     * @param  cameraSettings カメラの設定
     * @param handler ハンドル
     * @param callback コールバック
     * @return 作成したコントローラ
     */
    public CameraController createCameraController(boolean isVideo,
                                                   String cameraId,
                                                   CameraCharacteristics characteristics,
                                                   Activity activity,
                                                   TextureView textureView,
                                                   android.util.Size previewSize,
                                                   android.util.Size pictureSize,
                                                   CameraSettings cameraSettings,
                                                   Handler handler,
                                                   CameraController.CameraControllerCallback callback) {
        // No argument is checked or changed here; each one, null included, goes straight to the
        // chosen constructor in the same order.
        if (isVideo) {
            return new CameraControllerForVideo(cameraId,
                    characteristics,
                    activity,
                    textureView,
                    previewSize,
                    pictureSize,
                    cameraSettings,
                    handler,
                    callback);
        } else {
            // Build.VERSION_CODES.P is API level 28, so devices on that level or later take this
            // branch and all earlier ones take the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // Each photo controller creation logs at error level with a fixed tag, recording
                // which class was picked.
                Log.e("scoopbox","selected CameraControllerForPhotoForOverOS9");
                return new CameraControllerForPhotoForOverOS9(cameraId,
                        characteristics,
                        activity,
                        textureView,
                        previewSize,
                        pictureSize,
                        cameraSettings,
                        handler,
                        callback);
            }
            else {
                // This is the same log as above, naming the class used below API level 28.
                Log.e("scoopbox","selected CameraControllerForPhoto");
                return new CameraControllerForPhoto(cameraId,
                        characteristics,
                        activity,
                        textureView,
                        previewSize,
                        pictureSize,
                        cameraSettings,
                        handler,
                        callback);
            }
        }
    }
}
