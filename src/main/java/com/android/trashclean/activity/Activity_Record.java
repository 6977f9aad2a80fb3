/*
 * Shows the browser's web cache folder as a single row with its size and deletes the folder's
 * contents on request. The folder path comes from the system property trashclean.webviewcache,
 * with a fixed default path as fallback. Message 1001 from the page handler list waits 500 ms and
 * posts 3012, which lists the folder if it exists, builds the title, and switches between the list
 * and the empty state. The clean button deletes each entry inside the folder and then shows the
 * empty state.
 */
package com.android.trashclean.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.filebrowser.util.FileDeleter;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.android.trashclean.adapter.FolderAdapter;

import java.io.File;
import java.util.ArrayList;

public class Activity_Record extends Activity {
    private WaitLayout loadingView;
    private TextView titleView;
    private Button cleanButton;
    private Context context;
    private int fileCount = 0;
    private long totalSize = 0;
    private FolderAdapter adapter;
    private ArrayList<File> files = new ArrayList<File>();
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 1001:{ // refresh request
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3012);
                    }
                }, 500);
                break;
            }
            case 3012:{ // look up the browser cache folder
                fileCount = 0;
                totalSize = 0;
                // The folder is added only when it exists, so a missing folder leaves files empty
                // and the empty state below is chosen.
                loadCacheDir();
                updateTitle();
                if(files.size() > 0){
                    loadingView.hide();
                }else{
                    titleView.setVisibility(View.GONE);
                    loadingView.showLoading("no_record");
                }
                break;
            }
            case 9000:{ // nothing found
                loadingView.showLoading("no_record");
                titleView.setVisibility(View.GONE);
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
        setContentView(ResUtil.inflateLayout(context, "trashclean_activity_bigfile"));
        loadingView = (WaitLayout) findViewById(ResUtil.getIdResource(context, "loading"));
        titleView = (TextView) findViewById(R.id.tv_title);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        ListView listView = (ListView) findViewById(ResUtil.getIdResource(context, "lv_content"));
        adapter = new FolderAdapter(context, files);
        listView.setAdapter(adapter);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try{
                    // The row is removed first. Then each direct child of the folder is passed to
                    // FileDeleter, and the folder itself is not passed.
                    files.clear();
                    adapter.setFiles(files);
                    final File browserCache = new File(System.getProperty("trashclean.webviewcache", "/data/data/com.android.browser/cache/webviewCache"));
                    File[] subFiles = browserCache.listFiles();
                    // listFiles returns null when the path is not a readable directory, and
                    // nothing is deleted in that case.
                    if(subFiles != null){
                        for(File sub : subFiles){
                            FileDeleter.deleteFile(sub, context);
                        }
                    }
                    titleView.setVisibility(View.GONE);
                    loadingView.showLoading("no_record");
                    ToastUtil.showResToast(context, "clean_success");
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
    
    private void loadCacheDir(){
        File browserCache = new File(System.getProperty("trashclean.webviewcache", "/data/data/com.android.browser/cache/webviewCache"));
        if(browserCache.exists()){
            files.add(browserCache);
        }
    }

    public void updateTitle(){
        titleView.setVisibility(View.VISIBLE);
        fileCount = 0;
        totalSize = 0;
        // With only the folder in the list, the title shows a count of 1 and the folder's size
        // from FileDeleter.getFileSize. The text is set on each pass, so the last pass holds the
        // final totals.
        for(File file : files){
            fileCount++;
            totalSize += FileDeleter.getFileSize(file);
            String format = ResUtil.getString(context, "cache_title");
            String output = String.format(format, fileCount, DeviceInfo.formatFileSize(totalSize));
            titleView.setText(output);
        }
    }
}
