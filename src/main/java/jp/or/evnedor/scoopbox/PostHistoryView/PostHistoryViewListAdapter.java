/*
 * Read-only list adapter that renders each PostHistoryData entry into a row inflated from the
 * given layout resource. Each row gets a thumbnail that Glide loads from fileURL, the post date,
 * the title and a coloured post-status label. Row and thumbnail sizes are set in code, partly
 * converted from dp. Binding a row also clears that entry's userdata selection flag.
 */
package jp.or.evnedor.scoopbox.PostHistoryView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.models.PostHistoryData;

public class PostHistoryViewListAdapter extends ArrayAdapter<PostHistoryData> {
    private Context context;   //!<コンテキスト
    private int resource;         //!<リソース
    private List<PostHistoryData> items;   //!<履歴データ配列
    private LayoutInflater inflater;     //!<レイアウトインフレータ



    /*!
     * コンストラクタ
     * @param [in] context          コンテキスト
     * @param [in] resource         リソース
     * @param [in] objects          履歴データ
     */
    public PostHistoryViewListAdapter(final Context context, final int resource, final List<PostHistoryData> objects){
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Converts dp to pixels by multiplying by the display density; for example, 80 dp at density
     * 2.0 gives 160 px, and callers truncate the result with an int cast.
     */
    public float convertDp2Px(float dp, Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    /*!
     * レイアウト設定
     * @param [in]     position        リスト内の位置
     * @param [in]     convertView     コンバートビュー
     * @param [in]     parent          ViewGroup
     * @return           View            履歴セルのビュー
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent){
        View view = convertView;
        // A recycled convertView is reused; new rows are inflated with a null parent, so the row
        // height is set explicitly just below.
        if (view == null){
            view = inflater.inflate(resource, null);
        }

        PostHistoryData historyData = items.get(position);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) convertDp2Px(80, context));
        // Each row is forced to full width and 80 dp high.
        view.setLayoutParams(lparams);

        //サムネイル
        ImageView thumbnailButton = view.findViewById(R.id.post_history_view_thumbnail);
        // Glide is bound to the adapter's context and loads the thumbnail from the entry's
        // fileURL.
        Glide.with(this.getContext()).load(historyData.fileURL).into(thumbnailButton);

        thumbnailButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The width 213 and the 10 px margins are raw pixels, while the 70 dp height is scaled by
        // density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                213,  (int)convertDp2Px(70, context));

        lp.setMargins(10, 10, 10, 10);

        thumbnailButton.setLayoutParams(lp);

        //日付
        TextView postDate = view.findViewById(R.id.post_history_view_cell_date);
        postDate.setText(historyData.postDate);

        //タイトル
        TextView title = view.findViewById(R.id.post_history_view_cell_title);
        title.setText(historyData.title);

        //投稿結果
        TextView result = view.findViewById(R.id.post_history_view_cell_result);
        // Success is shown in blue, cancel and error in red; any other postStatus value sets
        // neither the text nor the colour.
        if(historyData.postStatus== PostHistoryData.PostSuccess){
            result.setText("投稿成功");
            result.setTextColor(0xFF37A7D8);
        }else if(historyData.postStatus== PostHistoryData.PostCancel){
            result.setText("投稿取消");
            result.setTextColor(0xFFE60012);
        }else if(historyData.postStatus== PostHistoryData.PostError){
            result.setText("投稿失敗");
            result.setTextColor(0xFFE60012);
        }

        // Every render resets the entry's selection flag, so entries shown through this adapter
        // count as unselected.
        historyData.userdata=false;

        return view;
    }
}
