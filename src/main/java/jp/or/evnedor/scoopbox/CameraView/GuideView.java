/*
 * Drives a level gauge from the accelerometer: one mark slides sideways in its base from event
 * value 1 and another slides up and down from value 2. CreateGuide measures the bases and marks
 * and then starts listening. The pause and resume hooks unregister and re-register the listener,
 * with accel used as the registered flag. Each reading is clamped to plus or minus maxSensorValue
 * and scaled so that the limit brings a mark's edge to its base's edge.
 */
package jp.or.evnedor.scoopbox.CameraView;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import jp.co.calrotec.framework.layoututil.AbsoluteLayoutUtil;
import jp.co.calrotec.framework.rect.IRect;

public class GuideView implements SensorEventListener {
    /**
     * Set to 10 on each start, about one standard gravity in m/s².
     */
    float maxSensorValue; // センサー値の上限
    private float horizonViewWidth;  // マークの移動幅
    private float verticalViewHeight;
    private float horizonCenterX;
    private float verticalCenterY;
    private View horizonMarkView;
    private View verticalMarkView;

    private SensorManager sensorManager;
    private Sensor accel = null;

    public void CreateGuide(Activity activity,
                            View horizonBaseView, View horizonMarkView, View verticalBaseView, View verticalMarkView) {
        // 器の中心位置とマークの移動幅を計算
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        IRect baseRect = AbsoluteLayoutUtil.getRect(horizonBaseView);
        IRect markRect = AbsoluteLayoutUtil.getRect(horizonMarkView);

        // Half the free space is how far a mark's center may move each way, e.g. a 300 px base
        // with a 40 px mark gives 130 px.
        horizonViewWidth = (baseRect.width - markRect.width) / 2.0f;
        // The division is integer before the float conversion, so an odd width loses half a pixel.
        horizonCenterX = baseRect.width / 2;

        baseRect = AbsoluteLayoutUtil.getRect(verticalBaseView);
        markRect = AbsoluteLayoutUtil.getRect(verticalMarkView);
        verticalViewHeight = (baseRect.height - markRect.height) / 2.0f;
        verticalCenterY = baseRect.height / 2;

        this.horizonMarkView =horizonMarkView;
        this.verticalMarkView = verticalMarkView;

        startSensor();
    }

    // センサーのリスナーを開始する
    public void startSensor() {
        // A second registration is skipped while the listener is active.
        if (accel != null) return;

        accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        maxSensorValue = 10;
        sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_UI);
    }

    // アプリが起動状態になった際に呼ばれる
    public void onNotifyResume() {
        startSensor();
    }
    // アプリが停止状態になった際に呼ばれる
    public void onNotifyPause() {
        // センサーのListenerの登録を解除する。
        if (accel != null) {
            sensorManager.unregisterListener(this);
            // Clearing accel lets the next startSensor register again.
            accel = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // センサーが変化した際に呼ばれる
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            proceedMotionData(event);
        }
    }

    private void proceedMotionData(SensorEvent event) {
        float x = event.values[1];
        float y = event.values[2];

        if (x > maxSensorValue) x = maxSensorValue;
        if (x < -maxSensorValue) x = -maxSensorValue;
        if (y > maxSensorValue) y = maxSensorValue;
        if (y < -maxSensorValue) y = -maxSensorValue;

        // With limit 10 and 130 px of travel, a value of 5 puts the center 65 px right of the base
        // center. The vertical value is negated, so a positive reading moves that mark up.
        float horizonPos = horizonViewWidth * (x / maxSensorValue);
        setHCenter(horizonMarkView, horizonCenterX + horizonPos);

        float verticalPos = verticalViewHeight * ((-y) / maxSensorValue);
        setVCenter(verticalMarkView, verticalCenterY + verticalPos);
    }

    private void setHCenter(View view, float hCenter) {
        IRect rect = AbsoluteLayoutUtil.getRect(view);
        // The left edge is the center minus half the width, e.g. center 215 and width 40 give 195.
        rect.x = (int)(hCenter - rect.width / 2);
        AbsoluteLayoutUtil.setRect(view, rect);
    }

    private void setVCenter(View view, float vCenter) {
        IRect rect = AbsoluteLayoutUtil.getRect(view);
        rect.y = (int)(vCenter - rect.height / 2);
        AbsoluteLayoutUtil.setRect(view, rect);
    }
}
