/*
 * Shows one kind of media (images, videos or audio, chosen by getType) in a list, and lets the
 * user open, long-press, multi-select, delete or favorite entries. The handler drives loading:
 * message 1001 clears the list and starts a MediaQuery load. Results come back as one MediaItem
 * per 1005, 1006 or 1007 message, and a null item leads to the empty message through 9000. The
 * long-press dialog and other screens, through the shared Activity_FileBrowser.handlers list, send
 * remove (1014) and rename (1015) messages back. Those messages act only on the entry recorded by
 * the last long press in selectedItem and selectedPosition.
 */
package com.android.filebrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.filebrowser.adapter.FileSelectAdapter;
import com.android.filebrowser.util.FavoriteHelper;
import com.android.filebrowser.util.FileDeleter;
import com.android.filebrowser.util.MimeUtils;
import com.android.filetransfer.weight.ConfirmDialog;
import com.android.filetransfer.weight.FileOperationDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.b.media.MediaItem;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体
 */
public class Activity_Base_Media extends Activity {

    private Context context;
    private FileSelectAdapter adapter;
    /**
     * Backs the adapter: the handler appends to it and the click listeners index it by row
     * position, so it must stay in the adapter's order.
     */
    private ArrayList<MediaItem> fileList = new ArrayList<MediaItem>();
    private View selectedView = null;
    /**
     * The entry last long-pressed; messages 1014 and 1015 compare only against it, so they change
     * nothing until a long press has happened.
     */
    private MediaItem selectedItem;
    /**
     * Media kind as used by the load and empty-message branches: 0 images, 1 videos, 2 audio.
     */
    private int type = 0;
    private int selectedPosition = 0;
    private WaitLayout loadingLayout;
    private RelativeLayout selectionBar;
    private Button selectedButton;
    private Button unselectedButton;
    private TextView selectedCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registering in the shared static list lets other screens send this activity messages
        // such as 1001; onDestroy removes it again.
        Activity_FileBrowser.handlers.add(handler);
        setContentView(ResUtil.inflateLayout(context, "filebrowser_activity_file"));
        // The base getType returns this field, which is still 0 here, so this class shows images
        // unless a subclass overrides getType.
        type = this.getType();
        ListView listView = (ListView) findViewById(
                ResUtil.getIdResource(context, "listView1"));
        // The adapter gets the same fileList object that the handler later fills.
        adapter = new FileSelectAdapter(this, fileList,type);

        listView.setAdapter(adapter);
        loadingLayout = (WaitLayout) findViewById(
                ResUtil.getIdResource(context, "loading"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A plain tap opens the file at that row through MimeUtils.
                File file = new File(fileList.get(position).getPath());
                MimeUtils.openFile(file, context);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                //open menu
                selectedView = view;
                Animation animation = AnimationUtils.loadAnimation(context,
                        ResUtil.getAnim(context, "anim"));
                animation.reset();
                // setFillAfter keeps the row in the animation's end state until message 1011
                // clears it.
                animation.setFillAfter(true);
                view.startAnimation(animation);
                selectedItem = fileList.get(position);
                selectedPosition = position;
                Intent i = new Intent();
                i.setClass(context, FileOperationDialog.class);
                i.putExtra("filePath", fileList.get(position).getPath());
                context.startActivity(i);
                // The dialog reports back through this handler, which is why the pressed item and
                // position are stored first.
                FileOperationDialog.setHandler(handler);
                // Returning true consumes the long press, so the item click does not open the file.
                return true;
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

    public int getType() {
        return type;
    }

    /**
     * Created during activity construction, so it runs on the main thread, and all list changes
     * and adapter updates happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // reload the media list
                case 1001:
                    // The list is cleared inside the task delayed by 500 ms, not when 1001
                    // arrives; a type other than 0, 1 or 2 leaves the list empty and starts no
                    // query.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fileList.clear();
                                Log.i("dana", "dana add - type is " + type);
                                if (type == 0) {
                                    MediaQuery.loadImages(context, handler,
                                            1005);
                                } else if (type == 2) {
                                    MediaQuery.loadAudios(context, handler,
                                            1007);
                                } else if (type == 1) {
                                    MediaQuery.loadVideos(context, handler,
                                            1006);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500L);
                    break;

                // a media query result
                case 1005:
                case 1006:
                case 1007:
                    // Each result message carries one item, which is appended and pushed to the
                    // adapter at once; a null item switches to the empty state for the current
                    // type instead. In both cases the loading view is hidden.
                    MediaItem item = (MediaItem) msg.obj;
                    Log.i("dana", "dana add - result is " + (item == null ? "null" : "not null"));
                    if(item == null) {
                        handler.sendEmptyMessage(9000);
                    } else {
                        fileList.add(item);
                        adapter.setItems(fileList);
                    }
                    loadingLayout.hide();
                    break;

                // the long-press animation is done
                case 1011:
                    // Undoes the fill-after long-press animation on the last pressed row.
                    selectedView.clearAnimation();
                    break;

                // loading failed
                case 9000:
                    Log.i("dana", "dana add - ERROR type is " + type);
                    if(type == 0) {
                        loadingLayout.showLoading("nopicture");
                    } else if(type == 2) {
                        loadingLayout.showLoading("nomusic");
                    } else if(type == 1) {
                        loadingLayout.showLoading("novedio");
                    }
                    break;

                // a file was removed
                case 1014:
                    String path = msg.obj.toString();
                    // Only the long-pressed entry is removed, and only when its path matches; the
                    // adapter is refreshed either way.
                    if (selectedItem.getPath().equals(path)) {
                        fileList.remove(selectedItem);
                    }
                    adapter.setItems(fileList);
                    break;

                // a file was renamed: old path, new path
                case 1015:
                    String[] paths = (String[]) msg.obj;
                    // paths[0] is the old path and paths[1] the new one; the item is updated in
                    // place and written back at its stored row, so with selectedPosition 4 the
                    // renamed entry stays at row 4.
                    if (selectedItem.getPath().equals(paths[0])) {
                        selectedItem.setPath(paths[1]);
                        fileList.set(selectedPosition, selectedItem);
                    }
                    adapter.setItems(fileList);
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
        try {
            // Positions are read once per click; the delete branch keeps this list and uses it
            // only later, when the dialog is confirmed.
            final List<Integer> selected = adapter.getSelectedPositions();
            switch (v.getId()) {
                case R.id.btn_selected: 
                    unselectedButton.setVisibility(View.VISIBLE);
                    selectedButton.setVisibility(View.GONE);
                    // Select-all swaps in the unselect button and shows the adapter's new count;
                    // the unselect branch swaps back and hides the bar.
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
                    dialog.setMessage("query_delete_file");
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                List<MediaItem> allItems = new ArrayList<MediaItem>();
                                // Works on a snapshot so the selected positions keep pointing at
                                // the original order while items are removed from fileList by
                                // object. For example, with selection [1,3] in 5 items, removing
                                // item 1 shifts old item 3 to index 2, but allItems.get(3) still
                                // returns it.
                                allItems.addAll(fileList);
                                if(selected != null) {
                                    for(Integer location : selected) {
                                        String filePath = allItems.get(location).getPath();
                                        // Each selected file is deleted through FileDeleter, then
                                        // its item is taken out of fileList.
                                        FileDeleter.deleteFile(new File(filePath),context);
                                        fileList.remove(allItems.get(location));
                                    }
                                    // The adapter, selection and bar are reset only when a
                                    // selection list exists; the dialog is dismissed even if a
                                    // deletion threw.
                                    adapter.setItems(fileList);
                                    adapter.clearSelection();
                                    hideSelectionBar();
                                }
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.btn_favorite:
                    if(selected != null) {
                        for(Integer location : selected) {
                            // Favoriting leaves fileList unchanged, so positions can be read from
                            // it directly.
                            FavoriteHelper.addFavorite(fileList.get(location).getPath(),context);
                        }
                        ToastUtil.showResToast(context, "favorite_success");
                        adapter.clearSelection();
                        hideSelectionBar();
                    }
                    break;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
