/*
 * Entry screen for trash cleaning: it shows a grid of categories and opens Activity_TrashClean on
 * the chosen page. onCreate adds the handler to Activity_Main.handlers and onDestroy removes it.
 * The handler sends itself 1001, which sets up the grid and then runs the FilePathManager database
 * copy and update check.
 */
package com.android.trashclean.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.managementmaster.activity.Activity_Main;
import com.android.managementmaster.util.ResUtil;
import com.android.trashclean.adapter.MainGridAdapter;
import com.android.trashclean.cleaner.FilePathManager;

public class Activity_Main5 extends Activity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.inflateLayout(this, "trashclean_activity_main"));
        Activity_Main.handlers.add(handler);
        // The message is handled on the main looper after onCreate returns, so context, assigned
        // on the next line, is already set when the handler reads it.
        handler.sendEmptyMessage(1001);
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Activity_Main.handlers.remove(handler);
    }
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 1001:{ // fill the grid
                try{
                    // The grid is looked up inside the handler, after setContentView in onCreate
                    // has already attached the layout.
                    GridView gridView = (GridView)findViewById(ResUtil.getIdResource(context, "gridView1"));
                    gridView.setAdapter(new MainGridAdapter(context));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // the sixth cell is an empty placeholder
                            if(position != 5){
                                Intent intent = new Intent();
                                intent.setClass(context, Activity_TrashClean.class);
                                // The grid position becomes the "page" extra, so tapping the third
                                // cell sends 2.
                                intent.putExtra("page", position);
                                startActivity(intent);
                            }
                        }
                    });
                    // These steps run after the grid is set up, so an exception from them is
                    // caught below and the grid keeps working.
                    FilePathManager pathManager = new FilePathManager(context);
                    pathManager.copyDatabaseIfNeeded();
                    pathManager.checkForUpdate();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                break;
            }
            }
        }
    };
}
