/*
 * Shows the camera preview on its own surface and records it to an mp4 file, switching between
 * starting and stopping on each rec() call. Creating the surface triggers the first rec(), which
 * picks a camera, opens it, sizes the view through CameraUtil, and hands the unlocked camera to a
 * MediaRecorder that writes to a path from CameraStorageUtil. A second rec() stops the recorder
 * and has the media scanner index the file. Destroying the surface releases the recorder and
 * camera fields and clears the recording flag, so the next rec() starts fresh.
 */
package jp.or.evnedor.scoopbox;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;

class MovieView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreviewSampleActivity";

	private Context mContext = null;
	/**
	 * Opened in prepareVideoRecorder and kept across recordings; releaseCamera sets it back to
	 * null.
	 */
	public Camera mCamera = null;
	private SurfaceHolder mHolder = null;

	private MediaRecorder mMediaRecorder = null;

	/**
	 * Decides what rec() does next: true means a recorder is running and the next call stops it.
	 */
	private boolean isRecording = false;

	private String targetFilePath = null;

	/**
	 * Camera indices as passed to Camera.getCameraInfo; -1 means no camera with that facing was
	 * found.
	 */
	private int backCameraID = -1;
	private int frontCameraID = -1;
	private int openCameraID = -1;

	// prefers the back camera, falls back to the front one;
	private void checkCameraDevice() {
		int countOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		// If several cameras share a facing, the last index seen wins, e.g. back cameras at 0 and
		// 2 leave backCameraID at 2.
		for (int count = 0; count < countOfCameras; count++) {
			Camera.getCameraInfo(count, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraID = count;
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraID = count;
			}
		}
		if (frontCameraID != -1) {
			openCameraID = frontCameraID;
		}
		// The back check runs last, so it overrides the front choice when both exist.
		if (backCameraID != -1) {
			openCameraID = backCameraID;
		}
	}

	public MovieView(Context context) {
		super(context);
		mContext = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		// The push-buffer type is what older platform versions need for a camera preview surface;
		// newer ones ignore it.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(final SurfaceHolder surfaceholder) {

		// start recording as soon as the surface exists;
		rec();
	}

	private boolean prepareVideoRecorder() {
		checkCameraDevice();
		// A camera still held from the previous recording is used again.
		if (openCameraID != -1 && mCamera == null) {
			mCamera = Camera.open(openCameraID);
		}

		mMediaRecorder = new MediaRecorder();

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		// The screen size and configuration orientation go in here; the parameters and layout size
		// below are derived from them.
		CameraUtil cameraUtil = new CameraUtil(disp.getWidth(), disp.getHeight(), this.getResources().getConfiguration().orientation);

		android.hardware.Camera.Parameters params = cameraUtil.getInitializedParams(mCamera);

		ViewGroup.LayoutParams lp = this.getLayoutParams();

		lp = cameraUtil.getInitializedLayoutParams(params, lp);

		this.setLayoutParams(lp);

		cameraUtil.initializeCameraInstance(mCamera);

		mCamera.setParameters(params);
		// Parameters are applied before unlock(), because after unlocking the camera is handed to
		// the MediaRecorder until it is locked again.
		mCamera.unlock();

		mMediaRecorder.setCamera(mCamera);

		// Sources are set before setProfile, which MediaRecorder requires because the profile
		// fills in format and encoders for them.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
		// Each recording gets a new path, kept in targetFilePath so the stop branch of rec() can
		// pass it to the media scanner.
		targetFilePath = CameraStorageUtil.getOutputMediaFile("mp4").toString();
		mMediaRecorder.setOutputFile(targetFilePath);

		mMediaRecorder.setPreviewDisplay(mHolder.getSurface());

		// On failure the recorder is released here and false is returned, so rec() never calls
		// start() on it.
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		return true;

	}

	public void rec() {
		if (isRecording) {
			mMediaRecorder.stop();
			releaseMediaRecorder();
			mCamera.lock();
			isRecording = false;

			// register the finished file with the media scanner;
			final String recordedFilePath = targetFilePath;
			new MediaScannerConnection.MediaScannerConnectionClient() {
				private MediaScannerConnection msc = null;
				{
					// The instance initializer connects at once; the scanner's callbacks then
					// drive the scan and the disconnect.
					msc = new MediaScannerConnection(mContext, this);
					msc.connect();
				}

				public void onMediaScannerConnected() {
					// A null MIME type lets the scanner infer the type from the file extension.
					String mimeType = null;
					msc.scanFile(recordedFilePath, mimeType);
				}

				public void onScanCompleted(String path, Uri uri) {
					msc.disconnect();
					Log.d("MyCameraApp", "File Added at: " + uri);
				}
			};
		} else {
			if (prepareVideoRecorder()) {
				mMediaRecorder.start();
				Log.d(TAG, "success: ");
				isRecording = true;
			} else {
				Log.d(TAG, "failed: ");
				releaseMediaRecorder();
			}
		}
	}

	/**
	 * Needs an open camera; only 0 (off) and 1 (on) change the flash, any other value leaves the
	 * parameters untouched.
	 */
	public void setFlashMode(int flashMode) {
		Camera.Parameters cameraFlashParams = mCamera.getParameters();
		switch (flashMode) {
		case 0:
			cameraFlashParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(cameraFlashParams);
			break;
		case 1:
			cameraFlashParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			mCamera.setParameters(cameraFlashParams);
			break;
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// The recorder goes first because releaseMediaRecorder still calls lock() on mCamera,
		// which must not be released yet.
		releaseMediaRecorder(); // if you are using MediaRecorder, release it
								// first
		releaseCamera(); // release the camera immediately on pause event
		// The recording ended with the recorder, so the next rec() starts a new one.
		isRecording = false;
	}

	/**
	 * Does nothing when no recorder exists, so it can run both after a failed prepare and from
	 * surfaceDestroyed.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset(); // clear recorder configuration
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;
			mCamera.lock(); // lock camera for later use
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}
}
