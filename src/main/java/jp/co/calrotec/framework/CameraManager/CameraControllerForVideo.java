/*
 * Records video with a MediaRecorder that takes frames from the camera through its own surface,
 * while the same frames also reach the on-screen preview. startRecording closes the preview
 * session and prepares the recorder. It then builds one TEMPLATE_RECORD session that targets both
 * the texture-view surface and the recorder's surface, and starts the recorder on the UI thread
 * once that session is configured. stopRecording halts the session's requests, stops and releases
 * the recorder, and restarts the preview. The isRecordingVideo flag and the mediaRecorder field
 * carry the state between these steps, and most failure paths release the recorder and report a
 * status through callback.
 */
package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraControllerForVideo extends CameraController {

    /**
     * Camera state: Recording video.
     */
    private boolean isRecordingVideo = false;

    /**
     * An {@link MediaRecorder} used for recording video.
     */
    private MediaRecorder mediaRecorder;

    /**
     * The preview surface of the recording session, released when the recording ends.
     */
    private Surface recordingPreviewSurface;

    public CameraControllerForVideo(String cameraId,
                                   CameraCharacteristics characteristics,
                                   Activity activity,
                                   TextureView previewView,
                                   Size previewSize,
                                   Size pictureSize,
                                   CameraSettings settings,
                                    Handler backgroundHandler,
                                   CameraControllerCallback callback)
    {
        super(cameraId, characteristics, activity, previewView, previewSize, pictureSize, settings, backgroundHandler, callback);
    }


    /*-----------------
     *
     *  Super Methods
     *
     -----------------*/

    @Override
    public void closeCamera() {
        super.closeCamera();
    }

    @Override
    protected void startPreview() {
        super.startPreview();
    }

    @Override
    protected void closePreviewSession() {
        super.closePreviewSession();
    }

    /**
     * The mode passed is always video preview, whether or not a recording is running.
     */
    @Override
    protected  void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        new CaptureRequestBuilderManager().setupBuilder(builder,
                CaptureRequestBuilderManager.MODE_PREVIEW_VIDEO,
                new CameraCharacteristicsManager(activity, currentCameraId),
                currentCameraSettings   );
    }



    /*-----------------
     *
     *  Other Methods
     *
     -----------------*/

    @Override
    public void startRecording(String recordingFilename){
        try {
            // The preview session is closed before the recording session is created, because that
            // session must carry the recorder's surface, which setUpMediaRecorder creates.
            closePreviewSession();
            setUpMediaRecorder(recordingFilename);
            // setUpMediaRecorder has already reported the failure; the preview comes back
            if (mediaRecorder == null) {
                startPreview();
                return;
            }
            SurfaceTexture texture = textureView.getSurfaceTexture();

            // Set up Surface for the camera preview
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            // Set up a CaptureRequest.Builder for recording
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            List<Surface> surfaces = new ArrayList<>();

            // Surface for the camera preview
            Surface previewSurface = new Surface(texture);
            // Kept in a field so that stopRecording can release it after the recording.
            recordingPreviewSurface = previewSurface;
            surfaces.add(previewSurface);
            captureRequestBuilder.addTarget(previewSurface);

            // Surface for the MediaRecorder
            Surface recorderSurface = mediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            captureRequestBuilder.addTarget(recorderSurface);

            // Start a capture session
            // Once the session starts, we can update the UI and start recording
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // The session is stored on the controller before updatePreview, so later calls
                    // such as stopRecording act on the recording session.
                    CameraControllerForVideo.this.cameraCaptureSession = cameraCaptureSession;
                    updatePreview();
                    // The recorder starts only after the session exists, and this runs on the UI
                    // thread. isRecordingVideo is set here as well, and stopRecording checks that
                    // flag.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI
                            isRecordingVideo = true;

                            // Start recording
                            try {
                                mediaRecorder.start();
                            } catch (Exception e){
                                releaseMediaRecorder();
                                // A failure of start() is reported with its own status, not the
                                // general CALLBACK_STS_RECORDING_IS_FAILED used for session and
                                // prepare failures.
                                callback.onNotifyStartRecoding(CALLBACK_STS_RECORDING_IS_FAILED_BY_IN_TALKING);
                                return;
                            }
                            callback.onNotifyStartRecoding(CALLBACK_STS_SUCCESS);
                        }
                    });
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    // The prepared recorder lets go of the encoder and microphone, and the
                    // preview comes back.
                    releaseMediaRecorder();
                    callback.onNotifyStartRecoding(CALLBACK_STS_RECORDING_IS_FAILED);
                    startPreview();
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IOException e) {
            releaseMediaRecorder();
            callback.onNotifyStartRecoding(CALLBACK_STS_RECORDING_IS_FAILED);
            e.printStackTrace();
            startPreview();
        }
    }

    @Override
    public void stopRecording(){
        // A stop without a started recording does nothing, so a second call returns at once.
        if( !isRecordingVideo ){
            return;
        }

        // UIの更新
        isRecordingVideo = false;

        // Stop recording
        try {
            // The repeating request is stopped and captures in flight are dropped before
            // mediaRecorder.stop, so the camera no longer feeds the recorder's surface. Access
            // errors here are ignored and stopping continues.
            cameraCaptureSession.stopRepeating();
            cameraCaptureSession.abortCaptures();
        } catch (CameraAccessException e) {
            // Abaikan
        }

        // NullPointer回避のため
        if( mediaRecorder != null ) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example when it is called just after start. That case reports -4, and the
                // recorder is released on both paths.
                mediaRecorder.stop();
                releaseMediaRecorder();
                callback.onNotifyStopRecoding(CALLBACK_STS_SUCCESS);
            } catch (RuntimeException e) {
                releaseMediaRecorder();
                callback.onNotifyStopRecoding(-4);
            }
        } else {
            callback.onNotifyStopRecoding(-4);
        }

        // プレビュー再開
        startPreview();
        // The recording's preview surface is released only after startPreview has been called
        // again.
        if (recordingPreviewSurface != null) {
            recordingPreviewSurface.release();
            recordingPreviewSurface = null;
        }
    }

    /**
     * The setters follow MediaRecorder's required order: sources, then output format, then file,
     * encoding parameters and encoders, and prepare last. Video is H.264 at 10,000,000 bit/s (10
     * Mbit/s) and 30 fps, with AAC audio in MPEG-4. The frame size comes from pictureSize, not
     * previewSize.
     */
    private void setUpMediaRecorder(String outputFilePath) throws IOException {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputFilePath);
        mediaRecorder.setVideoEncodingBitRate(10000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(pictureSize.getWidth(), pictureSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Set orientation
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Integer sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorOrientationDegrees = (sensorOrientation != null)?sensorOrientation:0;
        // A sensor at 90 degrees uses DEFAULT_ORIENTATIONS for the display rotation, and one at
        // 270 uses INVERSE_ORIENTATIONS. Any other value, including a missing orientation read as
        // 0, sets no hint.
        switch (sensorOrientationDegrees) {
            case 90:
                mediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
                break;
            case 270:
                mediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
                break;
        }

        // A prepare failure is handled here: the recorder is released, which leaves mediaRecorder
        // null, and the failure is reported. startRecording sees the null, restarts the preview
        // and returns, so the failure is reported once.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            releaseMediaRecorder();
            callback.onNotifyStartRecoding(CALLBACK_STS_RECORDING_IS_FAILED);
        }
    }

    /**
     * Lets go of the recorder (its encoder and microphone) and forgets it; nothing to do when
     * there is none.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // reset() returns the recorder to its initial state before release() frees it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
