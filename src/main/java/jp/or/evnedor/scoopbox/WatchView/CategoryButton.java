/*
 * A category button: setCategory shows the name, stores the code as the view tag, and applies
 * white 14 dip text, a category background and zero minimum sizes. setEnabled switches the text
 * between white and blue.
 */
package jp.or.evnedor.scoopbox.WatchView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import jp.or.evnedor.scoopbox.R;

public class CategoryButton extends AppCompatButton {
    public CategoryButton(Context context) {
        super(context);
    }

    public void setCategory(String categoryName, int categoryCode)
    {
        setText(categoryName);
        // The int is stored boxed as an Integer, so code reading the tag must cast it back to
        // Integer.
        setTag(categoryCode);

        // setCategory always sets white text, so calling it after setEnabled(false) replaces the
        // disabled blue.
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.watch_category_background);
        // TextView's setMinWidth and View's setMinimumWidth each enforce their own minimum, so
        // both are zeroed; the same applies to height.
        setMinWidth(0);
        setMinimumWidth(0);
        setMinHeight(0);
        setMinimumHeight(0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // ボタンを無効(disable)にする際には色を黒にせず青色にする
        if (enabled)
        {
            setTextColor(Color.WHITE);
        } else {
            // Disabled buttons show blue text on the same background rather than the default
            // dimmed look.
            setTextColor(Color.rgb(0, 143, 240));
        }
    }

    /**
     * Categoryボタンの左側マージンを返す
     * @return 左側マージン
     */
    public int getLeftMargin()
    {
        return 15;
    }

    /**
     * Categoryボタンの右側マージンを返す
     * @return 右側マージン
     */
    public int getRightMargin()
    {
        return 15;
    }
}
