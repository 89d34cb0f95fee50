/*
 * Wraps CameraX to show a back-camera preview and either record video or save still photos,
 * reporting each outcome to a delegate as an integer code (0 for success, negative values for
 * failures). The constructor reads the mode, checks that a camera exists and picks a camera id
 * that only the capability queries use. scheduleStartCamera or setCameraMode then binds a preview
 * plus either a VideoCapture or an ImageCapture to the activity's lifecycle. Recording, capture,
 * torch, focus and zoom calls all act on the objects that binding creates, so they need
 * startCamera to have finished. The delegate learns this through
 * onNotifyPrepareCameraIsFinished(0).
 */
package jp.co.calrotec.framework.CameraManager;

import android.os.Handler;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.VideoCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.calrotec.framework.layoututil.AbsoluteLayoutUtil;
import jp.co.calrotec.framework.rect.IRect;

public class CameraManagerWithCameraX {

    /**
     * Replaced on every bind in startCamera and null until the first bind completes.
     */
    private Camera camera;
    /**
     * Created only when startCamera runs in video mode; startRecording and stopRecording need it.
     */
    private VideoCapture videoCapture;
    /**
     * Created only when startCamera runs in photo mode; takePicture needs it.
     */
    private ImageCapture imageCapture;

    /**
     * Camera2 id from selectCameraId, passed to CameraCharacteristicsManager for capability
     * checks; binding itself always uses the default back camera.
     */
    private String currentCameraId;

    CameraManagerDataSource dataSource;
    CameraManagerDelegate delegate;

    AppCompatActivity activity;

    PreviewView previewView;
    private Handler backgroundHandler;

    /**
     * Single thread on which CameraX delivers the video and image save callbacks, so the
     * delegate's save notifications arrive off the main thread.
     */
    private ExecutorService cameraExecutor;

    /**
     * Chooses which capture use case startCamera binds next to the preview.
     */
    boolean isVideoMode = true;
    boolean isResume = false;
    /**
     * One of the CameraSettings FLASH_* values; startCamera reads it on every bind, so it carries
     * across mode switches.
     */
    int flashMode = CameraSettings.FLASH_OFF;

    public static final int CAMERA_MODE_VIDEO = 0;
    public static final int CAMERA_MODE_PHOTO = 1;

    /**
     * Any mode other than CAMERA_MODE_VIDEO selects photo mode. When no camera exists it reports
     * -1 and returns before the executor and camera id are set, leaving both null.
     */
    public CameraManagerWithCameraX(int mode, PreviewView previewView, CameraManagerDataSource ds,
                                    CameraManagerDelegate dl,
                                    Handler backgroundHandler,
                                    AppCompatActivity activity) {

        if (mode == CAMERA_MODE_VIDEO) {
            this.isVideoMode = true;
        } else {
            this.isVideoMode = false;
        }
        dataSource = ds;
        delegate = dl;
        this.activity = activity;
        this.previewView = previewView;
        this.backgroundHandler = backgroundHandler;

        // 各種チェック（とりあえず下記だけ）
        // カメラのチェック
        if (!CameraCharacteristicsManager.hasCamera(dataSource.getActivity())) {   // カメラの有無のチェックも含まれる
            delegate.onNotifyPrepareCameraIsFinished(-1);
            return;
        }

        cameraExecutor = Executors.newSingleThreadExecutor();
        currentCameraId = selectCameraId();

    }

    /**
     * Defers startCamera to the background handler; the bind itself still completes on the main
     * executor once the provider future resolves.
     */
    public void scheduleStartCamera() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {

                startCamera();

            }
        });

    }

    /**
     * Needs video mode to be bound. onNotifyStartRecording(0) is sent as soon as the request is
     * queued, not when writing begins; the outcome arrives later on cameraExecutor as
     * onNotifyStopRecording, with 0 when the file is saved or -3 on any error.
     */
    public void startRecording(String path) {

        File filePath = new File(path);
        VideoCapture.OutputFileOptions outputFileOptions =
                new VideoCapture.OutputFileOptions.Builder(filePath).build();

        videoCapture.startRecording(outputFileOptions, cameraExecutor,
                new VideoCapture.OnVideoSavedCallback() {
                    @Override
                    public void onVideoSaved(@NonNull VideoCapture.OutputFileResults outputFileResults) {

                        delegate.onNotifyStopRecording(0);
                    }

                    @Override
                    public void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable cause) {
                        delegate.onNotifyStopRecording(-3);

                    }
                });
        delegate.onNotifyStartRecording(0);

    }

    /**
     * Ends the recording; the save result arrives through the callback registered in
     * startRecording.
     */
    public void stopRecording() {

        videoCapture.stopRecording();

    }

    /**
     * Rebinds at once so the matching capture use case replaces the current one.
     */
    public void setCameraMode(int mode) {
        if (mode == CAMERA_MODE_VIDEO) {
            this.isVideoMode = true;
        } else {
            this.isVideoMode = false;
        }
        startCamera();

    }

    /**
     * Needs photo mode to be bound. Reports 0 once the file is written, -5 for a file I/O error
     * and -4 for any other capture error, all on cameraExecutor.
     */
    public void takePicture(String path) {
        File filePath = new File(path);
        ImageCapture.OutputFileOptions
                outputFileOptions = new ImageCapture.OutputFileOptions.Builder(filePath).build();
        imageCapture.takePicture(
                outputFileOptions,
                cameraExecutor,
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {

                        delegate.onNotifyPictureIsTaken(0);
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        switch (exception.getImageCaptureError()) {
                            case ImageCapture.ERROR_FILE_IO:
                                delegate.onNotifyPictureIsTaken(-5);
                                break;
                            default:
                                // ファイル I/O 以外のエラー
                                delegate.onNotifyPictureIsTaken(-4);
                                break;
                        }

                    }
                });

    }

    /**
     * Sizes the preview view to the rectangle that getFitRect derives from the view's current
     * bounds for a 16:9 ratio, pinned to x = 0. It reports the same area to the delegate as left,
     * top, right, bottom. It reads getWidth and getHeight, so the view must already be laid out.
     */
    public void adjustViewLayout() {

        IRect r = new IRect(0, 0, previewView.getWidth(), previewView.getHeight());

        Size aspectRatio = new Size(16, 9);

        IRect rectPrev = r.getFitRect(aspectRatio);

        AbsoluteLayoutUtil.setRect(previewView, new IRect(0, rectPrev.y, rectPrev.width, rectPrev.height));
        delegate.onNotifyTexutureViewRectChanged(new android.graphics.Rect(0, rectPrev.y, rectPrev.width, rectPrev.y + rectPrev.height));

    }


    /**
     * Fetches the process camera provider and rebinds everything on the main thread. unbindAll
     * comes first, so only the preview and the capture use case for the current mode stay bound.
     * Each call builds new use cases, so objects kept from earlier binds are replaced. Provider
     * failures report -2; success is reported 200 ms later through backgroundHandler.
     */
    private void startCamera() {

        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(activity);
        future.addListener(() -> {
            try {
                ProcessCameraProvider processCameraProvider = future.get();

                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                processCameraProvider.unbindAll();
                if (isVideoMode) {

                    // Video is capped at 1920x1080. The torch follows flashMode here because video
                    // has no per-shot flash.
                    videoCapture =
                            new VideoCapture.Builder()
                                    .setMaxResolution(new Size(1920, 1080))
                                    .build();


                    camera = processCameraProvider.bindToLifecycle(activity, cameraSelector,
                            preview,
                            videoCapture);

                    if (flashMode == CameraSettings.FLASH_TORCH) {
                        camera.getCameraControl().enableTorch(true);
                    } else {
                        camera.getCameraControl().enableTorch(false);
                    }
                } else {

                    // Rotation comes from the preview view's display, so the view must be attached
                    // to a window when photo mode is bound.
                    imageCapture = new ImageCapture.Builder()
                            .setTargetRotation(previewView.getDisplay().getRotation())
                            .setTargetResolution(new Size(1920,1080))
                            .build();

                    if (flashMode == CameraSettings.FLASH_OFF) {
                        imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                    } else if (flashMode == CameraSettings.FLASH_AUTO) {
                        imageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
                    } else {
                        // FLASH_ON、FLASH_TORCH は ON 扱いとする
                        imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
                    }

                    camera = processCameraProvider.bindToLifecycle(activity, cameraSelector,
                            preview,
                            imageCapture);

                    // The torch is forced off in photo mode; light comes from the capture flash
                    // mode set above.
                    camera.getCameraControl().enableTorch(false);
                }

                // 準備完了の通知は少し遅らせる
                backgroundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onNotifyPrepareCameraIsFinished(0);
                    }
                },200);

            } catch (ExecutionException e) {
                delegate.onNotifyPrepareCameraIsFinished(-2);

            } catch (InterruptedException e) {
                delegate.onNotifyPrepareCameraIsFinished(-2);
            }
        }, ContextCompat.getMainExecutor(activity));
    }

    /**
     * flash モードを設定する
     *
     * @param mode flash モード
     * @param suppressUpdate true ならカメラへの反映を行わない
     */
    public void setFlashMode(int mode, boolean suppressUpdate) {
        flashMode = mode;
        // Video mode switches the torch on the live camera without rebinding. Photo mode has to
        // rebuild ImageCapture, so it calls startCamera. With suppressUpdate the mode is only
        // stored and takes effect on the next bind.
        if (isVideoMode) {
            if (suppressUpdate == false) {
                if ( mode == CameraSettings.FLASH_TORCH) {
                    camera.getCameraControl().enableTorch(true);
                } else {
                    camera.getCameraControl().enableTorch(false);
                }
            }
        } else {
            if (suppressUpdate == false) {
                startCamera();
            }
        }
    }

    /**
     * x and y are in preview view pixels, and the factory normalizes them by the view's width and
     * height. Example: a tap at 540,960 in a 1080x1920 view targets the centre of the surface.
     */
    public void setManualFocusPoint(float x,float y) {

        SurfaceOrientedMeteringPointFactory factory
                = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(),previewView.getHeight());

        MeteringPoint point = factory.createPoint(x,y);
        FocusMeteringAction action = new FocusMeteringAction.Builder(point).build();
        camera.getCameraControl().startFocusAndMetering(action);
    }
    /**
     * Reads the bound camera's current zoom state, so a bind must have completed.
     */
    public float getZoomRatio() {
        return camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
    }

    /**
     * Ratios below 1.0 are raised to 1.0, so 0.5 becomes 1.0. Values above the camera's maximum
     * are passed to CameraX unchanged.
     */
    public void zoomTo(float z) {
        Log.e("scoopbox","zoomTo:"+z);
        if (z < 1.0f) {
            z = 1.0f;
        }
        camera.getCameraControl().setZoomRatio(z);
    }

    public boolean isSupportFlash() {
        return CameraCharacteristicsManager.hasFlash(dataSource.getActivity(), currentCameraId);
    }

    public boolean isSupportZoom() {
        return CameraCharacteristicsManager.hasZoom(dataSource.getActivity(), currentCameraId);
    }

    /**
     * Truncates the fractional maximum, e.g. 7.9 becomes 7.
     */
    public int getMaxZoomLevel() {
        return (int) CameraCharacteristicsManager.getMaxZoom(dataSource.getActivity(), currentCameraId);
    }

    public boolean isSupportManualFocus() {
        return CameraCharacteristicsManager.isSupportManualFocus(dataSource.getActivity(), currentCameraId);
    }

    /**
     * Only records the lifecycle state; no camera calls are made here.
     */
    public void onResume() {
        isResume = true;
    }

    public void onPause() {
        isResume = false;

    }

    /**
     * Stops the executor's thread once its queued saves are done; called when the activity ends.
     */
    public void release() {
        // The null check covers the constructor's early return when no camera exists.
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
    }

    public boolean isLowBattery() {
        return BatteryChecker.isLowBatteryForCamera(dataSource.getActivity());
    }

    /**
     * Prefers the main camera id and falls back to the default one when that is null; the result
     * feeds only the capability queries above.
     */
    protected String selectCameraId() {
        String cameraID = CameraCharacteristicsManager.getMainCameraId(dataSource.getActivity());
        if (cameraID != null) {
            return cameraID;
        }
        return CameraCharacteristicsManager.getDefaultCameraId(dataSource.getActivity());
    }

}
