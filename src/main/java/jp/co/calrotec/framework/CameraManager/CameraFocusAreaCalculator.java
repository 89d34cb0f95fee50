/*
 * Converts a rectangle touched on the preview surface into a MeteringRectangle in camera sensor
 * coordinates. rectToMeteringRectangle maps the rectangle's two corners through
 * calculateFocusPoint. That method first finds the region of the active array, centred on the
 * sensor, that has the preview's aspect ratio, using calculateReducingRatios and the LCM and GCD
 * helpers. It then scales the touch position into that region. The only state is the
 * CameraCharacteristics given at construction.
 */
package jp.co.calrotec.framework.CameraManager;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;
import android.util.Size;

import java.math.BigDecimal;

public class CameraFocusAreaCalculator {

    private CameraCharacteristics characteristics;

    public CameraFocusAreaCalculator(CameraCharacteristics chars) {
        characteristics = chars;
    }

    /**
     * プレビューサーフェス上のフォーカス領域をカメラ上のフォーカス領域に変換して返す
     * @param viewSize  プレビューサーフェスのサイズ
     * @param viewRect  プレビューサーフェス上のフォーカス領域
     * @return カメラ上のフォーカス領域
     */
    public MeteringRectangle rectToMeteringRectangle(Size viewSize, Rect viewRect) {
        Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        //-------------------------------
        // プレビューサーフェス上のポイントをカメラ上のポイントに変換
        //-------------------------------
        Point fl = calculateFocusPoint(viewSize, viewRect.left, viewRect.top);
        // The top-left and bottom-right corners are mapped separately. The result is measured from
        // the active array's own origin (0,0).
        Point fr = calculateFocusPoint(viewSize, viewRect.right, viewRect.bottom);

        Rect meterRect = new Rect();
        meterRect.left = fl.x;
        meterRect.top = fl.y;
        meterRect.right = fr.x;
        meterRect.bottom = fr.y;

        Log.e("#METTTT", "meterRect: " + meterRect.toString());

        // 不必要な分
        if( meterRect.top < 0 ){
            // Only top and left are clamped to 0. The crop region lies inside the sensor, so
            // negative values come only from a view rectangle that starts left of or above the
            // surface.
            meterRect.top = 0;
        }
        if( meterRect.left < 0 ){
            meterRect.left = 0;
        }

        // 1000 is the highest metering weight Camera2 accepts.
        return new MeteringRectangle(meterRect, 1000);
    }

    /// プレビューサーフェス上のフォーカスポイントをカメラ上のポイントに変換 >>それを使って領域に変換
    public Point calculateFocusPoint(Size previewSize, float x, float y) {

        Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Example: a 4000x3000 array and a 1080x1920 preview give ratios (0.421875, 1). The crop
        // is then 1687 wide and 3000 high, with its left edge at (4000-1687)/2 = 1156 and its top
        // at 0.
        PointF reducingRatios = new PointF();

        // このメソッド内でreducingRatiosに代入される
        calculateReducingRatios( activeArraySize.width(), activeArraySize.height(),
                previewSize.getWidth(), previewSize.getHeight(),
                reducingRatios);

        // トリミング領域のサイズ（カメラセンサー上のトリミング領域）
        int croppedWidth = (int) ((float) activeArraySize.width() * reducingRatios.x);
        int croppedHeight = (int) ((float) activeArraySize.height() * reducingRatios.y);

        // トリミング領域の左上の座標（カメラセンサー上のトリミング領域）
        int leftX = (activeArraySize.width() - croppedWidth) / 2;
        int topY = (activeArraySize.height() - croppedHeight) / 2;

        // トリミング領域の右下の座標
        int rightX = leftX + croppedWidth;
        int bottomY = topY + croppedHeight;

        // トリミング領域上の領域
        Rect cropRegion = new Rect(leftX, topY, rightX, bottomY);

        // タッチ位置のプレビューサーフェス上の位置(割合)
        float sXRatio = x / previewSize.getWidth();
        float sYRatio = y / previewSize.getHeight();

        // タッチ位置のカメラセンサー上の座標
        // トリミング領域の左上から割合を乗じた距離がプ(トリミング座標上の測光座標）
        int sensorX = cropRegion.left + (int) (cropRegion.width() * sXRatio);
        // A touch at x=540 on that 1080-wide view has ratio 0.5, so sensorX = 1156 + 843 = 1999.
        // The view's x maps straight onto the sensor's width axis, with no rotation.
        int sensorY = cropRegion.top + (int) (cropRegion.height() * sYRatio);

        Point point = new Point();
        point.set(sensorX,sensorY);
        return point;
    }


    /**
     * プレビューサーフェスとセンサーの縮小率を計算
     * @param sensorWidth   カメラセンサーの幅
     * @param sensorHeight  カメラセンサーの高さ
     * @param previewWidth  プレビューサーフェスの幅
     * @param previewHeight プレビューサーフェスの高さ
     * @param resultsRatio  縮小率
     */
    private static void calculateReducingRatios(int sensorWidth, int sensorHeight,
                                         int previewWidth, int previewHeight,
                                         PointF resultsRatio)
    {
        // Aspects are height divided by width. Equal doubles give equal BigDecimals, and in that
        // case no crop is needed, so the result is (1, 1).
        BigDecimal sensorAspect = new BigDecimal((double) sensorHeight / (double) sensorWidth);
        BigDecimal previewAspect = new BigDecimal((double) previewHeight / (double) previewWidth);

        // 同じ縦横比ならば縮小不可
        if( sensorAspect.equals(previewAspect) ) {
            resultsRatio.set(1.0f, 1.0f);
            return;
        }

        // Both widths are scaled to their LCM so the heights can be compared at the same width. A
        // wider preview shrinks the crop's height; a taller one shrinks its width. Either ratio is
        // at most 1. Example: for 4000 and 1080 the LCM is 108000, the factors are 27 and 100, and
        // the scaled heights 81000 and 192000 give 0.421875.
        int lcm = getLCM(sensorWidth, previewWidth);
        int sensorFactor = lcm / sensorWidth;
        int previewFactor = lcm / previewWidth;
        if(previewAspect.compareTo(sensorAspect) < 0) {
            float ratioy =(float) (previewHeight*previewFactor) / (float) (sensorHeight*sensorFactor);
            resultsRatio.set(1.0f, ratioy);
        }
        else {
            float ratiox = (float) (sensorHeight*sensorFactor) / (float) (previewHeight*previewFactor);
            resultsRatio.set(ratiox, 1.0f);
        }

        return;
    }


    /**
     * 最大公約数
     * @param a
     * @param b
     * @return
     */
    private static int getGCD(int a, int b) {
        int tmp;
        int larger, smaller;
        if( a > b) {
            larger = a;
            smaller = b;
        }
        else {
            larger = b;
            smaller = a;
        }

        // A zero argument returns the other value, so gcd(0, 0) is 0 and getLCM would then divide
        // by zero.
        if( smaller == 0 )
            return larger;

        // Euclid's algorithm. For (4000, 1080) the remainders are 760, 320, 120, 80, 40 and 0,
        // giving 40.
        while((larger %= smaller) != 0) {
            tmp = larger;
            larger = smaller;
            smaller = tmp;
        }
        return smaller;
    }

    /**
     * 最小公倍数
     * @param a
     * @param b
     * @return
     */
    private static int getLCM(int a, int b) {
        // The product is formed in int before the division, so it holds only while a*b fits in an
        // int. For 4000 and 1080: 4,320,000 / 40 = 108000.
        return a*b/(getGCD(a,b));
    }
}
