/*
 * Fills a camera2 CaptureRequest.Builder with exposure and flash settings chosen from
 * CameraSettings and from whether the device has a flash. setupBuilder writes only the AE and
 * flash keys. Crop region and focus are separate public methods that the caller must invoke on the
 * same builder if it wants them. In this class, flash AUTO and ON set only the AE mode, and no
 * precapture trigger is written. setupAF reads the mode constants from
 * CaptureRequestBuilderManager and, when AF regions are set, applies them on any API level.
 */
package jp.co.calrotec.framework.CameraManager;

import android.hardware.camera2.CaptureRequest;

/**
 * OS9より上向けのセットアップ作成処理管理クラス
 */
public class CaptureRequestBuilderManagerForOverOS9 {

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
				// オン
				builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				// オフ
				builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

				// フラッシュAUTO
			} else if(cameraSettings.getFlashMode() == CameraSettings.FLASH_AUTO){
				// オートフラッシュモード
				builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
				// オフ(コントローラオート)
				builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

				// フラッシュON
			} else if(cameraSettings.getFlashMode() == CameraSettings.FLASH_ON){
				// フラッシュアルウェイーズモード
				builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
				// オフ(コントローラオート)
				builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

				// トーチモード
			} else if(cameraSettings.getFlashMode() == CameraSettings.FLASH_TORCH){
				// オン
				builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				// トーチ
				builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);

				// その他
			} else{
				// オン
				builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				// オフ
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
			// When no crop region is set, the key is left as it is, so zoom is not reset here.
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
		if(mode != CaptureRequestBuilderManager.MODE_PREVIEW_VIDEO && mode != CaptureRequestBuilderManager.MODE_RECODING){
			// フォーカス領域が指定されていなければ連続AF
			if(cameraSettings.getAFRegions() == null){
				// Continuous-picture focus with no trigger is used when no AF regions are set.
				builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

				// フォーカス領域がある場合は領域を指定してAF
			} else{
				// For example, mode 2 (still capture) with regions set gets AUTO focus, the
				// regions and a START trigger. Mode 1 or 3 gets no AF keys at all.
				builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

				// AF領域セット
				builder.set(CaptureRequest.CONTROL_AF_REGIONS, cameraSettings.getAFRegions());

				// フォーカスをかけるトリガをかける
				builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
			}
		}
	}

	public void CaptureRequestBuilderManagerForOverOS9(){}

}
