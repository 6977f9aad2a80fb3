/*
 * Lists leftover entries reported by FileScanner.scanLeftovers and deletes the ones the user
 * checks. Each entry holds a path relative to external storage, and the same concatenation
 * rebuilds the file for sizing, for the title and for deletion. Message 1001 from the page handler
 * list waits 500 ms and posts 3008, which resets the totals and starts the scan with this handler.
 * Replies are handled here: 3009 adds an entry and 3014 shows the list. Checked rows go into
 * selectedEntries, which drives the clean button label, and cleaning removes the entries and
 * recounts the title.
 */
package com.android.trashclean.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.filebrowser.util.FileDeleter;
import com.android.filebrowser.util.FileScanner;
import com.android.filebrowser.util.LeftoverDatabase.Entry;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.StorageUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.android.trashclean.adapter.TrashGroupAdapter;

import java.io.File;
import java.util.ArrayList;

public class Activity_RestFile extends Activity {
    private WaitLayout loadingView;
    private TextView titleView;
    private Button cleanButton;
    private Context context;
    private int fileCount = 0;
    private long totalSize = 0;
    private TrashGroupAdapter adapter;
    /**
     * entries feeds the adapter, and selectedEntries holds the same Entry objects for the checked
     * rows.
     */
    private ArrayList<Entry> entries = new ArrayList<Entry>();
    private ArrayList<Entry> selectedEntries = new ArrayList<Entry>();
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 1001:{ // refresh request
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3008);
                    }
                }, 500);
                break;
            }
            case 3008:{ // start searching for leftover files
                fileCount = 0;
                totalSize = 0;
                // The scanner receives the context and this handler, and its results come back as
                // the 3009 and 3014 cases below.
                FileScanner.scanLeftovers(context, handler);
                break;
            }
            case 3009:{ // one leftover entry found
                Entry entry = (Entry) msg.obj;
                // relativePath is appended straight after the external storage path, and no
                // separator is added here.
                File file = new File(StorageUtil.getExternalStoragePath() + entry.relativePath);
                if(file != null){
                    entries.add(entry);
                    fileCount++;
                    // The size comes from FileDeleter.getFileSize on the rebuilt path, not from
                    // the entry itself.
                    totalSize += FileDeleter.getFileSize(file);
                }
                break;
            }
            case 3014:{ // search finished
                loadingView.hide();
                // The adapter gets the entries only once the scan is done.
                adapter.setItems(entries);
                String format = ResUtil.getString(context, "restfile_title");
                String output = String.format(format, fileCount, DeviceInfo.formatFileSize(totalSize));
                titleView.setText(output);
                break;
            }
            case 9000:{ // nothing found
                loadingView.showLoading("no_restfile");
                break;
            }
            }
        };
    };
    
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        context = this;
        Activity_TrashClean.pageHandlers.add(handler);        
        View view = ResUtil.inflateLayout(context, "trashclean_activity_bigfile");
        setContentView(view);
        loadingView = (WaitLayout) findViewById(ResUtil.getIdResource(context, "loading"));
        titleView = (TextView) findViewById(R.id.tv_title);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        ListView listView = (ListView) findViewById(ResUtil.getIdResource(context, "lv_content"));
        adapter = new TrashGroupAdapter(context, entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row's checkbox is flipped in code, and its new state decides whether the
                // entry at this position joins or leaves the selection.
                CheckBox checkBox = ((CheckBox)view.findViewById(ResUtil.getIdResource(context, "checkBox1")));
                checkBox.setChecked(!checkBox.isChecked());
                if(checkBox.isChecked()){
                    selectedEntries.add(entries.get(position));
                }else{
                    // remove drops the first element equal to this entry.
                    selectedEntries.remove(entries.get(position));
                }
                updateCleanButton();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try{
                    if(selectedEntries.size() > 0){
                        for(Entry entry : selectedEntries){
                            // The path is rebuilt exactly as the scan built it, so the file
                            // deleted is the one that was counted.
                            FileDeleter.deleteFile(new File(StorageUtil.getExternalStoragePath() + entry.relativePath), context);
                            // entries is a separate list from selectedEntries, so removing here
                            // does not disturb the loop.
                            entries.remove(entry);
                            adapter.setItems(entries);
                        }
                        selectedEntries.clear();
                        updateCleanButton();
                        refreshTitle();
                    }
                }catch(Exception ex){
                }
            }
        });
    }
    
    protected void updateCleanButton() {
        try{
            int count = selectedEntries.size();
            String format = ResUtil.getString(context, "clean_text");
            // clean_text receives the count of checked entries, for example 3 when three rows are
            // checked.
            String output = String.format(format, count);
            cleanButton.setText(output);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * As on the big-file page, an empty list hides the title and shows the empty state instead.
     */
    public void refreshTitle(){
        fileCount = 0;
        totalSize = 0;
        // There is no return after this block. On an empty list the loop below does not run, so
        // the counters stay at zero and the title is not reset.
        if(entries.size() <= 0){
            titleView.setVisibility(View.GONE);
            loadingView.showLoading("no_restfile");
        }
        for(Entry entry : entries){
            fileCount++;
            // Each entry's size is read again from storage, so files that are already deleted no
            // longer count toward the total.
            totalSize += FileDeleter.getFileSize(new File(StorageUtil.getExternalStoragePath() + entry.relativePath));
            String format = ResUtil.getString(context, "restfile_title");
            String output = String.format(format, fileCount, DeviceInfo.formatFileSize(totalSize));
            titleView.setText(output);
        }
    }
}
