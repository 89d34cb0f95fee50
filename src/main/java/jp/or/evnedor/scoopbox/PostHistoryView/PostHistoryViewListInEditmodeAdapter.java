/*
 * List adapter for the edit screen that renders the same row content as the normal adapter plus a
 * checkbox and a toggle button per row. Row views are found once and cached in a ViewHolder stored
 * in the view's tag. The toggle button flips the entry's userdata flag on the shared
 * PostHistoryData object, reports the click to the ListItemButtonClickListener, and then redraws
 * the list. The checkbox is only ever set from that flag, so the flag, not the checkbox, holds the
 * selection.
 */
package jp.or.evnedor.scoopbox.PostHistoryView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.models.PostHistoryData;

public class PostHistoryViewListInEditmodeAdapter extends ArrayAdapter<PostHistoryData> {
    private Context context;   //!<コンテキスト
    private int resource;         //!<リソース
    private List<PostHistoryData> items;   //!<履歴データ配列
    private LayoutInflater inflater;     //!<レイアウトインフレータ
    /**
     * The click handler calls this listener without a null check, so a listener must be passed to
     * the constructor.
     */
    private ListItemButtonClickListener listener; //!クリックされたことを知らせるためのリスナー

    // コンストラクタ
    public PostHistoryViewListInEditmodeAdapter(Context context, int resource, List<PostHistoryData> objects, ListItemButtonClickListener clickListener) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = clickListener;
    }

    /**
     * Multiplies dp by the display density; for example, 70 dp at density 3.0 gives 210 px.
     */
    public float convertDp2Px(float dp, Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        final PostHistoryData historyData = items.get(position);

        ViewHolder holder;
        // View lookups and the 80 dp row height happen only when a row is first inflated; a
        // recycled row takes its holder from the tag.
        if (v == null) {
            v = inflater.inflate(resource, null);

            holder = new ViewHolder();

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) convertDp2Px(80, context));
            v.setLayoutParams(lparams);

            holder.thumbnailButton = (ImageView) v.findViewById(R.id.post_history_view_thumbnail);
            holder.postDate = (TextView) v.findViewById(R.id.post_history_view_cell_date);
            holder.title = (TextView) v.findViewById(R.id.post_history_view_cell_title);
            holder.result = (TextView) v.findViewById(R.id.post_history_view_cell_result);
            holder.checkBox = (CheckBox) v.findViewById(R.id.post_history_view_cell_checkbox);
            holder.clearButton = (Button) v.findViewById(R.id.post_history_view_cell_clear_button);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        //サムネイル
        Glide.with(this.getContext()).load(historyData.fileURL).into(holder.thumbnailButton);

        holder.thumbnailButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The width 213 stays in raw pixels while the 70 dp height is scaled; the 10 px margins
        // are not scaled either.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                213,  (int)convertDp2Px(70, context));

        lp.setMargins(10, 10, 10, 10);

        holder.thumbnailButton.setLayoutParams(lp);

        //日付
        holder.postDate.setText(historyData.postDate);

        //タイトル
        holder.title.setText(historyData.title);

        //投稿結果
        if(historyData.postStatus== PostHistoryData.PostSuccess){
            // Success is shown in blue, cancel and error in red; other postStatus values set
            // neither the text nor the colour.
            holder.result.setText("投稿成功");
            holder.result.setTextColor(0xFF37A7D8);
        }else if(historyData.postStatus== PostHistoryData.PostCancel){
            holder.result.setText("投稿取消");
            holder.result.setTextColor(0xFFE60012);
        }else if(historyData.postStatus== PostHistoryData.PostError){
            holder.result.setText("投稿失敗");
            holder.result.setTextColor(0xFFE60012);
        }

        // The listener is replaced on every bind so that a recycled row acts on the entry and
        // position it currently shows. The order is: toggle the flag, let the activity update its
        // footer, then notifyDataSetChanged so the checkbox is redrawn from the new flag.
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyData.userdata = !historyData.userdata;
                listener.onItemButtonClick(position,v);
                notifyDataSetChanged();
            }
        });

        // The checkbox is set from the flag on every bind, so a recycled row never keeps the
        // previous entry's check mark.
        holder.checkBox.setChecked(historyData.userdata);

        // Skips the check animation so that a reused or redrawn row shows its state at once.
        holder.checkBox.jumpDrawablesToCurrentState();

        return v;
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        ImageView thumbnailButton; //!サムネイル
        TextView          postDate; //!リストセルの投稿時間
        TextView          title; //!タイトル
        TextView          result; //!投稿結果
        CheckBox        checkBox; //!削除対象として選択されているかを示すチェックボックス
        Button          clearButton; //!選択状態を切り替えるボタン
    }

    /**
     * Lets the activity react after a row's selection flag has flipped; index is the row position.
     */
    interface ListItemButtonClickListener{
        void onItemButtonClick(int index, View v);
    }
}
