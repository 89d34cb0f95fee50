package jp.or.evnedor.scoopbox.PostViewDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import jp.or.evnedor.scoopbox.PostForm.PostForm;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ViewEventHandler.ViewEventHandler;
import jp.or.evnedor.scoopbox.models.PostMediaData;
import jp.or.evnedor.scoopbox.models.RequestPermissionDefine;
import jp.or.evnedor.scoopbox.services.CapturedPostMediaDataManager;
import jp.or.evnedor.scoopbox.services.CurrentPostSettingsManager;

/**
 * The in-app post view: the post form on the main screen, filled with the camera's capture. After
 * the last file is sent it moves on to the post result view.
 */
public class PostViewDetailEventHandler extends ViewEventHandler implements PostForm.Host {
    private View baseView;
    private PostForm form;

    @Override
    public View getView() {
        return baseView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adbMobileId = "PostViewDetail";
        baseView = inflater.inflate(R.layout.post_view_detail, container, false);
        form = new PostForm(notification.getActivity(), baseView, CurrentPostSettingsManager.shared(), this);
        // Leaving the form is done with the footer here, so the share screen's cancel is not shown.
        baseView.findViewById(R.id.share_post_detail_upload_cancel).setVisibility(View.GONE);
        return baseView;
    }

    @Override
    public void viewDidLayoutSubviews(int priorWidth, int priorHeight, int headerHeight, int footerHeight, boolean isActivityResult) {
        // Below the header and above the footer, as PostViewEventHandler places itself.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) baseView.getLayoutParams();
        params.y = headerHeight;
        params.width = priorWidth;
        params.height = priorHeight - (headerHeight + footerHeight);
        baseView.setLayoutParams(params);
        form.setScreenWidth(priorWidth);
    }

    @Override
    public void viewFocused() {
        super.viewFocused();
        // The camera's capture joins the media list once, then the manager is cleared.
        PostMediaData captured = CapturedPostMediaDataManager.shared().getPostMediaData();
        if (captured != null) {
            CapturedPostMediaDataManager.shared().clearPostMediaData();
            form.addMediaData(captured);
        }
        form.setupInitialInfo();
        form.setupCheckButtons();
        form.onResume();
    }

    @Override
    public void viewUnfocused() {
        form.saveCurrentPostSettings();
        form.stopGPS();
    }

    @Override
    public void onActivityPause() {
        form.onPause();
    }

    @Override
    public void onActivityResume() {
        form.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        form.onMediaPicked(resultCode, data);
    }

    @Override
    public void resultFromRequestPermission(boolean isGranted) {
        form.resultFromRequestPermission(isGranted);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is kept only while the files are being sent.
        return form.isSending() && keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void startAddMedia(Intent intent) {
        notification.getActivity().startActivityForResult(intent, notification.getSelectMediaIntentRequestCode());
    }

    @Override
    public void requestLocationPermission(RequestPermissionDefine.RequestPermissioCallback callback) {
        notification.requestPermission(RequestPermissionDefine.REQUEST_GPS_PERMISSION, this);
    }

    @Override
    public void setSending(boolean sending) {
        notification.onNotifySetDisabledFooter(sending);
    }

    @Override
    public void onPostCompleted() {
        notification.onNotifyMoveToSubViewEvent();
    }
}
