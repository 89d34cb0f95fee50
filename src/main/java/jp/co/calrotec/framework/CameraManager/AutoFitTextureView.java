/*
 * A TextureView that, once given a width-to-height ratio, measures itself to the largest size with
 * that ratio that fits inside the space its parent offers. With no ratio set, it takes the offered
 * size unchanged. setAspectRatio stores the ratio and asks for a new layout, which runs onMeasure
 * again with the new ratio.
 */
package jp.co.calrotec.framework.CameraManager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;
import android.view.View;

/**
 * 画角のサイズに自動的にサイズを合わせるためのTextureView
 * 設定された縦横比を保ったまま、表示領域に収まるサイズに調整する。
 */

public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    private android.util.Size[] sizeList = null;
    private android.util.Size maxSize = null;

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 画角の縦横比を適用する
     * @param width アスペクト比（幅）
     * @param height アスペクト比（高さ）
     */
    public void setAspectRatio(int width, int height) {
        // Zero is accepted and switches the ratio fit off again, since onMeasure treats a zero
        // side as unset.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // The fit uses the limiting side, with integer division. For 4:3 in 1080x1920,
            // 1920*4/3=2560 exceeds 1080, so width limits and the result is 1080x810. In
            // 1920x1080, 1080*4/3=1440 fits, which gives 1440x1080.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }

    }

    /**
     * 指定したサイズが、パラメータ内に存在しているかの確認を行う。
     * @param size 幅、高さ情報
     * @param preferredPreviewSizes サイズ情報
     * @return 存在したらTRUE
     */
    private boolean hasMachedPreviewSize(android.util.Size size, android.util.Size[] preferredPreviewSizes) {
        // Both width and height must be equal for a match, and an empty array gives false.
        for (android.util.Size sz : preferredPreviewSizes) {
            if (size.getWidth() ==  sz.getWidth() && size.getHeight() == sz.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 幅または高さが一致する最初のサイズを設定する。
     * @param size　取得するサイズ
     * @param preferredPreviewSizes サイズ群
     */
    private void setNearySize(Size size, Size[] preferredPreviewSizes) {
        for (android.util.Size sz : preferredPreviewSizes) {
            // A match on width alone or on height alone is enough, so the first entry in array
            // order that shares either side sets the measured size.
            if (size.getWidth() ==  sz.getWidth() || size.getHeight() == sz.getHeight()) {
                setMeasuredDimension(sz.getWidth(), sz.getHeight());
                return;
            }
        }

        for (android.util.Size sz : preferredPreviewSizes) {
            if (size.getWidth() ==  sz.getWidth() || size.getHeight() == sz.getHeight()) {
                setMeasuredDimension(sz.getWidth(), sz.getHeight());
                break;
            }
        }
    }

}
