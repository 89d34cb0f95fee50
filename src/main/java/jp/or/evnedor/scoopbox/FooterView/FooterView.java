/*
 * Builds a bottom bar of four tap targets plus a hidden overlay, forwards taps to an optional
 * callback, and sizes and places the buttons for the current screen. onCreateView must run first,
 * because every other method reads baseView. setActivity must come before adjustLayout, which
 * needs the activity to turn dp into pixels. adjustLayout also needs the view to sit in an
 * AbsoluteLayout, since it casts its layout params to that type. setDisableFooter raises or drops
 * the overlay so the buttons below it stop or resume taking taps.
 */
package jp.or.evnedor.scoopbox.FooterView;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.appcompat.app.AppCompatActivity;

import jp.or.evnedor.scoopbox.R;

public class FooterView {
    /**
     * Gap between buttons, measured on a 320-wide design screen and scaled to the real width in
     * adjustLayout.
     */
    static final int baseButtonOffset = 35;
    private View baseView;
    private AppCompatActivity activity;

    public View cameraButton;
    public View postButton;
    public View menuButton;
    public View watchButton;

    public View barrierView;

    /**
     * Each listener reads this field at tap time, so it may be set or swapped after onViewCreated;
     * while it is null, taps do nothing.
     */
    public FooterViewCallback callback = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With attachToRoot false the caller must add the view itself, and the layout params come
        // from the container, so the container has to be an AbsoluteLayout for adjustLayout's cast
        // to work.
        baseView = inflater.inflate(R.layout.footer_view, container, false);
        return baseView;
    }

    public View getView()
    {
        return baseView;
    }

    public void setActivity(AppCompatActivity activ)
    {
        activity = activ;
    }

    public void showView(boolean isShow)
    {
        if(isShow)
        {
            baseView.setVisibility(View.VISIBLE);
        }
        else
        {
            baseView.setVisibility(View.GONE);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Looks the buttons up in baseView, so onCreateView must have run first.
        watchButton = baseView.findViewById(R.id.footer_view_watch_button);
        cameraButton = baseView.findViewById(R.id.footer_view_camera_button);
        postButton = baseView.findViewById(R.id.footer_view_post_button);
        menuButton = baseView.findViewById(R.id.footer_view_menu_button);

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                {
                    callback.onTapWatchInFooterView();
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                {
                    callback.onTapCameraInFooterView();
                }
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                {
                    callback.onTapPostInFooterView();
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                {
                    callback.onTapMenuInFooterView();
                }
            }
        });

        // The overlay starts disabled and gone, so the buttons are usable until
        // setDisableFooter(true) is called.
        barrierView = baseView.findViewById(R.id.footer_view_barrier);
        barrierView.setEnabled(false);
        barrierView.setVisibility(View.GONE);
        // The empty listener makes the overlay clickable, so it takes taps that would otherwise
        // reach the buttons under it.
        barrierView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //何もしない:クリックを受け付けない
            }
        });
    }


    public void adjustLayout(int screenWidth, int screenHeight)
    {
        AbsoluteLayout abv = baseView.findViewById(R.id.footer_view_root);
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams)baseView.getLayoutParams();
        lParams.width = screenWidth;
        lParams.height = getHeightFromLayoutParam();
        baseView.setLayoutParams(lParams);

        // Example for screenWidth 640: the gap is 35*640/320 = 70 and the center is 320; camera
        // and post sit 35 px on either side of the center, and watch and menu sit 70 px further
        // out.
        int buttonOffset = baseButtonOffset * screenWidth / 320;
        int centerPoint = screenWidth / 2;

        //camera
        View cButton = baseView.findViewById(R.id.footer_view_camera_button);
        AbsoluteLayout.LayoutParams cameraLParams = (AbsoluteLayout.LayoutParams)cButton.getLayoutParams();
        cameraLParams.height = lParams.height;
        // Scales the width already stored in the params, so this assumes they still hold the
        // 320-wide design width; calling adjustLayout again scales the width a second time.
        cameraLParams.width = (cameraLParams.width * screenWidth / 320);
        // Right-aligns camera to the left of the center gap; watch is then placed leftward from
        // camera's x.
        cameraLParams.x = (centerPoint - buttonOffset / 2 - cameraLParams.width);
        cButton.setLayoutParams(cameraLParams);
        // watch
        View wButton = baseView.findViewById(R.id.footer_view_watch_button);
        AbsoluteLayout.LayoutParams watchLParams = (AbsoluteLayout.LayoutParams)wButton.getLayoutParams();
        watchLParams.height = lParams.height;
        watchLParams.width = (watchLParams.width * screenWidth / 320);
        watchLParams.x = (cameraLParams.x - buttonOffset - watchLParams.width);
        wButton.setLayoutParams(watchLParams);


        // post
        View pButton = baseView.findViewById(R.id.footer_view_post_button);
        AbsoluteLayout.LayoutParams postLParams = (AbsoluteLayout.LayoutParams)pButton.getLayoutParams();
        postLParams.height = lParams.height;
        postLParams.width = (postLParams.width * screenWidth / 320);
        // Post starts just right of the center gap; menu is then placed rightward from post's
        // right edge.
        postLParams.x = (centerPoint + buttonOffset / 2);
        pButton.setLayoutParams(postLParams);

        // menu
        View mButton = baseView.findViewById(R.id.footer_view_menu_button);
        AbsoluteLayout.LayoutParams menuLParams = (AbsoluteLayout.LayoutParams)mButton.getLayoutParams();
        menuLParams.height = lParams.height;
        menuLParams.width = (menuLParams.width * screenWidth / 320);
        menuLParams.x = (postLParams.x + postLParams.width + buttonOffset);
        mButton.setLayoutParams(menuLParams);
    }

    public int getHeightFromLayoutParam()
    {
    /*
    コード設定上の高さ50を
    スクリーンdpiに従いピクセル単位にして返す。
    表示上は各デバイスごとに同じぐらいの物理的な大きさになる。
     */
        Resources r = activity.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // At density 2.0 the 50 dp height becomes 100 px; at 1.5 it becomes 75, and the int cast
        // drops any fraction.
        float px = 50 * (dm.density);
        return (int)px;
    }

    /**
     * The implementer receives one call per button, with no argument.
     */
    public interface FooterViewCallback
    {
        void onTapWatchInFooterView();
        void onTapCameraInFooterView();
        void onTapPostInFooterView();
        void onTapMenuInFooterView();
    }

    /**
     * Passing true shows and enables the overlay so it swallows all footer taps; passing false
     * hides it again.
     */
    public void setDisableFooter(boolean isDisable){
        barrierView = baseView.findViewById(R.id.footer_view_barrier);
        if(isDisable){
            barrierView.setEnabled(true);
            barrierView.setVisibility(View.VISIBLE);
        }else{
            barrierView.setEnabled(false);
            barrierView.setVisibility(View.GONE);
        }
    }
}
