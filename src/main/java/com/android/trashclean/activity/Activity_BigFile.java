/*
 * Lists files of at least 5 MB on external storage and lets the user delete a checked subset of
 * them. Message 1001, sent to the handler that onCreate adds to Activity_TrashClean.pageHandlers,
 * waits 500 ms and posts 3006, which starts the scan. The scanner is given the same handler, and
 * its replies are handled here: 3007 adds one path, 3014 shows the list and title, and 9000 shows
 * the empty state. Checked rows are kept in selectedFiles, which sets the clean button label, and
 * deleting them updates files, the adapter and the title together.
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
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.StorageUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.android.trashclean.adapter.FileAdapter;

import java.io.File;
import java.util.ArrayList;

public class Activity_BigFile extends Activity {
    private WaitLayout loadingView;
    private TextView titleView;
    private Button cleanButton;
    private Context context;
    /**
     * Running totals for the title, reset to zero at each scan start and at each refreshTitle call
     * before they are counted again.
     */
    private int fileCount = 0;
    private long totalSize = 0;
    private FileAdapter adapter;
    /**
     * files is the list the adapter shows, and selectedFiles holds the same File objects for the
     * checked rows.
     */
    private ArrayList<File> files = new ArrayList<File>();
    private ArrayList<File> selectedFiles = new ArrayList<File>();
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 1001:{ // refresh request
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3006);
                    }
                }, 500);
                break;
            }
            case 3006:{ // start searching for files of 5 MB and more
                // The list and counters restart, so a second scan lists each file once.
                files.clear();
                fileCount = 0;
                totalSize = 0;
                // 5<<20 is 5 × 1,048,576 = 5,242,880 bytes, the size floor passed to the scanner,
                // and this handler receives its replies.
                FileScanner.searchBySize(5<<20, StorageUtil.getExternalStoragePath(), handler);
                break;
            }
            case 3007:{ // one big file found
                String filePath = (String) msg.obj;
                // msg.obj carries the path as a String, and its length feeds the running total.
                // For example, files of 6 MB and 8 MB give fileCount 2 and totalSize 14 MB.
                File file = new File(filePath);
                if(file != null){
                    files.add(file);
                    fileCount++;
                    totalSize += file.length();
                }
                break;
            }
            case 3014:{ // search finished
                loadingView.hide();
                // The adapter gets the collected list only once the scan is done, so rows appear
                // all at once.
                adapter.setFiles(files);
                String format = ResUtil.getString(context, "bigfile_title");
                // The title format takes the count first and then the readable size.
                String output = String.format(format, fileCount, DeviceInfo.formatFileSize(totalSize));
                titleView.setText(output);
                break;
            }
            case 9000:{ // nothing found
                loadingView.showLoading("no_bigfile");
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
        adapter = new FileAdapter(context, files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row's own checkbox is flipped in code, so a tap anywhere on the row toggles
                // it, and the new state decides whether the file is added or removed.
                CheckBox checkBox = ((CheckBox)view.findViewById(ResUtil.getIdResource(context, "checkBox1")));
                checkBox.setChecked(!checkBox.isChecked());
                if(checkBox.isChecked()){
                    selectedFiles.add(files.get(position));
                }else{
                    // ArrayList.remove drops the first element equal to the file, and File
                    // equality compares paths.
                    selectedFiles.remove(files.get(position));
                }
                updateCleanButton();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try{
                    if(selectedFiles.size() > 0){
                        for(File file : selectedFiles){
                            // files and selectedFiles are separate lists, so removing from files
                            // inside this loop does not disturb the iteration over the selection.
                            FileDeleter.deleteFile(file, context);
                            files.remove(file);
                            adapter.setFiles(files);
                        }
                        // If an exception stops the loop partway, it is caught below and this
                        // cleanup step is skipped.
                        selectedFiles.clear();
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
            int count = selectedFiles.size();
            String format = ResUtil.getString(context, "clean_text");
            // clean_text is formatted with the number of checked rows, for example 2 when two rows
            // are checked.
            String output = String.format(format, count);
            cleanButton.setText(output);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void refreshTitle(){
        fileCount = 0;
        totalSize = 0;
        
        // An empty list hides the title and shows the empty state, and the early return leaves
        // both counters at zero.
        if(files.size() <= 0){
            titleView.setVisibility(View.GONE);
            loadingView.showLoading("no_bigfile");
            return;
        }
        
        // The text is set on every pass, so it ends with the totals for the whole list.
        for(File file : files){
            fileCount++;
            totalSize += file.length();
            String format = ResUtil.getString(context, "bigfile_title");
            String output = String.format(format, fileCount, DeviceInfo.formatFileSize(totalSize));
            titleView.setText(output);
        }
    }
}
