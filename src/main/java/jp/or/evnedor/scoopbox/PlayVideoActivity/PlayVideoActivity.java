/*
 * Plays the media file named by the "mediaFileName" intent extra in a VideoView, with a
 * MediaController anchored to a layout view, and closes when the close button is tapped. The
 * playback position is saved in onPause and restored in onResume. A broadcast receiver pauses
 * playback when the audio output becomes noisy. On each resume after the first, if CutOutManager
 * reports the vertical cutout setting, the controller is re-anchored, shown invisibly, and made
 * visible one second later. A restore from saved state reboots to the main activity.
 */
package jp.or.evnedor.scoopbox.PlayVideoActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.services.CutOutManager;

public class PlayVideoActivity extends AppCompatActivity {

    // Video Player
    private VideoView videoView;
    /**
     * Position in milliseconds captured in onPause, so a pause at 12500 ms resumes with
     * seekTo(12500).
     */
    private int stopPosition = 0;
    private MediaController mediaController;
    private long startTime;
    private IntentFilter broadcastIntentFilter;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action){
                // This broadcast is sent when audio is about to move to the device speaker, such
                // as when a headset is unplugged, and pausing keeps the video from playing aloud.
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY :
                    if(PlayVideoActivity.this.videoView != null){
                        PlayVideoActivity.this.videoView.pause();
                    }
                    break;

            }
        }
    };

    /**
     * Tells the onResume that follows onCreate apart from later resumes.
     */
    private boolean 	isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        // The method returns before setContentView, so videoView stays null, which is what the
        // check in onDestroy relies on to skip unregistering.
        if(null != savedInstanceState){
            this.reboot();
            return;
        }
        setContentView(R.layout.activity_play_video);


        Intent intent = getIntent();
        String mediaFileName = intent.getStringExtra("mediaFileName");

        // Media Player
        videoView = (VideoView) findViewById(R.id.play_video_view);
        videoView.setVideoPath(mediaFileName);
        videoView.start();

        // Media Controller設定
        mediaController = new MediaController(PlayVideoActivity.this);

        View anchor = findViewById(R.id.video_anchor);
        // The receiver is registered only on this normal path and is paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, broadcastIntentFilter);
        mediaController.setAnchorView( anchor );
        videoView.setMediaController(mediaController);

        // Close button
        ImageButton screenButton = findViewById(R.id.play_video_close_button);
        screenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });



    }

    @Override
    protected void onPause() {
        super.onPause();

        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume stopPosition is still 0, so playback continues from the start.
        videoView.seekTo(stopPosition);
        videoView.resume();

        if (isFirst) {
            isFirst = false;
        }
        else {

            // 縦動画の場合だけ
            if(CutOutManager.shared().isCutoutVerticalSettings()) {


                startTime = System.currentTimeMillis();
                Handler hideHandler = new Handler();
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 0);


                Handler showHandler = new Handler();
                // After 10 ms the controller is re-attached to the anchor and shown fully
                // transparent with a 1 ms timeout.
                showHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View anchor = findViewById(R.id.video_anchor);
                        mediaController.setAnchorView(anchor);


                        mediaController.setAlpha(0);
                        mediaController.show(1);


                    }
                }, 10);

                // At 1000 ms opacity is restored and show() uses the controller's default timeout.
                showHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaController.setAlpha(1);
                        mediaController.show();

                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only when onCreate set up the player.
        if (videoView != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private void reboot(){
        ReBooter reBooter = new ReBooter();
        reBooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }
}
