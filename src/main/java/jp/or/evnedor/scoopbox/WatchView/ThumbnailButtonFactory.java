/*
 * Singleton that builds an ImageButton sized to a rectangle's width and height and has Glide load
 * the thumbnail URL into it. setActivity must be called first: the activity serves as both the
 * button's context and Glide's lifecycle owner. The shared instance keeps that activity until
 * setActivity is called again.
 */
package jp.or.evnedor.scoopbox.WatchView;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import jp.co.calrotec.framework.rect.IRect;

public class ThumbnailButtonFactory {

    private static ThumbnailButtonFactory instance = new ThumbnailButtonFactory();

    private Activity activity;

    private ThumbnailButtonFactory() {
    }

    public static ThumbnailButtonFactory shared() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ImageButton createThumbnailButton(final IRect backgroundRect,
                                             final String thumbnailUrl) {
        ImageButton imagebutton = new ImageButton(activity);
        imagebutton.setLayoutParams(new LinearLayout.LayoutParams(backgroundRect.width, backgroundRect.height));

        // Glide loads asynchronously, so the button is returned before the image appears, and the
        // request is tied to the activity's lifecycle.
        Glide.with(activity).load(thumbnailUrl).into(imagebutton);
        return imagebutton;
    }
}
