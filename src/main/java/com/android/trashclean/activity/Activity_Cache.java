/*
 * Shows application cache items found by CacheCleaner and clears them with one button. Message
 * 1001 from the page handler list waits 500 ms and posts 3010, which empties the list and asks the
 * CacheCleaner instance to scan with a CacheScanListener. When the scan ends, the listener takes
 * the cleaner's item list, hands it to the adapter and rebuilds the title, and when nothing was
 * found it sends 9000 for the empty state. The clean button calls cleanCache with no per-row
 * selection and then shows the empty state without rescanning.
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

import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.android.trashclean.adapter.BigFileAdapter;
import com.android.trashclean.cleaner.CacheCleaner;
import com.android.trashclean.cleaner.CacheItem;
import com.android.trashclean.cleaner.CleanListener;

import java.util.ArrayList;

public class Activity_Cache extends Activity {
    private WaitLayout loadingView;
    private TextView titleView;
    private Button cleanButton;
    private Context context;
    private int count = 0;
    private long totalSize = 0;
    private BigFileAdapter adapter;
    private ArrayList<CacheItem> cacheItems = new ArrayList<CacheItem>();
    /**
     * Set in loadCache and read by the listener, so a scan must start through loadCache before
     * onScanFinished can use it.
     */
    private CacheCleaner manager;
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 1001:{ // refresh request
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3010);
                    }
                }, 500);
                break;
            }
            case 3010:{ // start scanning the cache

                cacheItems.clear();
                loadCache();
                break;
            }
            case 9000:{ // nothing found
                loadingView.showLoading("no_cache");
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
        View view = ResUtil.inflateLayout(context, "trashclean_activity_bigfile");
        setContentView(view);
        loadingView = (WaitLayout) findViewById(ResUtil.getIdResource(context, "loading"));
        titleView = (TextView) findViewById(R.id.tv_title);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        ListView listView = (ListView) findViewById(ResUtil.getIdResource(context, "lv_content"));
        adapter = new BigFileAdapter(context, cacheItems);
        listView.setAdapter(adapter);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try{
                    // cleanCache takes no item list. The page then empties its own list and
                    // adapter, so the view shows nothing until the next refresh.
                    CacheCleaner.getInstance(context).cleanCache();
                    cacheItems.clear();
                    adapter.setItems(cacheItems);
                    loadingView.showLoading("no_cache");
                    titleView.setVisibility(View.GONE);
                    ToastUtil.showResToast(context, "clean_success");
                }catch(Exception ex){
                }
            }
        });
    }
    
    private void loadCache(){
        manager = CacheCleaner.getInstance(context);
        // The listener below runs when the cleaner reports progress and the end of the scan.
        manager.scanCache(new CacheScanListener());
    }
    
    public void updateTitle(){
        titleView.setVisibility(View.VISIBLE);
        count = 0;
        totalSize = 0;
        // The loop counts the items and sums their cacheSize, so items of 1 MB and 3 MB give 2 and
        // 4 MB. On an empty list the loop does not run, and the caller's 9000 message hides the
        // title.
        for(CacheItem item : cacheItems){
            count++;
            totalSize += item.cacheSize;
            String format = ResUtil.getString(context, "cache_title");
            String output = String.format(format, count, DeviceInfo.formatFileSize(totalSize));
            titleView.setText(output);
        }
    }

    class CacheScanListener implements CleanListener {
        @Override
        public void onScanFinished() {
            // The field is replaced by the cleaner's list, cast to ArrayList, and handed to the
            // adapter, so the page and the adapter then work on that list.
            cacheItems = (ArrayList<CacheItem>) manager.getTrashItems();
            adapter.setItems(cacheItems);
            updateTitle();
            if(cacheItems.size() > 0){
                loadingView.hide();
            }else{
                handler.sendEmptyMessage(9000);
            }
        }

        /**
         * Progress callbacks are ignored, and only the final result updates the page.
         */
        @Override
        public void onItemScanned(CacheItem item, int percent) {
        }

        @Override
        public void onCleanFinished(long cleanSize) {
        }
    }
}
