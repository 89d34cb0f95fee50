/*
 * Chooses camera2 sizes for still photos. getPictureSize ranks the camera's JPEG sizes largest
 * first. It takes an exact match, then a size with the same ratio, then a 16:9 size for wide
 * requests, and otherwise the largest. getPreviewSize keeps only SurfaceTexture sizes shaped like
 * the texture view and picks the smallest one that covers the desired size. The two comparators
 * order sizes by area using long arithmetic.
 */
package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreviewSizeForPhoto implements CameraPreviewSize {

    public Size getPictureSize(CameraCharacteristics characteristics,
                               int desiredWithd, int desiredHeight) {
        Size size = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        size = chooseVideoSize(map.getOutputSizes(ImageFormat.JPEG),desiredWithd,desiredHeight);

        return size;
    }

    /**
     * Arrays.asList is backed by choices, so the sort reorders the caller's array in place.
     */
    private static Size chooseVideoSize(Size[] choices, int desiredWidth, int desiredHeigth) {
        final List<Size> in = Arrays.asList(choices);
        Collections.sort(in, new CompareSizesByAreaDscend());
        // 同じ解像度があったらそれを返す
        for ( Size size : in) {
            if (size.getWidth() == desiredWidth &&
                    size.getHeight() == desiredHeigth) {
                return size;
            }
        }



        // 同じアスペクト比あったら返す
        for ( Size size : in) {
            // Uses integer math: with desired 1920x1080, a 1280x720 size gives 720*1920/1080 =
            // 1280 and matches.
            if (size.getWidth() == (size.getHeight() * desiredWidth / desiredHeigth)) {
                return size;
            }
        }


        // desiredHeigth 基準で求めた aspect:aspect比
        int aspectRatio = (desiredWidth * 9 / (desiredHeigth * 16));
        boolean isAspectRatio16to9 = aspectRatio >= 1 ? true : false;

        if (isAspectRatio16to9) {
            for ( Size size : in) {
                if (size.getWidth() ==
                        (size.getHeight() * 16 / 9)) {
                    return size;
                }
            }
        }


        // The largest size, because the list is sorted by descending area.
        return in.get(0);

    }


    public Size getPreviewSize(Activity activity, CameraCharacteristics characteristics,
                               int previewTextureWidth,
                               int previewTextureHeight, int dessiredWidth, int desiredHeight) {

        Size size = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        Size textureViewSize = new Size(previewTextureWidth, previewTextureHeight);
        size = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), dessiredWidth, desiredHeight, textureViewSize);

        return size;

    }

    /**
     * aspectRatio is the texture view size, and only options with exactly that shape qualify,
     * checked with integer math. Example with a 1920x1080 view and desired 1920x1080: 1280x720
     * qualifies but is too small, while 1920x1080 is big enough and wins as the smallest such
     * size. When no option qualifies, the first raw choice is returned.
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigSize = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                }  else {
                    notBigSize.add(option);
                }
            }
        }

        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        }else if (notBigSize.size() > 0) {
            return Collections.max(notBigSize, new CompareSizesByArea());
        }else {
            return choices[0];
        }
    }


    /**
     * カメラの画像サイズの選択のために解像度の比較関数（昇順）
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Reverses CompareSizesByArea so that sorting puts the largest area first.
     */
    static class CompareSizesByAreaDscend implements Comparator<Size>  {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) rhs.getWidth() * rhs.getHeight() -
                    (long) lhs.getWidth() * lhs.getHeight());
        }
    }


}
