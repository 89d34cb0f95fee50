/*
 * Singleton that builds black horizontal strips of white single-line text, each as wide as the
 * given rectangle and as tall as its content, with overflow ellipsized at the end.
 * createThumbnailTitle holds one 10 dip title. createThumbnailTextView holds a 13 dip date
 * followed by a right-aligned title that fills the remaining width. The activity from setActivity
 * is the context for every view, so it must be set before either method is called.
 */
package jp.or.evnedor.scoopbox.WatchView;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.calrotec.framework.rect.IRect;

public class ThumbnailTitleViewFactory {

    private static ThumbnailTitleViewFactory instance = new ThumbnailTitleViewFactory();

    private Activity activity;

    private ThumbnailTitleViewFactory() {
    }

    public static ThumbnailTitleViewFactory shared() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public LinearLayout createThumbnailTitle(final IRect backgroundRect,
                                             final String title) {
        LinearLayout base = new LinearLayout(activity);
        base.setOrientation(LinearLayout.HORIZONTAL);
        base.setBackgroundColor(Color.BLACK);
        // Padding values are pixels, not dip, so the inset stays the same in pixels on every
        // screen density.
        base.setPadding(20, 3, 20, 3);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        titleView.setTextColor(Color.WHITE);
        // Single line plus end ellipsizing makes a long title end in an ellipsis instead of
        // wrapping.
        titleView.setSingleLine(true);
        titleView.canScrollHorizontally(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Only the rectangle's width is used; the height comes from the text.
        base.setLayoutParams(new LinearLayout.LayoutParams(backgroundRect.width, LinearLayout.LayoutParams.WRAP_CONTENT));
        base.addView(titleView);
        return base;
    }

    public LinearLayout createThumbnailTextView(final IRect backgroundRect,
                                                final String title,
                                                final String date) {
        LinearLayout base = new LinearLayout(activity);
        base.setOrientation(LinearLayout.HORIZONTAL);
        base.setBackgroundColor(Color.BLACK);
        // Thicker vertical padding than createThumbnailTitle, matching the larger 13 dip text.
        base.setPadding(20, 8, 20, 8);

        TextView dateText = new TextView(activity);
        dateText.setText(date);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateText.setTextColor(Color.WHITE);

        TextView titleView = new TextView(activity);
        // Added after the date in a horizontal layout, MATCH_PARENT makes the title take the width
        // the date leaves over.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        titleView.setSingleLine(true);
        titleView.canScrollHorizontally(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The two leading spaces keep the title apart from the date when it reaches the date's
        // edge.
        titleView.setText("  " + title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        titleView.setTextColor(Color.WHITE);
        // Right gravity places short titles against the strip's right edge.
        titleView.setGravity(Gravity.RIGHT);

        base.setLayoutParams(new LinearLayout.LayoutParams(backgroundRect.width, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Adding the date first keeps it on the left at its natural width.
        base.addView(dateText);
        base.addView(titleView);
        return base;
    }
}
