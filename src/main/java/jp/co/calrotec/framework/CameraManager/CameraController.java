/*
 * The full constructor opens a camera through the Camera2 API. It then streams a repeating preview
 * request into the TextureView's surface and reports each outcome to a CameraControllerCallback as
 * one of the status codes. Construction takes a one-permit semaphore, which the device callback
 * gives back once the camera has opened, disconnected or failed. closeCamera takes the same
 * permit, so a close waits for a pending open to settle. The preview runs onOpened, then
 * startPreview, then onConfigured, then updatePreview, and changeCameraSettings re-runs
 * updatePreview on a live session. Protected hooks let subclasses supply surfaces, request
 * settings, handlers and open or close steps.
 */
package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraController {

    /**
     * These status values are handed to the callback methods. 0 means success, and each failure
     * has its own negative code.
     */
    public static final int CALLBACK_STS_SUCCESS = 0;
    public static final int CALLBACK_STS_CAMERA_ISNOT_SUPPORTED = -1;
    public static final int CALLBACK_STS_PREVIEW_IS_FAILED = -2;
    public static final int CALLBACK_STS_RECORDING_IS_FAILED = -3;
    public static final int CALLBACK_STS_TAKEPHOTO_IS_FAILED = -4;
    public static final int CALLBACK_STS_RECORDING_IS_FAILED_IN_SAVE_FILE = -5;
    public static final  int CALLBACK_STS_RECORDING_IS_FAILED_BY_IN_TALKING = -6;


    protected Activity activity;
    protected CameraControllerCallback callback;

    protected String currentCameraId;
    protected CameraCharacteristics cameraCharacteristics;
    protected CameraSettings currentCameraSettings;

    protected Handler backgroundHandler;
    protected TextureView textureView;

    protected android.util.Size pictureSize;
    protected android.util.Size previewSize;

    /**
     *  カメラアクセスの排他制御
     */
    protected java.util.concurrent.Semaphore cameraOpenCloseLock = new java.util.concurrent.Semaphore(1);

    /**
     * Both tables are keyed by display rotation constant and give a degree value. For each
     * rotation the two tables differ by 180 degrees; for example, ROTATION_0 gives 90 here and 270
     * in the inverse table.
     */
    protected static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();
    protected static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();

    protected CameraDevice cameraDevice;
    protected CaptureRequest.Builder captureRequestBuilder;
    protected CameraCaptureSession cameraCaptureSession = null;


    static {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0);
    }

    /**
     * This constructor leaves every field null and opens nothing, so startPreview returns at once
     * and closeCamera only runs the close hook.
     */
    public CameraController() {

    }


    public CameraController(String cameraId, CameraCharacteristics cameraCharacteristics,
                            Activity activity,
                            TextureView textureView,
                            android.util.Size previewSize,
                            android.util.Size pictureSize,
                            CameraSettings cameraSettings,
                            Handler backHandler,
                            CameraControllerCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.currentCameraId = cameraId;
        this.textureView = textureView;
        this.pictureSize = pictureSize;
        this.previewSize = previewSize;
        this.cameraCharacteristics = cameraCharacteristics;
        this.currentCameraSettings = cameraSettings;
        this.backgroundHandler = backHandler;

        CameraManager manager = (CameraManager)activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Waits up to 2.5 seconds for an earlier open or close to finish. On timeout the
            // preview is reported as failed and no camera is opened.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
                return;
            }

            // This hook runs while the permit is held, before openCamera is requested.
            this.beforeOpenCamera();
            // The permit taken above stays held until onOpened, onDisconnected or onError gives it
            // back; onClosed releases nothing.
            manager.openCamera(cameraId, new CameraDevice.StateCallback(){

                @Override
                public void onOpened(CameraDevice cr) {
                    // The device is stored before startPreview, which returns early when it is
                    // null. The permit is released only after session creation has been requested,
                    // so a concurrent closeCamera cannot close the device in between.
                    cameraDevice = cr;
                    startPreview();
                    cameraOpenCloseLock.release();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {

                    // A disconnect closes the device and frees the permit, but sends no status to
                    // the callback.
                    camera.close();
                    cameraDevice = null;
                    cameraOpenCloseLock.release();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
                    cameraOpenCloseLock.release();
                }

                @Override
                public void onClosed(CameraDevice camera) {
                }
            }, getHandlerInOpenCamera());

        } catch (InterruptedException e) {
            // An interrupt during the wait means no permit was taken, so none is released here.
            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
        } catch (Exception e) {
            // The open failed after the permit was taken, so it is given back.
            cameraOpenCloseLock.release();
            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
        }
    }

    /**
     * 今開いているカメラを閉じて解放する。
     */
    public void closeCamera() {
        try {
            // Blocks with no timeout until any open in progress has released its permit.
            cameraOpenCloseLock.acquire();

            // The session is closed before the device it belongs to.
            this.closePreviewSession();

            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            // The close hook runs even when no device was open.
            this.afterCloseCamera();
        } catch (InterruptedException e) {
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    /**
     * 録画開始【サブクラスで実装される】
     * @param path 映像ファイルパス
     */
    public void startRecording(String path) {
        // Handler() with no looper argument posts to the calling thread's looper, so the failure
        // status arrives on that thread 500 ms later rather than inside this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyStartRecoding(CALLBACK_STS_RECORDING_IS_FAILED);
            }
        }, 500);
    }

    /**
     * 録画停止【サブクラスで実装される】
     */
    public void stopRecording() {
        // Uses the same delayed failure report as startRecording, with the recording failure
        // status.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyStopRecoding(CALLBACK_STS_RECORDING_IS_FAILED);
            }
        }, 500);
    }

    /**
     * 画像保存【サブクラスで実装される】
     * @param path 保存するパス
     */
    public void takePicture(String path) {
        // Reports CALLBACK_STS_TAKEPHOTO_IS_FAILED after 500 ms on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyTakePhotoIsFinished(CALLBACK_STS_TAKEPHOTO_IS_FAILED);
            }
        }, 500);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //コールバックのためのクラス
    //////////////////////////////////////////////////////////////////////////////////////////
    public interface CameraControllerCallback {

        public void onNotifyTakePhotoIsFinished(int status);

        public void onNotifyStartPreview(int status);

        public void onNotifyStartRecoding(int status);

        public void onNotifyStopRecoding(int status);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //サブクラスでオーバーライドするメソッド
    //////////////////////////////////////////////////////////////////////////////////////////
    /**
     * カメラのキャプチャリクエストのパラメーターを設定する。
     */
    protected void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {

    }

    /**
     * カメラのプレビューにはこのSurfaceListが利用される
     */
    protected List<Surface> getSurfaceList(Surface surface) {
        // The same list is given to createCaptureSession, so any surface a request targets must be
        // among the returned outputs.
        return Collections.singletonList(surface);
    }

    /**
     * A null handler makes openCamera deliver device callbacks on the calling thread's looper.
     */
    protected Handler getHandlerInOpenCamera() {
        return null;
    }

    /**
     * カメラをオープンする前にコールされるメソッド
     */
    protected void beforeOpenCamera() {

    }

    /**
     * カメラをクローズした後にコールされるメソッド
     */
    protected void afterCloseCamera() {

    }


    /**
     * Session state callbacks go to the constructor's background handler, the same one that
     * repeating requests use.
     */
    protected Handler getHandlerInCreateCaptureSession() {
        return backgroundHandler;
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    //内部のヘルパーメソッド
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * プレビューを開始する。
     * TextureViewのSurfaceTextureを出力先としてキャプチャセッションを作成する。
     */
    protected void startPreview() {
        // Called from onOpened. With no device it does nothing and sends no status.
        if (null == cameraDevice) {
            return;
        }
        try {
            // Any earlier session is closed so that only one exists at a time.
            this.closePreviewSession();

            SurfaceTexture texture = textureView.getSurfaceTexture();

            // Sizes the buffers the camera writes into to previewSize, for example 1920x1080,
            // separately from the view's layout size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            // The builder is kept in a field because updatePreview rebuilds the repeating request
            // from it each time.
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            Surface previewSurface = new Surface(texture);
            captureRequestBuilder.addTarget(previewSurface);

            cameraDevice.createCaptureSession(this.getSurfaceList(previewSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) { //カメラのコンフィグ設定された場合
                            cameraCaptureSession = session;

                            // The session is stored before updatePreview, which uses it. The
                            // callback gets success only when the repeating request was accepted.
                            if (!updatePreview()) {
                                callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
                            } else {
                                callback.onNotifyStartPreview(CALLBACK_STS_SUCCESS);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) { //カメラのコンフィグ設定に失敗した場合
                            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
                        }
                    }, getHandlerInCreateCaptureSession());
        } catch (CameraAccessException e) {
            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
        }
    }

    public void setAFRegions(CameraSettings setting) {

    }

    public void changeCameraSettings(CameraSettings setting)
    {
        // The new settings take effect when updatePreview reapplies them through
        // setUpCaptureRequestBuilder; before the session is configured, onConfigured applies them.
        this.currentCameraSettings = setting;

        if (cameraCaptureSession != null) {
            this.updatePreview();
        }
    }

    /**
     * プレビュー表示を更新する。
     */
    protected boolean updatePreview() {

        try {
            // Expects startPreview to have set captureRequestBuilder and onConfigured to have set
            // cameraCaptureSession. The settings hook runs on the same builder before every build,
            // so each call sends the latest settings.
            this.setUpCaptureRequestBuilder(captureRequestBuilder);

            // No capture listener is attached, and the new repeating request replaces the one
            // running before it.
            cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);

            return true;
        } catch (CameraAccessException e) {
            Log.e("zoomTo", "zoomTo: " + e.toString());
        }

        return false;
    }

    /**
     * 現在のカメラセッションを取り消す。
     */
    protected void closePreviewSession() {
        // The field is cleared after closing so that startPreview and changeCameraSettings see no
        // session.
        if (null != cameraCaptureSession) {
            cameraCaptureSession.close();
            cameraCaptureSession = null;
        }
    }
}
