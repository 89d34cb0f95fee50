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
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.Arrays;
import java.util.List;

public class CameraControllerForPhoto extends CameraController{

    //コンストラクタ
    public CameraControllerForPhoto(String strCameraId,
                                    CameraCharacteristics cameraCharacteristics,
                                    Activity activity,
                                    TextureView textureView,
                                    Size previewSize,
                                    Size pictureSize,
                                    CameraSettings cameraSettings,
                                    Handler handler,
                                    CameraControllerCallback callback) {
        super(strCameraId,cameraCharacteristics,activity,textureView,previewSize,pictureSize,cameraSettings,handler,callback);
    }
    // capture
    private ImageReader imageReader;
    private String outputFilename;
    /**
     * Built once per session in onConfigured. unlockFocus and startAutoFocus resume preview with
     * it.
     */
    private CaptureRequest previewRequest;

    @Override
    protected void beforeOpenCamera() {

    }
    @Override
    protected void afterCloseCamera() {
        // Set to null so that a repeated close does nothing.
        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    protected void startPreview() {

        try {
            // close old camera capture session
            closePreviewSession();
            Log.e("startPreview","startPreviewstartPreviewstartPreview!!!!!!!!!!!!!!!!!!!start Preview------");
            // new TextureView Surface object
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // 预览的Surface尺寸
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // Get a Surface for Preview TextureView.
            Surface surface = new Surface(texture);

            // preview请求信息设置
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);

            // capture设置
            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
            // The reader holds at most 2 JPEG images. It is created on each startPreview and
            // released in afterCloseCamera.
            imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
            // new Surface list
            List<Surface> lstSurface = Arrays.asList(surface, imageReader.getSurface());

            cameraDevice.createCaptureSession(lstSurface, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // A session that is configured after the camera is gone is ignored, and no
                    // result is reported.
                    if (null == cameraDevice) {
                        return;
                    }
                    // This is the CameraCaptureSession when the camera is open
                    CameraControllerForPhoto.this.cameraCaptureSession = cameraCaptureSession;

                    try {
                        // preview 请求信息设置
                        setUpCaptureRequestBuilder(captureRequestBuilder);

                        // 建立预览画面
                        previewRequest = captureRequestBuilder.build();
                        CameraControllerForPhoto.this.cameraCaptureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);

                        // Reports 0 on success and -2 on any failure to start preview.
                        callback.onNotifyStartPreview(CALLBACK_STS_SUCCESS);
                    } catch (CameraAccessException e) {
                        callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
                }
            }, getHandlerInCreateCaptureSession());
        } catch (CameraAccessException e) {
            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
        } catch (Exception e) {
            // Also covers runtime failures, such as a null SurfaceTexture when the view is not yet
            // available.
            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
        }
    }
    @Override
    protected void closePreviewSession() {
        super.closePreviewSession();
    }

    @Override
    protected void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        int mode = CaptureRequestBuilderManager.MODE_PREVIEW_PHOTO;
        // Preview requests are built as photo preview. Every other state builds them as a still
        // capture, so requests built during the photo sequence get its flash settings.
        if(takePhotoState != TAKEPHOTO_STATE_PREVIEW)
            mode = CaptureRequestBuilderManager.MODE_CAPTURE_STILL_PICTURE;
        new CaptureRequestBuilderManager().setupBuilder(builder,mode,new CameraCharacteristicsManager(activity,currentCameraId),currentCameraSettings);
    }

    @Override
    protected List<Surface> getSurfaceList(Surface surface) {
        // Requires startPreview to have created imageReader first.
        return Arrays.asList(surface, imageReader.getSurface());
    }

    @Override
    protected Handler getHandlerInOpenCamera() {
        return backgroundHandler;
    }

    @Override
    protected Handler getHandlerInCreateCaptureSession() {
        // Null makes the session callbacks run on the looper of the thread that calls
        // createCaptureSession.
        return null;
    }

    /**
     * Save the picture.
     */
    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.e("scoopbox", "onImageAvailable:");

            // The listener runs on backgroundHandler, so the posted saver runs there after this
            // callback returns. A save status of 0 reports 0, and any other status reports -5.
            backgroundHandler.post(new StillImageSaver(reader.acquireNextImage(), outputFilename,new StillImageSaver.ResultCallback() {
                @Override
                public void onNotifySavePhotoIsFinished(int status) {
                    Log.e("scoopbox", "onNotifySavePhotoIsFinished:"+status);
                    if(status == StillImageSaver.RESULT_OK)
                        callback.onNotifyTakePhotoIsFinished(CALLBACK_STS_SUCCESS);
                    else
                        callback.onNotifyTakePhotoIsFinished(-5);
                }
            }));
        }

    };
    @Override
    public void takePicture(String filename) {
        // Kept in a field because the image listener reads it when the JPEG arrives, after this
        // call returns.
        outputFilename = filename;
        lockFocus();
    }
    private void lockFocus() {
        try {
            // State must be set before the capture so that the first result is handled by the
            // WAITING_LOCK case.
            takePhotoState = TAKEPHOTO_STATE_WAITING_LOCK;
            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback,backgroundHandler);

        } catch (CameraAccessException e) {
            callback.onNotifyTakePhotoIsFinished(CALLBACK_STS_TAKEPHOTO_IS_FAILED);
        }
    }

    /**
     * Run the precapture sequence for capturing a still image. This method should be called when we get a response in
     * {@link #captureCallback} from {@link #lockFocus()}.
     */
    private void runPrecaptureSequence() {
        try {
            // This is how to tell the camera to trigger.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            setUpCaptureRequestBuilder(captureRequestBuilder);
            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback,backgroundHandler);
            // One trigger only: later requests built from the shared builder must not start
            // precapture metering again.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // No precapture result will come, so the shot ends here as failed.
            takePhotoState = TAKEPHOTO_STATE_PREVIEW;
            callback.onNotifyTakePhotoIsFinished(CALLBACK_STS_TAKEPHOTO_IS_FAILED);
        }
    }

    /**
     * Capture a still picture. This method should be called when we get a response in
     * {@link #captureCallback} from {@link #lockFocus()}.
     */
    private void captureStillPicture() {
        try {
            Log.e("scoopbox","captureStillPicture begin");
            // This is the CaptureRequest.Builder that we use to take a picture.
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            // State is PICTURE_TAKEN here, so the still request is built in still-capture mode.
            setUpCaptureRequestBuilder(captureBuilder);
            // Orientation
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(rotation));
            Log.e("captureStillPicture",">");
            CameraCaptureSession.CaptureCallback CaptureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    Log.e("scoopbox", "onCaptureCompleted");
                    // Completion of the still request ends the sequence and returns to preview.
                    unlockFocus();
                }

            };

            // 画像キャプチャー
            cameraCaptureSession.stopRepeating();
            cameraCaptureSession.abortCaptures();
            Thread.sleep(100);
            // With a null handler the callback runs on the looper of the current thread, which
            // here is the one captureCallback runs on.
            cameraCaptureSession.capture(captureBuilder.build(), CaptureCallback, null);
            Log.e("wait callback", "captureStillPicture end");

        } catch (Exception e) {
            Log.e("CameraAccessException",">"+e.toString());
            // Any failure while issuing the still capture reports -4, as lockFocus does.
            callback.onNotifyTakePhotoIsFinished(CALLBACK_STS_TAKEPHOTO_IS_FAILED);
        }
    }

    private int getOrientation(int rotation) {
        // JPEG orientation from the display rotation and the sensor orientation.
        Integer sensorOrientationValue = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // A missing SENSOR_ORIENTATION counts as 0 degrees.
        int sensorOrientation = sensorOrientationValue != null ? sensorOrientationValue :  0;
        // Sums the display-based angle, the sensor angle and 270, then wraps the result into
        // 0..359. With 90 from DEFAULT_ORIENTATIONS and a sensor orientation of 90: (90 + 90 +
        // 270) % 360 = 90.
        return (DEFAULT_ORIENTATIONS.get(rotation) + sensorOrientation + 270) % 360;
    }
    private void setAutoFlash(CaptureRequest.Builder requestBuilder) {
        if (CameraCharacteristicsManager.hasFlash(activity,currentCameraId)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        }
    }

    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private boolean unlockFocus() {
        boolean bRet = false;
        try {
            // State goes back to PREVIEW before the capture, so its results are ignored and the
            // builder gets AE mode OFF again.
            takePhotoState = TAKEPHOTO_STATE_PREVIEW;
            setUpCaptureRequestBuilder(captureRequestBuilder);
            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback,backgroundHandler);
            // After this, the camera will go back to the normal state of preview.
            cameraCaptureSession.setRepeatingRequest(previewRequest, captureCallback,backgroundHandler);
            bRet = true;
        } catch (Exception e) {
            // The preview could not be resumed, which is reported as a preview failure.
            callback.onNotifyStartPreview(CALLBACK_STS_PREVIEW_IS_FAILED);
        }
        // Returns false on any exception.
        return bRet;
    }

    @Override
    public void setAFRegions(CameraSettings cameraSettings) {
        // Stored first because setUpCaptureRequestBuilder reads currentCameraSettings for later
        // requests.
        this.currentCameraSettings = cameraSettings;
        startAutoFocus(cameraSettings.getAFRegions());
    }
    public void startAutoFocus(MeteringRectangle[] afRegions){
        try{
            // Cancels any running AF with AF off, then sets the regions and starts a new AF
            // trigger. The builder keeps these values, with the trigger back to idle, and the
            // preview repeats them, so later requests built from it, such as the one in lockFocus,
            // carry them. Every exception is ignored.
            cameraCaptureSession.stopRepeating();
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            // With null or empty regions the builder keeps whatever regions it had.
            if(afRegions != null && afRegions.length > 0){
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, afRegions);
            }
            captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback,backgroundHandler);
        }catch (Exception e){

        }
    }

    /**
     * The current state of camera state for taking pictures.
     *
     * @see #captureCallback
     */
    private int takePhotoState = TAKEPHOTO_STATE_PREVIEW;

    /**
     * Camera state: Showing camera preview.
     */
    private static final int TAKEPHOTO_STATE_PREVIEW = 0;

    /**
     * Camera state: Waiting for the focus to be locked.
     */
    private static final int TAKEPHOTO_STATE_WAITING_LOCK = 1;

    /**
     * Camera state: Waiting for the exposure to be precapture state.
     */
    private static final int TAKEPHOTO_STATE_WAITING_PRECAPTURE = 2;

    /**
     * Camera state: Waiting for the exposure state to be something other than precapture.
     */
    private static final int TAKEPHOTO_STATE_WAITING_NON_PRECAPTURE = 3;

    /**
     * Camera state: Picture was taken.
     */
    private static final int TAKEPHOTO_STATE_PICTURE_TAKEN = 4;

    private int prevAEState = -1;

    /**
     * A {@link CameraCaptureSession.CaptureCallback} that handles events related to JPEG capture.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        private void process(CaptureResult result) {
            Integer aeState;

            // States without a case, PREVIEW and PICTURE_TAKEN, ignore results. Each branch leaves
            // WAITING_LOCK or WAITING_NON_PRECAPTURE when it sends the still capture, so later
            // partial and full results for the same request start no second capture.
            switch (takePhotoState) {
                case TAKEPHOTO_STATE_WAITING_LOCK: {
                    // From API 24 on, the AE state decides. A reported state other than CONVERGED
                    // runs the precapture trigger first. A null or CONVERGED state goes straight
                    // to the still capture. Older versions always capture directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // CONTROL_AE_STATE can be null on some devices
                        if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            takePhotoState = TAKEPHOTO_STATE_WAITING_PRECAPTURE;
                            Log.e("CameraCaptureSession", "TAKEPHOTO_STATE_WAITING_PRECAPTURE");
                            runPrecaptureSequence();
                        } else {
                            takePhotoState = TAKEPHOTO_STATE_PICTURE_TAKEN;
                            Log.e("CameraCaptureSession", "STATE_PICTURE_TAKEN: " + aeState);
                            captureStillPicture();
                        }
                    } else {
                        captureStillPicture();
                        takePhotoState = TAKEPHOTO_STATE_PICTURE_TAKEN;
                    }
                    break;
                }
                case TAKEPHOTO_STATE_WAITING_PRECAPTURE: {
                    // CONTROL_AE_STATE can be null on some devices
                    aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // A null AE state counts as having reached precapture, so devices that never
                    // report it still move on.
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        takePhotoState = TAKEPHOTO_STATE_WAITING_NON_PRECAPTURE;
                        Log.e("CameraCaptureSession", "TAKEPHOTO_STATE_WAITING_NON_PRECAPTURE");
                    }
                    break;
                }
                case TAKEPHOTO_STATE_WAITING_NON_PRECAPTURE: {
                    // CONTROL_AE_STATE can be null on some devices
                    aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Captures once AE leaves PRECAPTURE, or at once when the state is null.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        takePhotoState = TAKEPHOTO_STATE_PICTURE_TAKEN;
                        Log.e("CameraCaptureSession", "TAKEPHOTO_STATE_PICTURE_TAKEN");
                        captureStillPicture();
                    }
                    break;
                }
            }

        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                                        CaptureResult partialResult) {
            // Partial results are checked too, so the sequence can advance before the full result
            // arrives.
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            process(result);
        }

    };
}
