/*
 * Fits a camera preview to a surface whose width, height and orientation are fixed when the object
 * is built. getOptimalPreviewSize picks one supported size against those target values;
 * getInitializedParams writes it into camera parameters, and getInitializedLayoutParams scales the
 * same choice so the view covers the surface.
 */
package jp.or.evnedor.scoopbox;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.ViewGroup;

import java.util.List;

class CameraUtil {

	private int width = 0;
	private int height = 0;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	public CameraUtil(int width, int height, int orientation) {
		super();
		this.width = width;
		this.height = height;
		this.orientation = orientation;
	}

	/**
	 * カメラの設定
	 * 
	 * @param mCamera
	 */
	public Parameters getInitializedParams(Camera mCamera) {
		// The returned parameters are not applied here; the caller must pass them to setParameters
		// for the preview size and auto focus to take effect.
		Parameters params = mCamera.getParameters();
		final List<Size> listSize = params.getSupportedPreviewSizes();
		Size bestPrevSize = getOptimalPreviewSize(listSize);

		// 内部カメラの向きに影響を受けてセットしたSurfaceの縦横のサイズが
		// プレビュー表示に影響を及ぼさない対策
		params.setPreviewSize(bestPrevSize.width, bestPrevSize.height);

		// 自動フォーカスをセット
		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		return params;
	}

	/**
	 * The display orientation is always 0 degrees, whatever orientation this object holds.
	 */
	public void initializeCameraInstance(Camera mCamera) {
		int displayOrientation = 0;
		mCamera.setDisplayOrientation(displayOrientation);
	}

	// カメラのプレビューを幅・高さピッタリ目にする
	public ViewGroup.LayoutParams getInitializedLayoutParams(
			Parameters mParams, ViewGroup.LayoutParams layoutParams) {
		final List<Size> listSize = mParams.getSupportedPreviewSizes();
		Size bestPrevSize = getOptimalPreviewSize(listSize);

		// リサイズ必要範囲を算出
		final int surfW = width;
		final int surfH = height;
		float prevW = 0;
		float prevH = 0;

		// In portrait the chosen size's width and height are swapped so they line up with the
		// surface's axes.
		if (isPortrait(orientation)) { // 縦表示の場合
			prevW = bestPrevSize.height;
			prevH = bestPrevSize.width;
		} else { // 横表示の場合
			prevW = bestPrevSize.width;
			prevH = bestPrevSize.height;
		}

		// The larger ratio is used so the view covers the surface on both axes; e.g. surface
		// 1000x1920 with preview 720x1280 gives rates 1.5 (height) and about 1.39 (width), so the
		// view becomes 1080x1920 and overflows the width.
		final float diffRateH = surfH / prevH;
		final float diffRateW = surfW / prevW;
		float diffRate = 1;
		if (diffRateH < diffRateW)
			diffRate = diffRateW;
		else
			diffRate = diffRateH;
		prevW *= diffRate;
		prevH *= diffRate;

		// プレビュー画像をSurfaceViewにフィットさせるためにViewサイズを変更
		layoutParams.height = (int) prevH;
		layoutParams.width = (int) prevW;

		return layoutParams;
	}

	/**
	 * Prefers sizes whose width/height ratio is within 0.05 of the target's and, among them, the
	 * height nearest the target height; e.g. target 1920x1080 keeps 1280x720 (ratio 1.778) but
	 * skips 640x480 (1.333). A null list yields null.
	 */
	public Size getOptimalPreviewSize(List<Size> sizes) {
		if (sizes == null)
			return null;

		Size optimalSize = null;
		final double ASPECT_TOLERANCE = 0.05;
		double minDiff = Double.MAX_VALUE;
		final int targetHeight = height;
		final double targetRatio = (double) width / height;

		for (Size size : sizes) {
			Log.d("NHKScoopBox", "height:" + size.height);
			Log.d("NHKScoopBox", "width:" + size.width);
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// No size matched the ratio, so the nearest height is taken from all sizes.
		if (optimalSize == null) {
			Log.d("NHKScoopBox", "decided height: null");
			Log.d("NHKScoopBox", "decided width: null");
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		Log.d("NHKScoopBox", "FINAL height:" + optimalSize.height);
		Log.d("NHKScoopBox", "FINAL width:" + optimalSize.width);
		return optimalSize;
	}

	private boolean isPortrait(int screenOrientation) {
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		} else {
			return false;
		}
	}

}
