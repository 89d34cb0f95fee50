/*
 * Settings screen with a two-row list: poster info and quick record mode. A tap on the first row
 * opens the poster info editor, while the second row is left to the switch handled by
 * SettingListAdapter. The header back and close buttons are wired on the first window focus
 * change. The screen reports RESULT_OK by default and RESULT_CANCELED when closed, and it also
 * finishes with RESULT_CANCELED when the editor returns a cancellation. A restored instance is not
 * rebuilt; it reboots into the application's main activity instead.
 */
package jp.or.evnedor.scoopbox.SettingView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.or.evnedor.scoopbox.PostSettingView.PostSettingViewEventHandler;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.services.SettingsManager;


public class SettingViewEventHandler extends AppCompatActivity {

    /**
     * Makes the header wiring run once, on the first focus change rather than in onCreate.
     */
    private boolean viewIsAlreadyCreated = false;
    private boolean isClickEvent = false;//タップイベントの発生時に連打を防止

    private Intent intent;

    private ListView listView;
    private Switch toggleSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            //アクティビティの強制終了時に自ら生成したアクティビティなのかsavedInstanceStateを使って判別
            reboot();
            // Returns before setContentView, so this instance gets no views or listeners.
            return;
        }

        setContentView(R.layout.layout_setting_view);

        listView = (ListView) findViewById(R.id.setting_view_listView);
        setupListItem();

        // Default result: back keeps it, while close and a cancelled editor replace it with
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK);

        listView.setOnItemClickListener(onItemClickListener);

    }

    public void onResume() {
        super.onResume();
        // Re-enables the first row after returning from the editor, since its tap guard is cleared
        // only here.
        isClickEvent = false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!viewIsAlreadyCreated) {
            viewIsAlreadyCreated = true;
            setupHeaderView();
        }
    }


    private void setupHeaderView() {
        View buttonClose = findViewById(R.id.setting_view_close_button);
        View buttonBack = findViewById(R.id.setting_view_back_button);

        buttonBack.setOnClickListener(onClickBackButton);
        buttonClose.setOnClickListener(onClickCloseButton);

        ButtonUtil.expandHitAreaOfButton(this, buttonBack, 20, 20, 60, 20);
        ButtonUtil.expandHitAreaOfButton(this, buttonClose, 60, 20, 20, 20);
    }

    private void setupListItem(){

        ArrayList<SettingViewListItem> SettingViewListItemData = new ArrayList<SettingViewListItem>();

        // One instance is filled for row 0 and a fresh one is created for row 1; reusing it for
        // row 1 would make both list entries the same object.
        SettingViewListItem lstItem =  new SettingViewListItem();

        // Indexes 0 and 1 become list positions 0 and 1, which are the positions onItemClick
        // switches on.
        for(int i = 0; i < 2; i++) {
            switch(i) {
                case 0: //投稿者情報
                    lstItem.setTitle("投稿者情報");
                    lstItem.setSubTitle("投稿者情報をあらかじめ保存したり、「投稿する」画面で保存した投稿者情報の変更・消去ができます。");
                    lstItem.setIcon(R.drawable.list_arrow);
                    lstItem.setDisplay(true);
                    lstItem.setShowSwitch(false);
                    SettingViewListItemData.add(lstItem);
                    break;
                case 1: //クイック撮影モード
                    lstItem =  new SettingViewListItem();
                    lstItem.setTitle("クイック撮影モード");
                    lstItem.setSubTitle("アプリ開始時に撮影モードで起動します。クイック撮影モードを変更した場合はアプリを完全に終了し、再度、起動してください。");
                    lstItem.setIcon(R.drawable.mmcheckbox_check_f);
                    lstItem.setDisplay(false);
                    lstItem.setShowSwitch(true);

                    // The switch starts from the stored quick record mode, and that same value is
                    // written back.
                    if(SettingsManager.shared().isQuickRecordMode()) {
                        SettingsManager.shared().setQuickRecordMode(true);
                        lstItem.setSwitch(true);
                    } else {
                        SettingsManager.shared().setQuickRecordMode(false);
                        lstItem.setSwitch(false);
                    }

                    SettingViewListItemData.add(lstItem);
                    break;
            }
        }

        SettingListAdapter adapter = new SettingListAdapter(SettingViewEventHandler.this, R.layout.setting_view_cell, SettingViewListItemData);
        listView.setAdapter(adapter);
    }

    /*
    リスト内のセルがタップされたときの処理
    */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            ListView listView = (ListView)adapter;
            SettingViewListItem item = (SettingViewListItem)listView.getItemAtPosition(position);

            toggleSwitch = (Switch)v.findViewById(R.id.setting_view_switch);

            switch(position) {
                case 0: // 投稿者情報
                    // Ignores repeated taps until onResume clears the flag, so a quick double tap
                    // opens a single editor.
                    if (isClickEvent) return;
                    isClickEvent = true;

                    onTapInfoEditButton();
                    break;

                case 1: // クイック撮影モード

                    // No action here: the switch in this row changes the setting through the
                    // adapter's own listeners.
                    break;

                default:

                    break;
            }
        }
    };

    // 戻るボタンのタップ
    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
            // アニメーションなし
            overridePendingTransition(0, 0);
        }
    };

    // 閉じるボタンのタップ
    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {
        public void onClick(View v) {
            // 終了
            setResult(Activity.RESULT_CANCELED);
            // Finishes with RESULT_CANCELED, overriding the RESULT_OK set in onCreate, and slides
            // the screen out upward.
            finish();

            overridePendingTransition(R.anim.stay_animation, R.anim.slide_out_toup_animation);

        }
    };

    // 投稿者情報の編集画面を表示
    private void onTapInfoEditButton() {
        intent = new Intent(getApplicationContext(), PostSettingViewEventHandler.class);
        // Request code 0 is not checked in onActivityResult; only the result code decides what
        // happens.
        startActivityForResult(intent,0);

        overridePendingTransition(0 ,0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // RESULT_CANCELED from the editor finishes this screen with the same result, passing the
        // cancellation one level further up. RESULT_OK keeps this screen open, and other codes are
        // ignored.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                // キャンセル時
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case Activity.RESULT_OK:
                // OK時
                break;
        }
    }

    private void reboot() {
        ReBooter reBooter = new ReBooter();
        // Hands this activity and the main activity held by ScoopBoxApplication to ReBooter.
        reBooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }
}
