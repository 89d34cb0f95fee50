package jp.or.evnedor.scoopbox.PostViewDetail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandler;

/**
 * The in-app post form.
 */
public class PostViewDetailEventHandler extends ViewEventHandler {
    private View baseView;

    @Override
    public View getView() {
        return baseView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adbMobileId = "PostViewDetail";
        baseView = inflater.inflate(R.layout.post_view_detail, container, false);
        return baseView;
    }

    @Override
    public void viewDidLayoutSubviews(int priorWidth, int priorHeight, int headerHeight, int footerHeight, boolean footerTransparency) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) baseView.getLayoutParams();
        params.y = headerHeight;
        params.width = priorWidth;
        params.height = priorHeight - (headerHeight + footerHeight);
        baseView.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
