/*
 * Lists the stored favorite paths and lets the user browse into favorite folders, open files, and
 * remove favorites in multi-select mode. The handler drives the list: 3004 rebuilds files from
 * FavoriteHelper in top-level mode 0. 1009 shows a folder listing in mode 1, or falls back to the
 * empty message through 9000 when the listing is null. currentDir and the back button track the
 * position inside a favorite folder. favorites keeps the entries from the last 3004, so the back
 * button can tell when it has reached a favorite root.
 */
package com.android.filebrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.filebrowser.adapter.FavoriteAdapter;
import com.android.filebrowser.util.FavoriteDatabase;
import com.android.filebrowser.util.FavoriteHelper;
import com.android.filebrowser.util.MimeUtils;
import com.android.filetransfer.weight.ConfirmDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Favorite extends Activity {

    private Context context;
    private FavoriteAdapter adapter;
    /**
     * Replaced by a new list object on each folder change, so it must be handed to the adapter
     * again through setFiles; it is null after a listing returns null.
     */
    private ArrayList<File> files = new ArrayList<File>();
    private WaitLayout loadingLayout;
    private Button backButton;
    /**
     * The folder whose contents are shown; it is set only by a folder tap or the back button.
     */
    private File currentDir;
    private List<FavoriteDatabase.FavoritePathEntry> favorites;
    private RelativeLayout selectionBar;
    private Button selectedButton;
    private Button unselectedButton;
    private TextView selectedCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registering in the shared static list lets other screens send messages such as 1001
        // here; onDestroy removes the handler again.
        Activity_FileBrowser.handlers.add(handler);
        setContentView(ResUtil.inflateLayout(context, "filebrowser_activity_favorite"));
        ListView listView = (ListView) findViewById(
                ResUtil.getIdResource(context, "listView1"));
        adapter = new FavoriteAdapter(this, files);
        listView.setAdapter(adapter);
        loadingLayout = (WaitLayout) findViewById(
                ResUtil.getIdResource(context, "loading"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Setting currentDir first, and reading files.get(position) before files is
                // replaced, keeps both on the tapped folder.
                if (files.get(position).isDirectory()) {
                    currentDir = files.get(position);
                    files = MediaQuery.listFilesSorted(files.get(position));
                    // 1009 pushes the new list to the adapter, and the selection bar is hidden
                    // because positions from the old list no longer apply.
                    handler.sendEmptyMessage(1009);
                    backButton.setVisibility(View.VISIBLE);
                    hideSelectionBar();
                } else {
                    MimeUtils.openFile(files.get(position), context);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                Intent i = new Intent();
                i.setClass(context, Dialog_Favorite.class);
                i.putExtra("filePath", files.get(position).getPath());
                context.startActivity(i);
                // Dialog_Favorite reports back through this handler; unlike the media screen, no
                // pressed item is stored here.
                Dialog_Favorite.setHandler(handler);
                return true;
            }
        });
        backButton = (Button) findViewById(
                ResUtil.getIdResource(context, "backprv"));
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the current folder is itself a favorite, going back returns to the favorite
                // list instead of to its parent. For example, with favorite /a and currentDir
                // /a/b, the first press lists /a and the second press reloads the favorites.
                for (FavoriteDatabase.FavoritePathEntry favorite : favorites) {
                    if (favorite.path.equals(currentDir.getPath())) {
                        backButton.setVisibility(View.GONE);
                        handler.sendEmptyMessage(3004);
                        return;
                    }
                }
                currentDir = currentDir.getParentFile();
                files = MediaQuery.listFilesSorted(currentDir);
                handler.sendEmptyMessage(1009);
            }
        });
        //check mode
        selectionBar = (RelativeLayout) findViewById(R.id.rl_selected);
        selectedButton = (Button) findViewById(R.id.btn_selected);
        unselectedButton = (Button) findViewById(R.id.btn_unselected);
        selectedCountText = (TextView) findViewById(R.id.tv_selected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Activity_FileBrowser.handlers.remove(handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // reload the list
                case 1001:
                    // 1001 waits 500 ms and then rebuilds the favorite list through 3004, whatever
                    // folder is open.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            handler.sendEmptyMessage(3004);
                        }
                    }, 500L);
                    break;

                // show the stored favorites
                case 3004:
                    // Favorites are read fresh each time, and files is refilled in place in their
                    // stored order.
                    favorites = FavoriteHelper.getFavorites(context);
                    // After a folder that could not be listed, files is null and starts anew.
                    if (files == null) files = new ArrayList<File>();
                    // With no favorites, the list is emptied and the empty message is shown.
                    if (favorites == null || favorites.size() <= 0) {
                        files.clear();
                        // Mode 0 is used for the favorite list and mode 1 for folder contents, as
                        // in case 1009.
                        adapter.setFiles(files, 0);
                        loadingLayout.showLoading("nofavorite");
                    } else {
                        files.clear();
                        for (FavoriteDatabase.FavoritePathEntry favorite : favorites) {
                            File temp = new File(favorite.path);

                            if (temp != null) {
                                files.add(temp);
                            }
                        }
                        adapter.setFiles(files, 0);
                        loadingLayout.hide();
                    }
                    break;

                // loading failed
                case 9000:
                    loadingLayout.showLoading("nofavorite");
                    break;

                // show the contents of the opened directory
                case 1009:
                    // A null listing from MediaQuery ends in the empty message through 9000.
                    if(files == null) {
                        handler.sendEmptyMessage(9000);
                    } else {
                        adapter.setFiles(files, 1);
                    }
                    break;
            }
        }
    };
    /**
     * Shows the selection bar with the count filled into the multi_selected_item format string.
     */
    public void showSelectedCount(int count) {
        selectionBar.setVisibility(View.VISIBLE);
        String text = String.format(context.getResources().getString(
                R.string.multi_selected_item),count);
        selectedCountText.setText(text);
    }
    public void hideSelectionBar() {
        selectionBar.setVisibility(View.GONE);
    }
    public void onClick(View v) {
        try{
        // Positions are read at click time and kept for the confirm dialog.
        final List<Integer> selected = adapter.getSelectedItems();
        switch (v.getId()) {
            case R.id.btn_selected:
                unselectedButton.setVisibility(View.VISIBLE);
                selectedButton.setVisibility(View.GONE);
                adapter.selectAll();
                showSelectedCount(adapter.getSelectedCount());
                break;
            case R.id.btn_unselected:
                unselectedButton.setVisibility(View.GONE);
                selectedButton.setVisibility(View.VISIBLE);
                adapter.clearSelection();
                hideSelectionBar();
                break;
            case R.id.btn_delete:
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setTitle("delete");
                dialog.setMessage("query_delete_favorite");
                dialog.setPositiveListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try{
                            if(selected != null) {
                                List<File> allFiles = new ArrayList<File>();
                                // A snapshot keeps the positions valid while removing from files
                                // by object. For example, with selection [0,2] the third original
                                // entry is still allFiles.get(2) after the first removal.
                                allFiles.addAll(files);
                                // Each selected path is removed from the favorites store and
                                // dropped from files.
                                for(Integer location : selected) {
                                    FavoriteHelper.removeFavorite(allFiles.get(location).getPath(), context);
                                    files.remove(allFiles.get(location));
                                }
                                ToastUtil.showResToast(context, "delete_favorite_success");
                                adapter.setFiles(files, 0);
                                adapter.clearSelection();
                                hideSelectionBar();
                                // When the last favorite is gone, the empty message replaces the
                                // list.
                                if(files.size() <= 0) {
                                    loadingLayout.showLoading("nofavorite");
                                }
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                         // The dialog closes even if a removal threw.
                         dialog.dismiss();
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
