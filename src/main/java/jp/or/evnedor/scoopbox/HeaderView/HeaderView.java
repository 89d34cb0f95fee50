/*
 * Builds the top bar with a post button, a back button and a logo, forwards button taps to an
 * optional callback, and lays the parts out for the screen size, with a separate layout for
 * tablets. setActivity must run before onViewCreated, which passes the activity on, and before
 * adjustLayout, which reads resources. adjustLayout must run before updateLogoLayoutParams,
 * because it sets logoView and the logo x that that method restores. The root view takes taps
 * itself so views behind the bar don't get them.
 */
package jp.or.evnedor.scoopbox.HeaderView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.or.evnedor.scoopbox.R;

public class HeaderView {
    private View baseView;
    private AppCompatActivity activity;

    /**
     * Static, so it is shared by every HeaderView and rewritten by each adjustLayout call.
     */
    static int baseRightButtonOffset;
    static final int baseLeftButtonOffset = 8;
    static final int baseTopButtonOffset = 10;
    private View logoView;
    /**
     * The logo x that adjustLayout computes, kept so updateLogoLayoutParams(…, false) can put the
     * logo back there.
     */
    private int logoX = 0;

    public View postButton;

    public HeaderViewCallback callback = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.header_view, container, false);
        return baseView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        postButton = baseView.findViewById(R.id.header_view_post_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTapPostInHeaderView();
                }
            }
        });

        View backButton = baseView.findViewById(R.id.header_view_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTapBackInHeaderView();
                }
            }
        });
        // Needs the activity already set through setActivity.
        ButtonUtil.expandHitAreaOfButton(activity, backButton, 50, 50, 50, 50);

        baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //hackする。表示されると後ろのviewに触りにいけないように
            }
        });
    }

    public void setActivity(AppCompatActivity activ) {
        activity = activ;
    }

    public View getView() {
        return baseView;
    }

    public void showView(boolean isShow) {
        if (isShow) {
            baseView.setVisibility(View.VISIBLE);
        } else {
            baseView.setVisibility(View.GONE);
        }
    }

    public void showBackButton(boolean isShow) {
        View backButton = baseView.findViewById(R.id.header_view_back_button);
        if (isShow) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the rest of the bar does not shift.
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    public void adjustLayout(int screenWidth, int screenHeight) {
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) baseView.getLayoutParams();
        lParams.width = screenWidth;
        lParams.height = getHeightFromLayoutParam();
        baseView.setLayoutParams(lParams);

        // Scales with integer math on the product: width 480 gives 8*480/320 = 12.
        int leftOffset = baseLeftButtonOffset * screenWidth / 320;
        // Truncates the ratio before multiplying: width 640 gives 2*8 = 16, but 480 gives a ratio
        // of 1.5, cut to 1, so the offset is 8.
        baseRightButtonOffset = (int)((float)screenWidth / 320) * 8;

        // post
        ImageButton pButton = baseView.findViewById(R.id.header_view_post_button);
        Bitmap postBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_upload);
        AbsoluteLayout.LayoutParams postLParams = (AbsoluteLayout.LayoutParams) pButton.getLayoutParams();
        postLParams.height = lParams.height;
        // The post button's width is the bitmap's pixel width, which is not scaled by screen
        // width.
        postLParams.width = postBitmap.getWidth();
        postLParams.x = (screenWidth - postBitmap.getWidth() - baseRightButtonOffset);
        pButton.setLayoutParams(postLParams);

        // logo
        logoView = baseView.findViewById(R.id.header_view_logoView);
        AbsoluteLayout.LayoutParams logoLParams = (AbsoluteLayout.LayoutParams) logoView.getLayoutParams();
        if(isTablet(activity.getApplicationContext())){
            // On tablets the logo is 8 px shorter than the post bitmap and centered in the bar;
            // for example a bar 100 high and a bitmap 60 high give a height of 52 and y = 24.
            logoLParams.height = postBitmap.getHeight() - 8;
            logoLParams.width = (logoLParams.width * screenWidth / 320);
            // Centers the logo between the right offset and the post button; for example width
            // 640, bitmap 100 and offset 16 give post x = 524, logo width 200 and x = 170, so the
            // logo's center is at 270, the midpoint of 16 and 524.
            logoLParams.x = (postLParams.x - baseRightButtonOffset) / 2 - logoLParams.width / 2 + baseRightButtonOffset;
            logoLParams.y = (lParams.height - logoLParams.height)/ 2;
        }else{
            logoLParams.height = lParams.height;
            logoLParams.width = (logoLParams.width * screenWidth / 320);
            logoLParams.x = (postLParams.x - baseRightButtonOffset) / 2 - logoLParams.width / 2 + baseRightButtonOffset;
        }
        logoView.setLayoutParams(logoLParams);
        logoX = logoLParams.x;

        //Backボタン
        View backButton = baseView.findViewById(R.id.header_view_back_button);
        AbsoluteLayout.LayoutParams backLParams = (AbsoluteLayout.LayoutParams) backButton.getLayoutParams();
        if(isTablet(activity.getApplicationContext())){
            backLParams.height = postBitmap.getHeight() - 8;
            backLParams.width = (backLParams.width * screenWidth / 320);
            backLParams.x = leftOffset;
            backLParams.y = (lParams.height - backLParams.height)/ 2;
        }else{
            backLParams.height = lParams.height;
            backLParams.width = (backLParams.width * screenWidth / 320);
            backLParams.x = leftOffset;
        }
        backButton.setLayoutParams(backLParams);
    }


    public interface HeaderViewCallback {
        void onTapPostInHeaderView();

        void onTapBackInHeaderView();
    }

    public int getHeightFromLayoutParam() {
    /*
    コード設定上の高さ50を
    スクリーンdpiに従いピクセル単位にして返す。
    表示上は各デバイスごとに同じぐらいの物理的な大きさになる。
     */
        Resources r = activity.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        float px = 50 * (dm.density);
        return (int) px;
    }

    //== tabletの場合の処理を分ける ==
    public static boolean isTablet(Context context) {
        int PHONE_SMALLEST_SW = 600;
        return (context.getResources().getConfiguration().smallestScreenWidthDp >= PHONE_SMALLEST_SW);
    }

    public void updateLogoLayoutParams(int screenWidth, boolean isTrim){
        AbsoluteLayout.LayoutParams logoLParams = (AbsoluteLayout.LayoutParams) logoView.getLayoutParams();
        if(isTrim) {
            // Centers the logo on the whole screen; for example width 640 and logo width 200 give
            // x = 220.
            logoLParams.x =  screenWidth / 2 - logoLParams.width / 2 ;
        }else{
            logoLParams.x = logoX;
        }
        logoView.setLayoutParams(logoLParams);
    }
}
