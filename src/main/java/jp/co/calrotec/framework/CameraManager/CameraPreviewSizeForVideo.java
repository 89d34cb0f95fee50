/*
 * Chooses camera2 sizes for video. getPictureSize picks from the MediaRecorder sizes. On API 22
 * and later it ranks them largest first and takes an exact match, then 1920x1080 for requests from
 * 16:9 up to but not including 32:9, then a size with the same ratio, then any 16:9 size, and
 * otherwise the largest. On older levels, when the desired size is not a SurfaceTexture size, it
 * falls back to the first small 4:3 size. getPreviewSize works as in the photo version.
 */
package jp.co.calrotec.framework.CameraManager;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreviewSizeForVideo implements CameraPreviewSize {

    public Size getPictureSize(CameraCharacteristics characteristics,
                               int desiredWidth, int desiredHeight) {
        /*
        MediaRecorder の出力解像度のリストの中から、
            1)指定した解像度がある場合、その解像度
            2)指定が 16:9 なら 1920x1080
            3)同じ比率
            4)指定が 16:9 以上なら 16:9 のもの
            5)それ以外、リストの最初
        プレビュー解像度に指定サイズがない場合は chooseVideoSizeByGooogleSample で選ぶ
         */

        Size size = null;

        // Both lists come from the same stream map: MediaRecorder sizes are the candidates, and
        // SurfaceTexture sizes only decide which chooser runs.
        Size[] mediaSizes  = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(MediaRecorder.class);
        Size[] targetSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);

        if( !hasMachedPreviewSize(new Size(desiredWidth,desiredHeight), targetSizes) )  {
            size = chooseVideoSizeByGooogleSample(mediaSizes);
            return size;
        }
        else {
            size = chooseVideoSize(mediaSizes, desiredWidth, desiredHeight);
            return size;
        }
    }

    /**
     * Scans the camera's own order, unsorted, for the first 4:3 size no wider than 1080. For
     * example, 1440x1080 is 4:3 but too wide, while 960x720 passes. When none qualifies it returns
     * the last entry.
     */
    private static Size chooseVideoSizeByGooogleSample(Size[] choices) {
        for (Size size : choices) {
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1080) {
                return size;
            }
        }
        return choices[choices.length - 1];
    }

    private Size chooseVideoSize(Size[] choices, int desiredWidth, int desiredHeigth) {
        final List<Size> in = Arrays.asList(choices);
        // Sorting through Arrays.asList reorders the caller's mediaSizes array in place, largest
        // area first.
        Collections.sort(in, new CompareSizesByAreaDscend());
        // 同じ解像度があったらそれを返す
        for ( Size size : in) {
            if (size.getWidth() == desiredWidth &&
                    size.getHeight() == desiredHeigth) {
                return size;
            }
        }

        // desiredHeigth 基準で求めた aspect:aspect比
        int aspectRatio = (desiredWidth * 9 / (desiredHeigth * 16));
        boolean isAspectRatio16to9 = aspectRatio == 1 ? true : false;

        if (isAspectRatio16to9) {
            for ( Size size : in ) {
                if ( size.getWidth() == 1920 &&
                size.getHeight() == 1080) {
                    return size;
                }
            }


        }

        // 同じアスペクト比あったら返す
        for ( Size size : in) {
            // Same integer check as the photo version: desired 1920x1080 accepts 1280x720 because
            // 720*1920/1080 = 1280.
            if (size.getWidth() == (size.getHeight() * desiredWidth / desiredHeigth)) {
                return size;
            }
        }


        // Widened to any ratio of 16:9 or more, so requests of 32:9 and wider can still fall back
        // to a 16:9 size.
        isAspectRatio16to9 = aspectRatio >= 1 ? true : false;

        if (isAspectRatio16to9) {
            for ( Size size : in) {
                if (size.getWidth() ==
                        (size.getHeight() * 16 / 9)) {
                    return size;
                }
            }
        }

        // The largest available size, because the list is sorted by descending area.
        return in.get(0);
    }


    public Size getPreviewSize(Activity activity, CameraCharacteristics characteristics,
                               int previewTextureWidth,
                               int previewTextureHeight, int desiredWidth, int desiredHeight) {

        Size size = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        Size textureViewSize = new Size(previewTextureWidth, previewTextureHeight);
        size = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), desiredWidth, desiredHeight, textureViewSize);

        return size;
    }

    /**
     * Keeps the options whose integer-scaled height matches the texture view's shape. It returns
     * the smallest one that is at least width by height, else the largest smaller one, else the
     * first raw choice.
     */
    private Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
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
     * 解像度の比較関数（昇順）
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
     * Descending counterpart of CompareSizesByArea, used to rank candidates largest first.
     */
    static class CompareSizesByAreaDscend implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) rhs.getWidth() * rhs.getHeight() -
                    (long) lhs.getWidth() * lhs.getHeight());
        }
    }

    // targetSizes に dessireSize と同じサイズがあるかの検出
    // API 22 以上では常に true
    private boolean hasMachedPreviewSize(Size dessireSize, Size[] targetSizes ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        // Below API 22, width and height must match exactly; a transposed size such as 1080x1920
        // does not match 1920x1080.
        for (Size ts: targetSizes) {
            if (dessireSize.getWidth() == ts.getWidth() && dessireSize.getHeight() == ts.getHeight()) {
                return true;
            }
        }

        return false;
    }

}
