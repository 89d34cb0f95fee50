package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.Arrays;
import java.util.List;

/**
 * Still-photo controller. takePicture runs PREVIEW -> WAITING_LOCK -> (WAITING_PRECAPTURE ->
 * WAITING_NON_PRECAPTURE) -> PICTURE_TAKEN, then unlockFocus returns to PREVIEW. Timeouts force a
 * capture if focus or exposure does not settle.
 */
public class CameraControllerForPhotoForOverOS9 extends CameraController {

    private ImageReader imageReader;
    private String outputFilename;

    //-------
    // State
    //-------
    private static final int TAKEPHOTO_STATE_PREVIEW               = 0;  // プレビュー中
    private static final int TAKEPHOTO_STATE_WAITING_LOCK          = 1;  // フォーカスロック待ち
    private static final int TAKEPHOTO_STATE_WAITING_PRECAPTURE    = 2;  // 露出準備待ち
    private static final int TAKEPHOTO_STATE_WAITING_NON_PRECAPTURE = 3;  // 露出完了待ち
    private static final int TAKEPHOTO_STATE_PICTURE_TAKEN         = 4;  // 写真撮影完了
    /**
     * Read by captureCallback and by the timeout runnables. Each of them only acts on the state it
     * expects, so every transition must assign this field.
     */
    private int takePhotoState = TAKEPHOTO_STATE_PREVIEW;

    private CaptureRequest previewRequest;

    /**
     * This a callback object for the {@link ImageReader}. "onImageAvailable" will be called when a
     * still image is ready to be saved.
     */
    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // The image is acquired at once and saved on backgroundHandler. The reader holds at
            // most 2 images. A save result of 0 is reported as 0, and any other result as -5.
            backgroundHandler.post(new StillImageSaver(reader.acquireNextImage(), outputFilename, new StillImageSaver.ResultCallback() {
                @Override
                public void onNotifySavePhotoIsFinished(int result) {
                    if( result == StillImageSaver.RESULT_OK ){
                        callback.onNotifyTakePhotoIsFinished(CALLBACK_STS_SUCCESS);
                    } else {
                        callback.onNotifyTakePhotoIsFinished(-5);
                    }
                }
            }));
        }

    };


    /**
     *  Constructor
     */
    public CameraControllerForPhotoForOverOS9( String cameraId, CameraCharacteristics characteristics, Activity activity,
                                       TextureView textureView, Size previewSize, Size pictureSize, CameraSettings settings,
                                       Handler backgroundHandler, CameraControllerCallback callback)
    {
        super(cameraId, characteristics, activity, textureView, previewSize,pictureSize, settings, backgroundHandler, callback);
    }


    /*------------
     * CameraController
     ------------ */
    @Override
    protected void beforeOpenCamera() {
    }

    @Override
    protected void afterCloseCamera() {
        // ImageReaderを閉じる
        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }
    }


    @Override
    protected void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        // The mode is chosen from the state at call time: photo preview while in PREVIEW, still
        // capture in any other state.
        new CaptureRequestBuilderManagerForOverOS9().setupBuilder(builder,
                (takePhotoState == TAKEPHOTO_STATE_PREVIEW)? CaptureRequestBuilderManager.MODE_PREVIEW_PHOTO : CaptureRequestBuilderManager.MODE_CAPTURE_STILL_PICTURE,
                new CameraCharacteristicsManager(activity, currentCameraId),
                currentCameraSettings );
    }


    @Override
    protected List<Surface> getSurfaceList(Surface viewSurface) {
        // imageReader is only created in startPreview, so this must not be called before it.
        return Arrays.asList(viewSurface, imageReader.getSurface());
    }


    @Override
    protected Handler getHandlerInCreateCaptureSession() {
        // A null handler makes createCaptureSession deliver its callbacks on the calling thread's
        // Looper.
        return null;
    }

    @Override
    protected Handler getHandlerInOpenCamera() {
        return backgroundHandler;
    }

    @Override
    protected void startPreview(){
        try {
            // A device has only one active session, so any earlier session is closed before the
            // new one is built.
            closePreviewSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();

            // We configure the size of default buffer to be the size of camera preview we want.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            // This is the output Surface we need to start preview.
            Surface surface = new Surface(texture);

            // We set up a CaptureRequest.Builder with the output Surface.
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);

            // This is the output Surface for JPEG
            imageReader = ImageReader.newInstance(
                    pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
            // The listener runs on backgroundHandler, the same thread that receives capture
            // results.
            imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);

            // Here, we create a CameraCaptureSession for camera preview and photo.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback(){

                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            // The camera is already closed
                            if (null == cameraDevice) {
                                return;
                            }

                            // Now we can start displaying the preview
                            CameraControllerForPhotoForOverOS9.this.cameraCaptureSession = cameraCaptureSession;
                            try {
                                // Auto focus should be continuous for camera preview.
                                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // This runs after the AF mode is set, so anything it sets for the
                                // same keys wins.
                                setUpCaptureRequestBuilder(captureRequestBuilder);

                                // Finally, we start displaying the camera preview.
                                previewRequest = captureRequestBuilder.build();

                                cameraCaptureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);

                                // Reports 0 on success and -2 on any failure, including
                                // onConfigureFailed and exceptions thrown before the session
                                // exists.
                                callback.onNotifyStartPreview(CALLBACK_STS_SUCCESS);

                            } catch (CameraAccessException e) {
                                callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
                            }
                        }


                        @Override
                        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
                        }
                    }, getHandlerInCreateCaptureSession() );
        } catch (CameraAccessException e) {
            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
        } catch (Exception e) {
            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
        }
    }


    @Override
    protected void closePreviewSession() {
        super.closePreviewSession();
    }



    /*------------
     * Other public methods
     ------------ */

    /**
     * Initiate a still image capture.
     */
    @Override
    public void takePicture(String filePath){
        // Read by imageAvailableListener when the JPEG arrives. A second takePicture before then
        // replaces it.
        outputFilename = filePath;

        // ハンドラのリセット
        clearTimeoutHandler();

        // フォーカスを合わせる
        setTimeoutForFocus();
        // Clearing first stops a stale focus timeout from an earlier shot from firing into this
        // one.
        lockFocus();     // -> 露出も合う想定
    }

    /**
     * Lock the focus as the first step for a still image capture.
     */
    private void lockFocus() {
        try {
            // This is how to tell the camera to lock focus.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

            // Tell #captureCallback to wait for the lock.
            takePhotoState = TAKEPHOTO_STATE_WAITING_LOCK;

            // The state is set before the request is queued, because results for the request can
            // arrive on backgroundHandler at any time.
            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            callback.onNotifyTakePhotoIsFinished(CALLBACK_STS_TAKEPHOTO_IS_FAILED);
        }
    }


    /**
     * フォーカスのロックに時間がかかった場合、写真をとる
     */
    // Both run on the capture results' thread, so a timeout and a result cannot both start a
    // still capture.
    private Handler timeoutForFocusHandler = new Handler(backgroundHandler.getLooper());
    private Handler timeoutForExposureHandler = new Handler(backgroundHandler.getLooper());
    private void clearTimeoutHandler(){
        timeoutForFocusHandler.removeCallbacksAndMessages(null);
        timeoutForExposureHandler.removeCallbacksAndMessages(null);
    }
    /**
     * After 1000 ms, if the AF lock has still not been reported, the photo is taken anyway.
     */
    private void setTimeoutForFocus(){
        timeoutForFocusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( takePhotoState == TAKEPHOTO_STATE_WAITING_LOCK ){
                    captureStillPicture();
                }
            }
        },1000);
    }

    /**
     * After 2000 ms, if AE is still being waited on, the photo is taken anyway. clearTimeoutHandler
     * drops it once a capture has happened.
     */
    private void setTimeoutForExposure(){
        timeoutForExposureHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( (takePhotoState == TAKEPHOTO_STATE_WAITING_PRECAPTURE) || (takePhotoState == TAKEPHOTO_STATE_WAITING_NON_PRECAPTURE) ){
                    captureStillPicture();
                }
            }
        },2000);     // 2sec
    }


    /**
     * コールバックオブジェクトの生成
     */
    private int prevAEState = -1;
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        // Called for partial and total results alike. Each case may run many times until the state
        // changes, and it must act only on the first match.
        private void process(CaptureResult result) {
            if( takePhotoState != TAKEPHOTO_STATE_PREVIEW ) {
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                Integer aeState  = result.get(CaptureResult.CONTROL_AE_STATE);
            }
            switch (takePhotoState) {
                case TAKEPHOTO_STATE_PREVIEW: {
                    break;
                }
                case TAKEPHOTO_STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState == null) {
                        // A null AF state means the device reports no AF, so capture right away.
                        captureStillPicture();
                    } else if ((CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState) ||
                            (CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState)) {
                        // CONTROL_AE_STATE can be null on some devices
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // Precapture only runs when AE is reported and not converged. A null AE
                        // state counts as ready. Other AF states leave the state unchanged, so the
                        // focus timeout acts instead.
                        if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            setTimeoutForExposure();
                            runPrecaptureSequence();
                        } else {  // 露出が合っている場合はそのまま撮影
                            captureStillPicture();
                        }
                    }
                    break;
                }
                case TAKEPHOTO_STATE_WAITING_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Moves on once AE has entered PRECAPTURE or FLASH_REQUIRED, or when the
                    // device reports no AE state.
                    if (aeState == null ||
                            (aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE)||
                            aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        takePhotoState = TAKEPHOTO_STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                }
                case TAKEPHOTO_STATE_WAITING_NON_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Captures once AE has left PRECAPTURE.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        captureStillPicture();
                    }
                    break;
                }
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                                        CaptureRequest request,
                                        CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            process(result);
        }

    };


    /**
     * Run the precapture sequence for capturing a still image. This method should be called when
     * we get a response in {@link #captureCallback} from {@link #lockFocus()}.
     */
    private void runPrecaptureSequence() {
        try {
            // This is how to tell the camera to trigger.
            captureRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Tell #captureCallback to wait for the precapture sequence to be set.
            takePhotoState = TAKEPHOTO_STATE_WAITING_PRECAPTURE;
            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            // One trigger only: later requests built from the shared builder must not start
            // precapture metering again.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            // The state is already WAITING_PRECAPTURE, so the exposure timeout armed just before
            // this still forces a capture.
            e.printStackTrace();
        }
    }

    /**
     * Capture a still picture. This method should be called when we get a response in
     * {@link #captureCallback} from {@link #lockFocus()}.
     */
    private void captureStillPicture() {
        try {
            clearTimeoutHandler();

            // Set before anything else can fail, so later results and timeouts, which all check
            // the state, cannot start a second capture.
            takePhotoState = TAKEPHOTO_STATE_PICTURE_TAKEN;
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the JPEG surface is targeted, so the preview does not update during the still
            // capture.
            captureBuilder.addTarget(imageReader.getSurface());

            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            setAutoFlash(captureBuilder);

            // Orientation
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(rotation));

            CameraCaptureSession.CaptureCallback CaptureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // unlockFocus restores the repeating preview after every completed still
                    // capture.
                    unlockFocus();
                }
            };

            // Stopping the preview and dropping in-flight requests keeps the still request from
            // queuing behind preview frames.
            cameraCaptureSession.stopRepeating();
            cameraCaptureSession.abortCaptures();
            // A null handler delivers this callback on the issuing thread's Looper, which is
            // backgroundHandler's thread for results and timeouts alike.
            cameraCaptureSession.capture(captureBuilder.build(), CaptureCallback, null);
        } catch (Exception e) {
            // Any failure while building or sending the still request is reported as -4.
            callback.onNotifyTakePhotoIsFinished(CALLBACK_STS_TAKEPHOTO_IS_FAILED);
        }
    }


    /**
     * Retrieves the JPEG orientation from the specified screen rotation.
     */
    private int getOrientation(int rotation) {
        // A missing sensor orientation is treated as 0
        Integer sensorOrientationValue = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorOrientation = (sensorOrientationValue != null) ? sensorOrientationValue : 0;
        // Adding 270 equals subtracting 90 mod 360. Example: a table value of 90 with sensor 90
        // gives (90+90+270)%360 = 90.
        return (DEFAULT_ORIENTATIONS.get(rotation) + sensorOrientation + 270) % 360;
    }


    /**
     * Enable auto flash on the given {@link CaptureRequest.Builder} when the camera has a flash.
     *
     * @param requestBuilder The builder to configure.
     */
    private void setAutoFlash(CaptureRequest.Builder requestBuilder) {
        // Without a flash, the AE mode in the builder is left unchanged.
        if (CameraCharacteristicsManager.hasFlash(activity, currentCameraId)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        }
    }


    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private boolean unlockFocus() {
        try {
            // Reset the auto-focus trigger
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            setAutoFlash(captureRequestBuilder);
            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            // After this, the camera will go back to the normal state of preview.
            takePhotoState = TAKEPHOTO_STATE_PREVIEW;
            cameraCaptureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
            return true;
        } catch (Exception e) {
            // Any failure returns false, and the preview is not resumed.
            return false;
        }
    }


    /**
     * フォーカスエリアを手動で変更した時の処理
     * @param settings
     */
    @Override
    public void setAFRegions(CameraSettings settings) {
        // Stored so later setUpCaptureRequestBuilder calls use the new settings.
        currentCameraSettings = settings;
        startAutoFocus(currentCameraSettings.getAFRegions());
    }


    /***
     * フォーカス領域を設定してオートフォーカスを開始
     * @param afRegions
     */
    public void startAutoFocus(MeteringRectangle[] afRegions) {
        try {
            cameraCaptureSession.stopRepeating();

            // AEのロックを解除
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

            // トリガーをリセット
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            // This first request cancels any running AF scan with AF off. The regions and the new
            // scan follow in a second request.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);

            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);

            // フォーカス領域を設定
            if( afRegions != null && afRegions.length > 0 ) {
                // Null or empty regions keep whatever regions the builder already holds.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, afRegions);
            }

            // フォーカスを開始
            captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            // AUTO mode plus the START trigger performs a single AF scan over the regions.
            this.cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            // The preview resumes with the new regions and AF mode, the trigger back to idle, so
            // the one-shot scan is not overridden.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            this.cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            // All failures are swallowed, and no callback is sent.
            return;
        }
    }


}
