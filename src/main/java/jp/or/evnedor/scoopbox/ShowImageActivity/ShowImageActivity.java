/*
 * Displays one image, whose path or address arrives in the "mediaFileName" intent extra, full
 * screen with a close button. Glide loads the image into the ImageView; an instance restored from
 * saved state reboots the app instead of showing anything.
 */
package jp.or.evnedor.scoopbox.ShowImageActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;

public class ShowImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceStateがnullでない場合（＝アプリが破棄されたあとに復旧したとき）
        if (savedInstanceState != null) {
            // kill the app and then reboot it.
            reboot();
            // Returning skips setContentView, so no views are built for the restored instance.
            return;
        }

        setContentView(R.layout.activity_show_image);

        // 表示する画像のパスを取得
        String mediaFileName = getIntent().getStringExtra("mediaFileName");

        // 画像を表示
        ImageView imageView = (ImageView)findViewById(R.id.show_image_image_view);
        // Glide ties the load to this activity's lifecycle and fills the ImageView asynchronously.
        Glide.with(this).load(mediaFileName).into(imageView);

        // 閉じるボタンのリスナ登録
        ImageButton closeButton = (ImageButton)findViewById(R.id.show_image_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 閉じる
                finish();
            }
        });

    }

    // kill the app and then reboot it.
    private void reboot() {
        new ReBooter().reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }
}
