/*
 * Shows the notices returned by InformationManager as text views built at runtime inside the
 * LinearLayout of the information_view layout. onCreate only sets the layout and a default
 * RESULT_OK. The header listeners and the notice list are built on the first onWindowFocusChanged
 * call, once only. The back button finishes with RESULT_OK still set. The close button, and a
 * RESULT_CANCELED from a child screen, finish with RESULT_CANCELED, so a caller that treats that
 * result the same way closes too.
 */
package jp.or.evnedor.scoopbox.InformationActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.models.Information;
import jp.or.evnedor.scoopbox.services.InformationManager;

public class InformationActivity extends AppCompatActivity {

    /**
     * Set on the first focus change; without it, each time the window regains focus the whole list
     * would be appended again.
     */
    private boolean viewIsAlreadyCreated = false;

    // 「戻る」ボタン
    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        // Leaves the RESULT_OK set in onCreate, so only this screen closes; the zero animation ids
        // finish with no transition.
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(
                    0,
                    0);
        }
    };

    // 「閉じる」ボタン
    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {
        // Marking the result as cancelled lets the starting screen close as well, as
        // onActivityResult here does for its own children.
        @Override
        public void onClick(View view) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(
                    R.anim.stay_animation,
                    R.anim.slide_out_toup_animation);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 再起動時
        if (savedInstanceState != null) {
            // On a restored instance the layout is never set, and the activity is handed to
            // ReBooter together with the main activity held by ScoopBoxApplication.
            reboot();
            return;
        }

        setContentView(R.layout.information_view);

        // Default result, overwritten only by the close button or a cancelled child.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!viewIsAlreadyCreated) {
            viewIsAlreadyCreated = true;

            // ヘッダの生成
            setupHeaderView();

            // お知らせ内容の表示
            createInfoView();
        }
    }

    private void setupHeaderView() {
        View closeButton = findViewById(R.id.information_view_close_button);
        View backButton = findViewById(R.id.information_view_back_button);

        backButton.setOnClickListener(onClickBackButton);
        closeButton.setOnClickListener(onClickCloseButton);

        // The back and close buttons get mirrored values (20,20,60,20 and 60,20,20,20); what each
        // position means is defined by ButtonUtil.
        ButtonUtil.expandHitAreaOfButton(this,
                backButton,
                20,
                20,
                60,
                20);
        ButtonUtil.expandHitAreaOfButton(this,
                closeButton,
                60,
                20,
                20,
                20);
    }

    private void createInfoView() {
        /***** 表示必要なViewの取得 *****/
        LinearLayout informationViewLinearLayout = findViewById(R.id.information_view_linear_layout);

        // A null result is handled like an empty list and shows the single no-notice text.
        ArrayList<Information> informationList = InformationManager.shared().getInformation(false);

        /***** お知らせが1件は存在する場合は、お知らせ内容を表示する *****/
        if (informationList != null && informationList.size() != 0) {
            // Each notice adds its contents plus two newlines, then its publication day
            // right-aligned plus one newline; a divider follows every item except the last, so
            // three notices give two dividers, after indices 0 and 1.
            for (int i = 0; i < informationList.size(); i++) {
                /***** お知らせ内容 *****/
                TextView tvInfo = new TextView(this);

                // お知らせ内容のセット
                tvInfo.setText(informationList.get(i).contents + "\n\n");

                // フォントサイズ
                tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                /***** 日時 *****/
                TextView tvDate = new TextView(this);

                // 日時のセット
                tvDate.setText(informationList.get(i).publicationDay + "\n");

                // フォントサイズ
                tvDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                // LayoutParamsの設定
                LinearLayout.LayoutParams lpTvDate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpTvDate.gravity = Gravity.RIGHT;

                tvDate.setLayoutParams(lpTvDate);

                /***** 要素追加 *****/
                informationViewLinearLayout.addView(tvInfo);
                informationViewLinearLayout.addView(tvDate);

                // 2件以上の場合には、お知らせの間に線を追加する
                // (見た目的にお知らせごとに線が1つずつある感じ)
                if (i + 1 != informationList.size()) {
                    View divider = new View(this);

                    // The height of 4 and the margins of 40 top and 80 bottom are raw pixels,
                    // unlike the 16 dip text sizes.
                    LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
                    divParams.setMargins(0, 40, 0, 80);
                    divider.setLayoutParams(divParams);
                    divider.setBackgroundColor(Color.LTGRAY);

                    informationViewLinearLayout.addView(divider);
                }
            }

            // お知らせ1件も存在していない場合は、"お知らせはありません"と表示する
        } else {
            /***** お知らせ内容 *****/
            TextView tvInfo = new TextView(this);

            // お知らせ内容のセット
            tvInfo.setText("お知らせはありません");

            // フォントサイズ
            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            /***** 要素追加 *****/
            informationViewLinearLayout.addView(tvInfo);
        }

        // お知らせ内容の表示
        informationViewLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only RESULT_CANCELED is passed on; any other result leaves this screen open with its current
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 遷移先の画面が閉じられた場合は、この画面も閉じる
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
    }

    private void reboot() {
        // 再起動
        ReBooter reBooter = new ReBooter();
        reBooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }
}
