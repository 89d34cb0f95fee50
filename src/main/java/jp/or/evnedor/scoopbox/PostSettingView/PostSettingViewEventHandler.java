/*
 * An activity where the user edits the name, mail address and phone number attached to posts. On
 * create, it reads the stored PostSettings from the shared SettingsManager into three text fields.
 * Save validates and strips the input, writes it back through SettingsManager and confirms with a
 * dialog. Clear asks for confirmation, stores a fresh PostSettings and shows its values in the
 * fields. If the activity is recreated from saved state, it restarts into the main activity
 * instead of building this screen.
 */
package jp.or.evnedor.scoopbox.PostSettingView;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.co.calrotec.framework.stringutil.StringUtil;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.models.PostSettings;
import jp.or.evnedor.scoopbox.services.SettingsManager;

public class PostSettingViewEventHandler extends AppCompatActivity {
    private EditText nameText;
    private EditText mailAddressText;
    private EditText phoneNumberText;
    private boolean viewIsAlreadyCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation it returns before setContentView, so no fields or listeners are bound in
        // that instance.
        if(savedInstanceState != null){
            // 状態が復元された場合は再起動する
            reboot();
            return;
        }

        setContentView(R.layout.layout_post_setting_view);

        nameText = (EditText)findViewById(R.id.post_setting_view_name);
        mailAddressText = (EditText)findViewById(R.id.post_setting_view_mail_address);
        phoneNumberText = (EditText)findViewById(R.id.post_setting_view_phone_number);

        ImageView postLineIMageView = (ImageView)findViewById(R.id.post_setting_view_line);

        ImageButton saveButton = (ImageButton)findViewById(R.id.post_setting_view_save_button);
        ImageButton deleteButton = (ImageButton)findViewById(R.id.post_setting_view_delete_button);

        saveButton.setOnClickListener(this.onTapSave);
        deleteButton.setOnClickListener(this.onTapClear);

        // RESULT_OK is set up front so that leaving by the back button reports OK; only the close
        // button replaces it with RESULT_CANCELED.
        setResult(RESULT_OK);

        // This must run after the three fields are looked up, because it writes into them.
        setupSettings();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus can change many times, for example when the dialogs here open and close, so
        // the flag makes the header wiring and hit-area expansion run only once.
        if(!this.viewIsAlreadyCreated){
            this.viewIsAlreadyCreated = true;
            this.setupHeaderView();
        }
    }

    // 保存ボタンのイベントハンドラ
    View.OnClickListener onTapSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("save", "保存ボタンタップ");

            // パラメータの合否チェック
            if(!checkParametor()){
                return;
            }

            // The current settings object is fetched, its three fields are overwritten with the
            // field text, and it is handed back to setPostSettings. The text was already stripped
            // by checkParametor.
            PostSettings postSettings = SettingsManager.shared().getPostSettings();

            postSettings.name = nameText.getText().toString();
            postSettings.mailAddress = mailAddressText.getText().toString();
            postSettings.phoneNumber = phoneNumberText.getText().toString();

            Log.d("name", "name: " + nameText.getText().toString());

            SettingsManager.shared().setPostSettings(postSettings);
            displayAlert("保存が完了しました。");
        }
    };

    // 消去ボタンのイベントハンドラ
    View.OnClickListener onTapClear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("delete", "消去ボタンタップ");

            // 消去の確認
            displayAlertForClear(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new PostSettings is stored and its default field values are copied into
                    // the text fields, so the screen matches what was saved.
                    PostSettings postSettings = new PostSettings();

                    SettingsManager.shared().setPostSettings(postSettings);

                    nameText.setText(postSettings.name);
                    mailAddressText.setText(postSettings.mailAddress);
                    phoneNumberText.setText(postSettings.phoneNumber);

                    PostSettingViewEventHandler.this.displayAlert("消去が完了しました。");
                }
            }, null, null);
        }
    };

    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();

            // Passing 0, 0 suppresses the exit animation; the result stays RESULT_OK from
            // onCreate.
            PostSettingViewEventHandler.this.overridePendingTransition(0, 0);
        };
    };

    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(RESULT_CANCELED);

            finish();

            // The close button overrides the result, then slides the screen out upward while the
            // screen underneath stays in place.
            overridePendingTransition(R.anim.stay_animation, R.anim.slide_out_toup_animation);
        }
    };

    private void setupHeaderView(){
        View closeButton = findViewById(R.id.post_setting_view_close_button);
        View backButton = findViewById(R.id.post_setting_view_back_button);

        backButton.setOnClickListener(this.onClickBackButton);
        closeButton.setOnClickListener(this.onClickCloseButton);

        ButtonUtil.expandHitAreaOfButton(this, backButton, 20, 20, 60, 20);
        ButtonUtil.expandHitAreaOfButton(this, closeButton, 60, 20, 20, 20);
    }

    // 設定情報を設定
    private void setupSettings(){
        PostSettings postSettings = SettingsManager.shared().getPostSettings();

        nameText.setText(postSettings.name);
        mailAddressText.setText(postSettings.mailAddress);
        phoneNumberText.setText(postSettings.phoneNumber);
    }

    // 確認ダイアログ
    private void displayAlertForClear(DialogInterface.OnClickListener yesListener,
                                      DialogInterface.OnClickListener noListener, DialogInterface.OnCancelListener cancelListener){
        new AlertDialog.Builder(this).
                setTitle("NHKスクープBOX").
                setMessage("登録内容を消去しますか？").
                setPositiveButton("OK", yesListener).
                setNegativeButton("キャンセル", noListener).
                setOnCancelListener(cancelListener).
                show();
    }

    // メッセージダイアログ
    private void displayAlert(String message){
        new AlertDialog.Builder(this).
                setTitle("NHKスクープBOX").
                setMessage(message).
                setPositiveButton("OK", null).
                show();
    }

    /**
     * Fields are checked in order: name, then mail, then phone; the first failure shows a dialog
     * and returns false. Name and mail are stripped and written back into their fields before the
     * length checks, so "  " becomes empty and triggers the "not entered" alert. The phone number
     * is checked unstripped.
     */
    private boolean checkParametor(){
        // ストリップ
        this.nameText.setText(StringUtil.strip(this.nameText.getText().toString()));
        if(this.nameText.length() == 0){
            displayAlert("お名前が入力されていません。");
            return false;
        }

        // ストリップ
        this.mailAddressText.setText(StringUtil.strip(this.mailAddressText.getText().toString()));
        if(this.mailAddressText.length() == 0){
            displayAlert("メールアドレスが入力されていません。");
            return false;
        }

        // The format check runs only on a non-empty, already stripped address.
        if(!StringUtil.isValidEmailAddress(this.mailAddressText.getText().toString())){
            displayAlert("メールアドレスの設定が正しくありません。");
            return false;
        }

        if(this.phoneNumberText.length() == 0){
            displayAlert("電話番号が入力されていません。");
            return false;
        }

        if(!StringUtil.isValidPhoneNumber(this.phoneNumberText.getText().toString())){
            displayAlert("電話番号の設定が正しくありません。");
            return false;
        }

        return true;
    }

    // 再起動する
    private void reboot(){
        // Restarts the app with the main activity from the application singleton as the target.
        new ReBooter().reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }
}
