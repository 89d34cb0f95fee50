/*
 * Shows the post history kept in the shared PostHistoryDataManager list and lets the user pick
 * entries to delete. The list is always bound through the edit-mode adapter, and each entry's
 * userdata flag is the selection mark. That flag is toggled by the adapter's row button, read by
 * updateFooterButton to enable the footer buttons, and read by selectListDelete to choose what to
 * remove. Tapping a row opens a video player or an image viewer, chosen by the entry's fileType,
 * and passes fileURL under "mediaFileName". If the activity is recreated with saved state, it
 * hands off to reboot instead of building its views.
 */
package jp.or.evnedor.scoopbox.PostHistoryView;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jp.co.calrotec.framework.ButtonUtil.ButtonUtil;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.or.evnedor.scoopbox.PlayVideoActivity.PlayVideoActivity;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.ShowImageActivity.ShowImageActivity;
import jp.or.evnedor.scoopbox.models.PostHistoryData;
import jp.or.evnedor.scoopbox.services.PostHistoryDataManager;

public class PostHistoryViewEventHandler extends AppCompatActivity {
    private ListView listView; //!<履歴リスト
    private boolean viewIsAlreadyCreated = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // On recreation with saved state, reboot runs and onCreate returns before setContentView,
        // so listView and the button listeners are never set up.
        if (savedInstanceState !=null){
            reboot();
            return;
        }

        setContentView(R.layout.activity_posthistorydata);
        // listView must be found before setupListItem, which attaches the adapter to it.
        listView = findViewById(R.id.posthistory_view_history_list);

        // setupListItem runs first because it clears every userdata flag, so the following
        // updateFooterButton finds nothing checked and disables the delete and cancel buttons.
        setupListItem();
        updateFooterButton();
        listView.setOnItemClickListener(onListItemClickListener);
        setupEvents();

        // RESULT_OK is the default result; the close button overwrites it with RESULT_CANCELED,
        // while the back button leaves it as is.
        setResult(RESULT_OK);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes can happen many times, so the flag limits adjustLayout to the first call,
        // when the window and its views already exist.
        if (viewIsAlreadyCreated) return;
        viewIsAlreadyCreated = true;

        adjustLayout();
    }

    //レイアウトを位置調整
    private void adjustLayout(){
        View backbutton = findViewById(R.id.posthistory_view_back_button);
        View closebutton = findViewById(R.id.posthistory_view_close_button);

        // The two calls pass the same four values except that the first and third are swapped (20
        // and 60).
        ButtonUtil.expandHitAreaOfButton(this,backbutton ,20, 20, 60, 20);
        ButtonUtil.expandHitAreaOfButton(this, closebutton, 60, 20, 20, 20);
    }

    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
            ListView listView = (ListView) adapterView;
            // The row position indexes straight into the manager's list, which is the same list
            // the adapter was built from, so row i shows entry i.
            PostHistoryData data = PostHistoryDataManager.shared().getPostHistoryDataList().get(i);
            // Only the Movie type opens the video player; every other fileType value goes to the
            // image viewer.
            if(data.fileType == PostHistoryData.Movie){
                //ビデオ
                Intent intent = new Intent(getApplication(), PlayVideoActivity.class);
                intent.putExtra("mediaFileName", data.fileURL);
                startActivityForResult(intent,0);
            }else{
                //画像
                Intent intent = new Intent(getApplication(), ShowImageActivity.class);
                intent.putExtra("mediaFileName", data.fileURL);
                startActivityForResult(intent,0);
            }
        }
    };

    private void setupListItemInNormalMode(ArrayList<PostHistoryData>postHistoryDataList){
        PostHistoryViewListAdapter adapter = new PostHistoryViewListAdapter(this, R.layout.post_history_view_cell,
                postHistoryDataList);
        listView.setAdapter(adapter);
    }

    private void setupListItemInEditMode(ArrayList<PostHistoryData>postHistoryDataList){
        PostHistoryViewListInEditmodeAdapter adapter = new PostHistoryViewListInEditmodeAdapter(this, R.layout.post_history_view_in_edit_mode_cell,
                postHistoryDataList, new PostHistoryViewListInEditmodeAdapter.ListItemButtonClickListener() {
            @Override
            public void onItemButtonClick(int position, View v) {
                // The adapter has already flipped the tapped entry's flag, so recomputing the
                // footer here keeps the delete and cancel buttons in step with the selection.
                updateFooterButton();
            }
        });
        listView.setAdapter(adapter);
    }

    private void setupListItem(){
        ArrayList<PostHistoryData> postHistoryDataList = PostHistoryDataManager.shared().getPostHistoryDataList();

        // With no entries, the list is hidden rather than removed (INVISIBLE keeps its space), and
        // no new adapter is set.
        if(postHistoryDataList.size()==0){
            listView.setVisibility(View.INVISIBLE);
        }else{
            // Clearing all flags before binding makes every rebuild start with nothing selected,
            // which is how the cancel button undoes a selection.
            for(PostHistoryData data: postHistoryDataList){
                data.userdata=false;
            }

            setupListItemInEditMode(postHistoryDataList);
        }
    }

    private void setupEvents(){
        View backButton =findViewById(R.id.posthistory_view_back_button);
        View closeButton =findViewById(R.id.posthistory_view_close_button);

        backButton.setOnClickListener(onClickBackButton);
        closeButton.setOnClickListener(onClickCloseButton);

        Button cancel = findViewById(R.id.post_history_view_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel rebinds a fresh adapter with every flag cleared, then disables the footer
                // buttons again.
                setupListItem();
                updateFooterButton();
            }
        });

        Button deleteButton = findViewById(R.id.post_history_view_cell_delete);
        deleteButton.setOnClickListener(onClickCellDeleteButton);
    }

    private void updateFooterButton(){
        boolean isAnyChecked = false;
        ArrayList<PostHistoryData> postHistoryDataList = PostHistoryDataManager.shared().getPostHistoryDataList();
        Button deleteButton = findViewById(R.id.post_history_view_cell_delete);
        Button cancel = findViewById(R.id.post_history_view_cancel);

        // Stops at the first checked entry, since one is enough to enable the buttons.
        for (PostHistoryData data:postHistoryDataList) {
            if (data.userdata == true) {
                isAnyChecked = true;
                break;
            }
        }

        // Delete and cancel are always enabled or disabled together.
        if(isAnyChecked){
            deleteButton.setEnabled(true);
            cancel.setEnabled(true);

        }else{
            deleteButton.setEnabled(false);
            cancel.setEnabled(false);
        }
    }

    private View.OnClickListener onClickCellDeleteButton = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("NHKスクープBOX")
                    .setMessage("選択された履歴を削除します。\nよろしいですか？")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only OK runs the deletion; the cancel button has a null listener and
                            // just closes the dialog.
                            selectListDelete();
                        }
                    })
                    .setNegativeButton("キャンセル", null)
                    .show();
        }
    };

    //ユーザーが選択した履歴を削除
    private void selectListDelete(){
        ArrayList<PostHistoryData> postHistoryDataList = PostHistoryDataManager.shared().getPostHistoryDataList();

        boolean deleteSuccessful =false;

        // Each pass deletes the first checked entry by its index, stops iterating, and calls
        // itself to rescan from index 0. With flags [F,T,F,T], for example, the first pass deletes
        // index 1 and the next pass starts over on the updated list. Recursion ends when a pass
        // finds no checked entry.
        int i=0;
        for(PostHistoryData data: postHistoryDataList) {
            if(data.userdata==true){
                PostHistoryDataManager.shared().deletePostHistoryDataListByIndex(i);
                deleteSuccessful = true;
                break;
            }
            i++;
        }

        if (deleteSuccessful) {
            selectListDelete();
        } else{
            // Once no checked entry remains, the list is rebuilt (or hidden if empty) and the
            // footer is disabled.
            setupListItem();
            updateFooterButton();
        }
    }

    //戻るボタンが押された
    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Finishes with the RESULT_OK set in onCreate.
            finish();
            overridePendingTransition( R.anim.stay_animation , R.anim.slide_out_toright_animation );
            overridePendingTransition( 0, 0 );
        }
    };

    //閉じるボタンが押された
    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Setting RESULT_CANCELED before finish lets the caller tell the close button apart
            // from the back button.
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition( R.anim.stay_animation , R.anim.slide_out_toup_animation );
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    //アプリを再起動する
    private void reboot() {
        ReBooter reBooter = new ReBooter();
        // Passes this activity and the main activity held by the application singleton.
        reBooter.reBoot(this, ScoopBoxApplication.shared().getMainActivity());
    }
}
