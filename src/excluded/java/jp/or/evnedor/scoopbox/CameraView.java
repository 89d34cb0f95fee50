package jp.or.evnedor.scoopbox;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	private MediaRecorder mMediaRecorder;
	public Camera mCamera;

	public boolean isRecording = false;// 録画中か
	public boolean isOnRecordingIntialization = false;
	public boolean isOnTouchingShutter = false;

	// 内部/外部カメラの設定
	static int openCameraID = -1;
	static int frontCameraID = -1;
	static int backCameraID = -1;

	// フラッシュモード
	public int flashMode = 0;

	private String saveFilePath = "";
	private Context mContext;
	private File currentRecordedFile;// 録画中のファイル

	// 公開されたshutter
	public Camera.ShutterCallback mShutterListener = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
			// Keeps isOnTouchingShutter true for about one second after the shutter fires, without
			// blocking the thread that runs this callback.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					isOnTouchingShutter = false;
				}
			}, 1000);
		}
	};
	// 撮影後、byte[]には画像データが入っています
	public Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// 画像撮影し、Preview 再開します
			camera.startPreview();

			// 画像データを保存する処理
			File pictureFile = CameraStorageUtil.getOutputMediaFile("jpg");
			if (pictureFile == null) {
				Log.d("MyCameraApp",
						"Error creating media file, check storage permissions: ");
				return;
			}
			try (FileOutputStream fos = new FileOutputStream(pictureFile)) {// ここに保存
				fos.write(data);
				// 保存完了通知
				final String pictureFilePath = pictureFile.getPath();
				// The client connects from its initializer and disconnects itself once the scan
				// completes. A null MIME type lets the scanner infer it from the extension.
				new MediaScannerConnection.MediaScannerConnectionClient() {
					private MediaScannerConnection msc = null;
					{
						msc = new MediaScannerConnection(mContext, this);
						msc.connect();
					}

					@Override
					public void onMediaScannerConnected() {
						String mimeType = null;
						msc.scanFile(pictureFilePath, mimeType);
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
						msc.disconnect();
						Log.d("MyCameraApp", "File Added at: "
								+ uri.toString());
					}
				};
			} catch (FileNotFoundException e) {
				Log.d("MyCameraApp",
						"File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d("MyCameraApp",
						"Error accessing file: " + e.getMessage());
			}
		}
	};

	public CameraView(Context context) {
		super(context);
		mContext = context;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// deprecated setting, but required on Android versions prior to 3.0
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		try {
			mCamera = getCameraInstance();
			// No camera, or one in use by another app: there is no preview.
			if (mCamera == null) {
				return;
			}
			mCamera.setPreviewDisplay(holder);

			setFlashMode(this.flashMode, false);

			mCamera.startPreview();
		} catch (IOException e) {
			Log.d("CameraView",
					"Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder is released first so the camera is locked again before it is released.
		releaseMediaRecorder();
		if (mCamera == null) {
			return;
		}
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.

		if (mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}
		// stop preview before making changes
		try {
			// The preview must stop before parameters change. The exception is ignored when no
			// preview is running.
			mCamera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// set preview size and make any resize, rotate or
		// reformatting changes here
		// start preview with new settings
		CameraUtil cUtil = new CameraUtil(w, h, getResources()
				.getConfiguration().orientation);
		try {
			Camera.Parameters cameraSizeParams = cUtil.getInitializedParams(mCamera);
			this.setLayoutParams(cUtil.getInitializedLayoutParams(cameraSizeParams,
					this.getLayoutParams()));
			
			cUtil.initializeCameraInstance(mCamera);
			// 撮影画像のサイズを設定
			final List<Camera.Size> listSize = cameraSizeParams.getSupportedPictureSizes();
			// Picture size uses the same matcher, so it follows the surface aspect ratio and
			// height.
			Camera.Size bestPictureSize = cUtil.getOptimalPreviewSize(listSize);
			cameraSizeParams.setPictureSize(bestPictureSize.width,bestPictureSize.height);
			
			// Parameters are applied once, after both preview and picture sizes are set.
			mCamera.setParameters(cameraSizeParams);

			mCamera.startPreview();
		} catch (Exception e) {
			Log.d("MyCameraApp",
					"Error starting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Returns null when no camera exists or opening fails.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			checkCameraDevice();
			if (openCameraID != -1)
				c = Camera.open(openCameraID); // attempt to get a Camera
													// instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}

		return c; // returns null if camera is unavailable
	}

	// CameraのIDを調べる openCameraID =-1 はカメラがない
	static void checkCameraDevice() {
		// Back camera wins over front. When several share a facing, the highest index is kept. -1
		// means none was found.
		int cnt = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();

		for (int i = 0; i < cnt; i++) {
			Camera.getCameraInfo(i, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraID = i;
				openCameraID = backCameraID;

			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraID = i;
				openCameraID = frontCameraID;
			}
		}

		// 背面カメラがあれば背面カメラを優先して開く
		if (frontCameraID != -1) {
			openCameraID = frontCameraID;
		}
		// Checked after front so the back camera takes priority.
		if (backCameraID != -1) {
			openCameraID = backCameraID;
		}
	}

	// 録画のための準備をするメソッド
	private boolean prepareVideoRecorder() {
		// MediaRecorder needs this order: unlock camera, setCamera, sources before setProfile,
		// then output file, preview surface, prepare.
		isRecording = true;
		Log.d("MyCameraApp", "Stepstep---1");
		mCamera.stopPreview();
		// The camera must be unlocked before MediaRecorder can use it. releaseMediaRecorder locks
		// it again.
		mCamera.unlock();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		Log.d("MyCameraApp", "Stepstep---2");
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		Log.d("MyCameraApp", "Stepstep---3");
		mMediaRecorder.setProfile(CamcorderProfile
				.get(CamcorderProfile.QUALITY_HIGH));
		// The path is kept so the media scanner can index the file after stop.
		File outputFile = CameraStorageUtil.getOutputMediaFile("mp4");
		if (outputFile == null) {
			releaseMediaRecorder();
			return false;
		}
		currentRecordedFile = new File(outputFile.toString());
		String targetFilePath = currentRecordedFile.toString();
        saveFilePath = targetFilePath;
        mMediaRecorder.setOutputFile(targetFilePath);
		Log.d("MyCameraApp", "Stepstep---4");
		// Step 5: Set the preview output
		mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
		Log.d("MyCameraApp", "Stepstep---5");
		// Step 6: Prepare configured MediaRecorder
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d("CameraPreviewSampleActivity",
					"IllegalStateException preparing MediaRecorder: "
							+ e.getMessage());
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			Log.d("CameraPreviewSampleActivity",
					"IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		Log.d("MyCameraApp", "Stepstep---6");
		return true;
	}

	/**
	 * Toggles recording. While recording it stops and scans the file, otherwise it prepares and
	 * starts.
	 */
	public void rec() {
		if (isRecording) {
			// stop recording
			try {
				// stop throws RuntimeException when no usable data was recorded. The file is then
				// deleted and its MediaStore row removed.
				mMediaRecorder.stop(); // stop the recording

				// 保存完了通知
				final String targetFilePath = saveFilePath;
				new MediaScannerConnection.MediaScannerConnectionClient() {
					private MediaScannerConnection msc = null;
					{
						msc = new MediaScannerConnection(mContext, this);
						msc.connect();
					}

					@Override
					public void onMediaScannerConnected() {
						String mimeType = null;
						msc.scanFile(targetFilePath, mimeType);
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
						msc.disconnect();
						Log.d("MyCameraApp",
								"File Added at: " + uri.toString());
					}
				};
			} catch (RuntimeException e) {
				Log.d("CCA", "RuntimeException occured.");
				// 停止に失敗した場合は録画ファイルを削除する
				currentRecordedFile.delete();
				mContext.getContentResolver().delete(
						MediaStore.Files.getContentUri("external"),
						MediaStore.Files.FileColumns.DATA + " = ?",
						new String[] { currentRecordedFile.getPath() });

			} finally {
				// The recorder is released and the camera locked again whether stop succeeded or
				// failed, and the flag is cleared, so the next call prepares a new recording.
				releaseMediaRecorder();
				isRecording = false;
			}
		} else {
			// try preparing camera
			// initialize video camera
			if (prepareVideoRecorder()) {
				// Camera is available and unlocked, MediaRecorder is prepared,
				// now you can start recording
				mMediaRecorder.start();
				Log.d("CameraPreviewSampleActivity", "success: ");
			} else {
				// prepare didn't work, release the recorder and go back to the preview
				Log.d("CameraPreviewSampleActivity", "failed: ");
				releaseMediaRecorder();
				isRecording = false;
				mCamera.startPreview();
			}
		}

	}

	// フラッシュモードの設定
	public void setFlashMode(int flashMode, boolean resetPreview) {
		// Mode codes are 0 off, 1 on, 2 auto and 4 torch. Flash is first forced to OFF, so leaving
		// torch turns the light off, and other codes stay off. With a null supported list nothing
		// changes and the preview is not restarted.
		Camera.Parameters cameraFlashParams = mCamera.getParameters();
		List<String> supportedFlashModes = cameraFlashParams.getSupportedFlashModes();
		if (supportedFlashModes != null) {
			if (supportedFlashModes
					.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				// フラッシュなしの設定
				cameraFlashParams
						.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(cameraFlashParams);
				this.flashMode = flashMode;// 値を保存
			}

			switch (flashMode) {
			case 4:
				if (supportedFlashModes
						.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					// ライトモードの設定
					cameraFlashParams
							.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(cameraFlashParams);
				}
				break;
			case 1:
				if (supportedFlashModes
						.contains(Camera.Parameters.FLASH_MODE_ON)) {
					// フラッシュありの設定
					cameraFlashParams
							.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					mCamera.setParameters(cameraFlashParams);
				}
				break;
			case 2:
				if (supportedFlashModes
						.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					// 自動モードの設定
					cameraFlashParams
							.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					mCamera.setParameters(cameraFlashParams);
				}
				break;
			case 0:
				if (supportedFlashModes
						.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					// フラッシュオフの設定
					cameraFlashParams
							.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(cameraFlashParams);
				}
				break;
			}
			if (resetPreview) {
				mCamera.stopPreview();
				mCamera.startPreview();// 設定完了後に即反映させるため
			}
			// 設定完了後に即反映させるために再スタート
			mCamera.startPreview();
		}

	}

	// MediaRecorderの解放
	private void releaseMediaRecorder() {
		// 録画の終了に不可欠な処理
		if (mMediaRecorder != null) {
			// reset before release. lock returns the camera to this view after the recorder is
			// done.
			mMediaRecorder.reset(); // clear recorder configuration
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;
			mCamera.lock(); // lock camera for later use
		}
	}

	private void releaseCamera(){
		if (mCamera != null){
			mCamera.release();        // release the camera for other applications
			mCamera = null;
		}
	}
}
