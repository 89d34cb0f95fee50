/*
 * Shows the post-result screen: onCreateView inflates the layout and maps a back-key release to
 * onNotifyTapBackToTop with this handler. viewDidLayoutSubviews then sizes the view to the
 * display, loads one of two randomly picked raw animations into the image view through Glide, and
 * wires the top button. The top button calls the same notifier, but with a new
 * WatchViewEventHandler. onCreateView must run first, because getView and viewDidLayoutSubviews
 * both use the baseView it assigns.
 */
package jp.or.evnedor.scoopbox.PostViewResult;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Random;

import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandler;
import jp.or.evnedor.scoopbox.WatchView.WatchViewEventHandler;

public class PostViewResultEventHandler extends ViewEventHandler {
    private View baseView;
    @Override
    public View getView() {return this.baseView;}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.baseView = inflater.inflate(R.layout.post_view_result, container, false);
        this.adbMobileId = "PostViewResult";
        // The view has to be focusable in touch mode to receive key events, so the back-key
        // listener below depends on this.
        this.baseView.setFocusableInTouchMode(true);
        this.baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one press fire once. Returning true consumes the
                // back key. Every other key returns false, so default handling continues.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    notification.onNotifyTapBackToTop(PostViewResultEventHandler.this);
                    return true;
                }

                return false;
            }


        });
        return this.baseView;
    }

    @Override
    public void viewDidLayoutSubviews(int displayWidth, int displayHeight, int headerHeight, int footerHeight, boolean isActivityResult) {

        // The cast assumes the parent gives this view AbsoluteLayout params; any other params type
        // throws ClassCastException here.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this.baseView.getLayoutParams();
        lp.width = displayWidth;
        lp.height = displayHeight;
        this.baseView.setLayoutParams(lp);
        // This runs on every layout pass, so each call picks a new animation and sets the button
        // listener again.
        this.setupGifAnim();
        this.setupButton();
    }

    private void setupGifAnim(){
        ImageView imageView = this.baseView.findViewById(R.id.post_view_result_gif);
        Random rand = new Random();
        // nextInt(2) yields only 0 or 1, so each of the two named resources is picked about half
        // the time. The default branch falls back to domo1.
        int animNum = rand.nextInt(2);
        int res = 0;
        switch (animNum){
            case 0:
                // getIdentifier looks the resource up by name at run time and returns 0 when no
                // resource of that name and type exists.
                res = notification.getActivity().getResources().getIdentifier("domo1", "raw", this.baseView.getContext().getPackageName());
                break;
            case 1:
                res = notification.getActivity().getResources().getIdentifier("domo2", "raw", this.baseView.getContext().getPackageName());
                break;
            default:
                res = notification.getActivity().getResources().getIdentifier("domo1", "raw", this.baseView.getContext().getPackageName());
                break;
        }

        if (null != notification.getActivity().getApplicationContext()) {
            // Glide is given the application context, so the load follows the application's
            // lifecycle rather than the activity's.
            Glide.with(notification.getActivity().getApplicationContext())
                    .load(res)
                    .into(imageView);
        }
    }

    private void setupButton(){
        ImageButton topButton = this.baseView.findViewById(R.id.post_view_result_top_button);
        topButton.setOnClickListener(this.onClickTopButton);
    }

    //////////////////////////////////////////////////////
    // event listeners
    private View.OnClickListener onClickTopButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the back key, which passes this handler, the top button passes a freshly
            // created WatchViewEventHandler.
            WatchViewEventHandler handler = new WatchViewEventHandler();
            notification.onNotifyTapBackToTop(handler);
        }
    };
}
