/*
 * Base class for per-screen handlers that a host drives through lifecycle, layout, key, permission
 * and activity-result callbacks. Nearly every method is empty or returns a fixed default for
 * subclasses to override. showView and hideView act on whatever getView returns, and the base
 * getView returns null, so subclasses must override it before either is called. viewFocused
 * reports adbMobileId to Tracker, and inhibitSleepMode reaches the window through the notification
 * delegate, which must be assigned first.
 */
package jp.or.evnedor.scoopbox.ViewEventHandler;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import jp.or.evnedor.scoopbox.models.RequestPermissionDefine;
import jp.or.evnedor.tracker.Tracker;

//
// ViewEventHandler クラス
//

/**
 * 各MainActivityLayoutに対応する画面制御イベントハンドラの基本クラスです。
 * 画面遷移後のイベント処理を集約するためのクラスです。
 */
public class ViewEventHandler  implements RequestPermissionDefine.RequestPermissioCallback {
    /// 目的：イベントハンドラの実装を容易にするため宣言されたフラグ
    protected boolean _viewDestroyed = false;
    /**
     * Sent to Tracker.trackState on every viewFocused call; it stays empty unless a subclass
     * assigns it.
     */
    protected String adbMobileId = "";
    /// 目的：このイベントハンドラからのコンテキストを集約するインタフェースデリゲート
    public ViewEventHandlerNotification notification;

    /// 目的：viewの表示処理を行う。
    public void showView() {
        // Depends on a subclass override of getView; the base implementation would make this throw
        // a NullPointerException.
        getView().setVisibility(View.VISIBLE);
    }

    /// 目的：viewの非表示処理を行う。
    public void hideView() {
        getView().setVisibility(View.GONE);
    }

    /// 目的：viewの破棄処理を行う。
    public void viewDestroyed() { _viewDestroyed = true; }

    /// 目的 : 画面表示サブクラスごとの viewDidLayoutSubviews()を呼び出す
    public void viewDidLayoutSubviews(int screenWidth, int screenHeight, int headerHeight, int footerHeight, boolean isActivityResult)
    {
    }
    /// 目的：画面表示ごとの activity が Backgroudになったことを契機にイベントを呼び出す
    public void viewUnfocused() {}
    /// 目的：画面表示ごとの activity が Foregroudになったことを契機にイベントを呼び出す
    public void viewFocused() { Tracker.trackState(adbMobileId, null, null); }
    /// 目的：画面表示ごとの onConfigurationChanged()を呼び出す
    public void onConfigurationChanged(Configuration newConfig)
    {
        return;
    }
    /// 目的：画面表示ごとの画面非表示時の処理
    public void backToPrevView() {}
    /// 目的：画面表示ごとの画像選択後に画像を反映する処理
    public void proceedSelectedImage(boolean boolean1, String string) {}
    /// 目的：画面表示ごとの現在のviewのスクロール量の取得
    public int getCurrentScrollPos()
    {
        // Default for screens that do not scroll.
        return 0;
    }
    
    // 各画面上のフル画面表示のViewを取得する
    public View getView()
    {
        return null;
    }
    
    // ネイティブView上にフルスクリーン表示として戻るボタンを表示した際に、Viewのイベント処理をマスクするようなケースシュナリオの場合に指定する
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The base reports true for every key code.
        return true;
    }

    /// 目的：スリープモードを禁止にする
    public void inhibitSleepMode(boolean enable) {
        // Adds or clears FLAG_KEEP_SCREEN_ON on the host activity's window; notification must be
        // non-null and attached to a live activity.
        if (enable)
            notification.getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            notification.getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    public void onActivityResume() {}
    public void onActivityPause() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    
    // requestPermission で権限をユーザーが許可したか確認したときに、これが呼ばれる (何をするかは呼び分けられないので、各画面で実装)
    @Override
    public void resultFromRequestPermission(boolean isGranted) {}
    
    /// ヘッダーのViewが存在するかどうかの実装
    public boolean hasSubView()
    {
        // Default for screens without a header sub-view.
        return false;
    }
}
