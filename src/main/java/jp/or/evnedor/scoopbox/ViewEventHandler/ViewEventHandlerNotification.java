/*
 * Callbacks a ViewEventHandler uses to reach its host: the activity itself, permission requests
 * with a result callback, moves to and from sub-views, full-screen and footer toggles, image
 * selection, back taps and scroll events. Here only the declarations exist; ViewEventHandler calls
 * getActivity from inhibitSleepMode.
 */
package jp.or.evnedor.scoopbox.ViewEventHandler;

import androidx.appcompat.app.AppCompatActivity;

import jp.or.evnedor.scoopbox.models.RequestPermissionDefine;

/**
 * 各Activityに対応する画面制御イベントハンドラの通知を受ける画面遷移イベントを処理するためのインタフェースです。
 * 画面遷移前後のイベント処理を集約するためのインタフェースです。
 */
public interface ViewEventHandlerNotification {
    public AppCompatActivity getActivity();
    public void requestPermission(int permissionDefine, RequestPermissionDefine.RequestPermissioCallback callback);
    public void onNotifyBackFromSubViewEvent();
    public boolean onNotifyMoveToSubViewEvent();
    public int getSelectMediaIntentRequestCode();
    public void onNotifyDisplayFull(boolean full, long ms, long delay);
    public void onNotifySelectImage(ViewEventHandler eventHandler);
    public void onNotifyTapBack(ViewEventHandler eventHandler);
    public void onNotifyTapBackToTop(ViewEventHandler eventHandler);
    public void onNotifyScrollEvent();
    public void onNotifySetDisabledFooter(boolean isDisabled);
}
