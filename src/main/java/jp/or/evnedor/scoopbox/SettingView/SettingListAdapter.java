/*
 * Binds each SettingViewListItem to a row inflated from the given layout: it shows or hides the
 * switch and the icon, sets the title and subtitle, and forces full width with wrap-content
 * height. Every row's switch shares one touch listener and one checked-change listener. The touch
 * listener sets a flag that the checked-change listener consumes, so only a change that follows a
 * touch writes the quick record mode through SettingsManager. The setChecked calls made while
 * binding leave the settings alone.
 */
package jp.or.evnedor.scoopbox.SettingView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.services.SettingsManager;

public class SettingListAdapter extends ArrayAdapter<SettingViewListItem> {

    private Context _context;
    private LayoutInflater inflater;
    private int resource;
    /**
     * Same list passed to the superclass; getView reads rows from it directly by position.
     */
    private List<SettingViewListItem> items;


    // トグルスイッチが触れた場合
    private boolean isTouched = false;

    /**
     * Returns false so the switch still handles the touch and toggles; the flag only marks that
     * the next checked change comes from the user.
     */
    private View.OnTouchListener onTouchToggleSwitch = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            isTouched = true;
            return false;
        }
    };
    private CompoundButton.OnCheckedChangeListener onTapToggleSwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The flag is cleared on use, so each touch lets at most one change through. A change
            // with no touch before it, such as setChecked while a recycled row is bound, returns
            // here.
            if(isTouched){
                isTouched = false;
            }else{
                return;
            }

            // Skips the write when the stored mode already matches, e.g. an on switch reported as
            // checked while the setting is already true.
            if(SettingsManager.shared().isQuickRecordMode() == isChecked) {
                return;
            }

            if(isChecked){
                SettingsManager.shared().setQuickRecordMode(true);
            }else{
                SettingsManager.shared().setQuickRecordMode(false);
            }
        }
    };

    public SettingListAdapter(Context context, int textViewResourceId,
                              List<SettingViewListItem> objects) {
        super(context, textViewResourceId, objects);
        this._context = context;
        this.resource = textViewResourceId;
        this.items = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied; the LayoutParams set at the end of getView supply them.
            convertView = inflater.inflate(resource, null);
        }

        SettingViewListItem item = items.get(position);

        // スイッチ
        Switch toggleSwitch = convertView.findViewById(R.id.setting_view_switch);
        // Both listeners are shared fields, so reattaching them on every bind puts the same
        // objects on whichever row this view now shows.
        toggleSwitch.setOnTouchListener(onTouchToggleSwitch);
        toggleSwitch.setOnCheckedChangeListener(onTapToggleSwitch);

        if(item.getShowSwitch()) {
            toggleSwitch.setVisibility(View.VISIBLE);
        } else {
            toggleSwitch.setVisibility(View.GONE);
        }

        // Runs after the listener is attached, so this call reaches onTapToggleSwitch, which
        // ignores it unless a touch is pending.
        if(item.getSwitch()){
            toggleSwitch.setChecked(true);
        } else {
            toggleSwitch.setChecked(false);
        }

        // 画像
        ImageView divIconImage = (ImageView)convertView.findViewById(R.id.setting_view_cell_image);
        divIconImage.setImageResource(item.getIcon());
        if(item.getDisplay()) {
            divIconImage.setVisibility(View.VISIBLE);
        } else {
            divIconImage.setVisibility(View.GONE);
        }

        // タイトル
        TextView title = (TextView) convertView.findViewById(R.id.setting_view_cell_text);
        title.setText(item.getTitle());

        // サブタイトル
        TextView subTitle = (TextView) convertView.findViewById(R.id.setting_view_cell_sub_text);
        subTitle.setText(item.getSubTitle());

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Applied on every bind, giving each row the parent's full width and a height that fits
        // its text.
        convertView.setLayoutParams(lp);

        return convertView;
    }

    private void displayAlert(String alertText) {
        // ダイアログ
        new AlertDialog.Builder(_context)
                .setTitle( "サンプルアプリ" )
                .setMessage( alertText )
                .setPositiveButton( "OK", null)
                .show();
    }
}
