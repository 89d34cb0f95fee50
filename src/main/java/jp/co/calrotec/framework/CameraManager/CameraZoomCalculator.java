/*
 * Precomputes a ladder of zoom ratios in hundredths, spaced geometrically from 1x to the camera's
 * maximum digital zoom. It turns a 1-based level into a crop rectangle centred on the sensor's
 * active array.
 */
package jp.co.calrotec.framework.CameraManager;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

public class CameraZoomCalculator {

    // ズームレベルごとの倍率（100 = 等倍）
    private List<Integer> zoomRatios = null;

    CameraCharacteristics characteristics;
    boolean hasZoom = false;
    public CameraZoomCalculator(CameraCharacteristics chars) {

        characteristics = chars;

        float maxZoom = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).floatValue();

        zoomRatios = new ArrayList<>();
        zoomRatios.add(100);

        // 1 倍から最大倍率までを等比で分割する
        double exp = (0.00000000001) + maxZoom;
        double positionCount = 5.0;
        double numeratorV = Math.log(exp) * positionCount;
        double demominatorV = Math.log(2.0);
        int posNum = (int)(numeratorV / demominatorV);
        double interpolation = 1.0;
        double x = 1.0/ posNum;
        double baseGain = Math.pow(maxZoom, x);
        for (int i = 0; i < posNum-1; ++i) {
            interpolation *= baseGain;
            zoomRatios.add( (int)(interpolation * 100) );
        }

        zoomRatios.add( (int)(maxZoom * 100) );
    }

    /**
     * Returns null for a level below 1 or beyond the ladder. Example: a 4000x3000 array at ratio
     * 200 gives half sizes of 1000 and 750, so the rect is 1000,750,3000,2250.
     */
    public Rect zoomLevelToRegin(int level) {
        if (zoomRatios == null) {
            return null;
        }
        if ((level - 1) < 0){
            return null;
        }
        if ((level - 1) >= zoomRatios.size()) {
            return null;
        }
        float zm = zoomRatios.get(level - 1)/100.0f;

        Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int cX = activeArray.width() / 2;
        int cY = activeArray.height() / 2;

        int minX = (int)(activeArray.width() / (2.0 * zm));
        int minY = (int)(activeArray.height() / (2.0 * zm));

        int left = cX-minX;
        int top = cY-minY;
        int right = cX+minX;
        int bottom = cY+minY;

        return new Rect( left, top,right,bottom);
    }

}
