package jp.co.calrotec.framework.CameraManager;

import android.hardware.camera2.CaptureRequest;
import android.os.Build;

/**
 * セットアップ用 作成処理管理クラス
 * キャプチャの設定処理をClassに置く
 */
public class CaptureRequestBuilderManager {

	/** プレビュー写真 */
	public static final int MODE_PREVIEW_PHOTO = 0;
	/** プレビュー動画 */
	public static final int MODE_PREVIEW_VIDEO = 1;
	/** キャプチャ静止画 */
	public static final int MODE_CAPTURE_STILL_PICTURE = 2;
	/** 録画 */
	public static final int MODE_RECODING = 3;

	/**
	 * ビルダーのセットアップ
	 * @param builder
	 * @param mode
	 * @param characteristicsManager
	 * @param cameraSettings
	 */
	public void setupBuilder(CaptureRequest.Builder builder, int mode, CameraCharacteristicsManager characteristicsManager, CameraSettings cameraSettings){
		// AE，フラッシュ設定
		this.setupAEMode(builder, mode, characteristicsManager, cameraSettings);

		// 切り取り範囲指定
		this.setupCropRegion(builder, mode, characteristicsManager, cameraSettings);

		// AF設定
		this.setupAF(builder, mode, characteristicsManager, cameraSettings);
	}

	/**
	 * AE，フラッシュ設定
	 * @param builder
	 * @param mode
	 * @param characteristicsManager
	 */
	public void setupAEMode(CaptureRequest.Builder builder, int mode, CameraCharacteristicsManager characteristicsManager, CameraSettings cameraSettings){

		// フラッシュに関して
		if(!characteristicsManager.hasFlash()){
			// 【フラッシュ無し】AEのみ有効
			builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
		} else{
			// フラッシュOFF
			if(cameraSettings.getFlashMode() == CameraSettings.FLASH_OFF){
				builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

				// フラッシュAUTO
			} else if(cameraSettings.getFlashMode() == CameraSettings.FLASH_AUTO){
				// プレビュー静止画像モード以外で設定する
				if(mode != MODE_PREVIEW_PHOTO){
					// For flash AUTO and ON, preview-photo requests get no AE or flash keys here,
					// so they keep whatever the builder already holds. FLASH_MODE_OFF is fine
					// because in these AE modes the camera device controls the flash.
					builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
					builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
					// The precapture trigger is added only to a still capture on API 26 and above.
					// Repeating video requests and older devices get the AE mode without it, so
					// metering is not restarted on every frame.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mode == MODE_CAPTURE_STILL_PICTURE){
						builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
					}
				}

				// フラッシュON
			} else if(cameraSettings.getFlashMode() == CameraSettings.FLASH_ON){
				// プレビュー静止画像モード以外で設定する
				if(mode != MODE_PREVIEW_PHOTO){
					builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
					builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mode == MODE_CAPTURE_STILL_PICTURE){
						builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
					}
				}

				// トーチOn、動画と写真モードは同じ状態
			} else if(cameraSettings.getFlashMode() == CameraSettings.FLASH_TORCH){
				// Torch is set in every mode, including preview photo. FLASH_MODE_TORCH only takes
				// effect while the AE mode is ON or OFF, so AE is ON here.
				builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);

				// その他
			} else{
				// Flash mode values other than 0 to 3 are handled the same as flash off.
				builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
			}
		}
	}

	/**
	 * 切り取り範囲指定(ズーム設定)
	 * @param builder
	 * @param mode
	 * @param characteristicsManager
	 * @param cameraSettings
	 */
	public void setupCropRegion(CaptureRequest.Builder builder, int mode, CameraCharacteristicsManager characteristicsManager, CameraSettings cameraSettings){
		// ズーム設定がある場合のみ設定
		if(cameraSettings.getCropRegion() != null){
			// A null crop region leaves any SCALER_CROP_REGION already in the builder as it was,
			// so passing null does not reset the zoom.
			builder.set(CaptureRequest.SCALER_CROP_REGION, cameraSettings.getCropRegion());
		}
	}

	/**
	 * ピントの調整
	 * @param builder
	 * @param mode
	 * @param characteristicsManager
	 * @param cameraSettings
	 */
	public void setupAF(CaptureRequest.Builder builder, int mode, CameraCharacteristicsManager characteristicsManager, CameraSettings cameraSettings){
		// 動画モード以外でAFを設定する
		if(mode != MODE_PREVIEW_VIDEO && mode != MODE_RECODING){
			// フォーカス領域が指定されていなければ連続AF
			if(cameraSettings.getAFRegions() == null){
				// Video and recording modes skip AF entirely.
				builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

				// フォーカス領域がある場合はAPI 26未満でのみ設定する
			} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				// On API 26 and above, an AF region writes nothing, so the AF mode stays as the
				// builder had it.
				builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

				// AF領域セット
				builder.set(CaptureRequest.CONTROL_AF_REGIONS, cameraSettings.getAFRegions());

				// フォーカスをかけるトリガをかける
				builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
			}
		}
	}

	/**
	 * Because this declares void, it is an ordinary no-op method, not a constructor. Instances use
	 * the implicit default constructor.
	 */
	public void CaptureRequestBuilderManager(){}

}
