/*
 * Singleton that builds one vertical LinearLayout per WatchMovieVideoInfo: a thumbnail button on
 * top and a date-and-title strip below. It passes its own activity to ThumbnailButtonFactory and
 * ThumbnailTitleViewFactory before calling them. A null image URL or title becomes an empty
 * string, and each child carries a ChildViewTag value as its view tag.
 */
package jp.or.evnedor.scoopbox.WatchView;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.calrotec.framework.rect.IRect;
import jp.or.evnedor.scoopbox.models.WatchMovieVideoInfo;

public class ThumbnailViewFactory {
    enum ChildViewTag{
        videoViewTag,
        titleViewTag
    }

    private static ThumbnailViewFactory instance = new ThumbnailViewFactory();

    private Activity activity;

    private ThumbnailViewFactory() {
    }

    public static ThumbnailViewFactory shared() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public LinearLayout createThumbnailView(final IRect backgroundRect,
                                            final WatchMovieVideoInfo videoInfo) {
        // A null image becomes an empty string so the button factory is always given a non-null
        // URL.
        final String thumbnailUrl = videoInfo.videoImage  != null ? videoInfo.videoImage : "";

        // サムネイルボタン作成
        ThumbnailButtonFactory.shared().setActivity(activity);
        // The factories are shared singletons, so each call first points them at this factory's
        // activity.
        ImageButton thumbnailButton = ThumbnailButtonFactory.shared().createThumbnailButton(backgroundRect, thumbnailUrl);

        // Videoタイトル
        final String title = videoInfo.title != null ? videoInfo.title : "";
        // The enum constant is the tag; lookups must use the same ChildViewTag value.
        thumbnailButton.setTag(ChildViewTag.videoViewTag);

        // Videoタイトル設定
        IRect titleRect = new IRect(0, thumbnailButton.getHeight(),
                backgroundRect.width, backgroundRect.height);
        ThumbnailTitleViewFactory.shared().setActivity(activity);
        // contributeDay is passed as is, with no null replacement like the one for title.
        LinearLayout titleTextView = ThumbnailTitleViewFactory.shared().createThumbnailTextView(titleRect, title, videoInfo.contributeDay);
        titleTextView.setTag(ChildViewTag.titleViewTag);

        // 格納するViewgroup
        LinearLayout outerLayout = new LinearLayout(activity);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        // Adding the button first puts it above the title strip in the vertical layout.
        outerLayout.addView(thumbnailButton);
        outerLayout.addView(titleTextView);

        return outerLayout;
    }
}
