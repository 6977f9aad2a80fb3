/*
 * Lists apps that have pending updates, runs their downloads and installs, and redraws each row as
 * the download service reports on it. onCreate registers a Handler, starts MultiDownloadService
 * and calls getData. getData reads every row from ApkUpadteDB, sets icons and states on a worker
 * thread, and posts the list back. handleMessage then swaps that list into updateData and builds
 * the adapter through updatView and initView. Row taps and the update-all button go through
 * updateDownload, which writes the new state to the database before starting or stopping the
 * service; DownloadCb callbacks and installs then call refresh, which copies the stored state back
 * into the matching row.
 */
package com.talvirio.guard.ui.appmgr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.Logger;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.HeaderView;
import com.android.managementmaster.weight.WaitLayout;
import com.talvirio.guard.CustomDialog;
import com.talvirio.guard.DataMethod;
import com.talvirio.guard.SimpleBaseAdapter;
import com.talvirio.guard.util.appmgr.update.ApkUpadteDB;
import com.talvirio.guard.util.appmgr.update.ApkUpdateEntity;
import com.talvirio.guard.util.appmgr.update.MultiDownloadItemUpdate;
import com.talvirio.guard.util.appmgr.update.MultiDownloadService;
import com.talvirio.guard.util.appmgr.update.UpdateConstantUpdate;
import com.talvirio.guard.util.appmgr.update.UpdateUndownbsever;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler.Callback receives the worker's results on the main thread, and UndownListener triggers a
 * full reload through getData.
 */
public class ApksMgrUpdate extends Activity implements Handler.Callback,
        HeaderView.HeaderClickListener, UpdateUndownbsever.UndownListener {

    /**
     * Returned by getPosition when no row carries the package, so refresh leaves the list alone.
     */
    private static int DOWNLOAD_NO_ITEM = -1;
    /**
     * These codes travel in arg1 rather than what, because what carries the row count;
     * handleMessage keys on arg1 whenever it is non-zero.
     */
    private static final int GET_UPDATE_FINISH = 1;
    private static final int GET_NO_UPDATE = 2;
    private ListView listview;
    private AppUpdateAdapter adapter;
    private RelativeLayout countrl;
    private TextView countText;
    /**
     * Handles messages on the thread that ran onCreate; it also sits in the shared
     * Activity_AppMgrMain.handlers list from onCreate until onDestroy.
     */
    Handler handler;
    private WaitLayout waitLayout;
    /**
     * True only when both the network and the SD card were available at the last getData call; row
     * taps that start or pause a download check it.
     */
    boolean canDown;
    private ApkUpadteDB dbManger;
    /**
     * The rows the adapter draws; handleMessage replaces the whole list, and it is null when the
     * worker was handed a null list.
     */
    private List<ApkUpdateEntity> updateData = new ArrayList<ApkUpdateEntity>();
    /**
     * Written by the worker in getData before it posts its message, then read on the main thread
     * by updatView.
     */
    private int count;
    UpdateUndownbsever updateObsever;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appmgr_update);
        // Messages from the worker thread land here on the main thread, the only place views are
        // touched.
        handler = new Handler(this);
        Activity_AppMgrMain.handlers.add(handler);
        // Started before any row can ask for a download.
        MultiDownloadService.StartMultiDownloadService(ApksMgrUpdate.this);
        waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(this,
                "loading"));

        dbManger = ApkUpadteDB.getInstance(this);
        updateObsever = UpdateUndownbsever.getInstance(this);
        // From here on, a reload from the observer calls onUndownListener, which reruns getData.
        updateObsever.setListener(this);

        boolean isShow = getIntent().getBooleanExtra("isShow", false);
        // The title bar stays hidden unless the launching intent sets isShow, and only then is the
        // header click hooked.
        if (isShow) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_title_rl);
            rl.setVisibility(View.VISIBLE);
            HeaderView headerView = (HeaderView) findViewById(ResUtil
                    .getIdResource(this, "master_title"));
            headerView.setOnHeaderClickListener(this);
        }
        // Runs last because it needs dbManger and handler, both set above.
        getData();
    }

    /**
     * Runs after every load that found rows, once updatView has built a new adapter, so the list
     * always points at the adapter over the current rows.
     */
    private void initView() {
        listview = (ListView) findViewById(R.id.updatelist);
        listview.setAdapter(adapter);
        countrl = (RelativeLayout) findViewById(R.id.countrl);
        countText = (TextView) findViewById(R.id.count);
        // Made visible on each load that found rows; GET_NO_UPDATE hides it again once an adapter
        // exists.
        countrl.setVisibility(View.VISIBLE);
        Button setting = (Button) findViewById(R.id.button);
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(ApksMgrUpdate.this,
                        ApksMgrUpdateSetting.class));
            }
        });
        final Button updateAll = (Button) findViewById(R.id.updateall);
        // The update-all handler is attached only if downloads were possible when this load ran.
        if (canDown) {
            updateAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    allSeletect(updateAll);
                }
            });
        }
    }

    /**
     * Reloads the page: it decides canDown, reads the rows, and leaves all view work to
     * handleMessage through one message.
     */
    private void getData() {
        boolean isnetValibAvailable = DataMethod.isNetAvailable(this);
        boolean isSDValibAvaliable = DataMethod.isSDAvailable(this);
        // Set on the calling thread before the worker starts, so the worker sees this load's
        // value.
        canDown = (isnetValibAvailable && isSDValibAvaliable);
        // The worker fills a list of its own; the list shown (the field) changes over to it on the
        // main thread, with the result, and updatView builds a new adapter over it.
        final List<ApkUpdateEntity> updateData = dbManger.getAllUpdate();
        // The worker touches no views; it only fills icons and states on its own list and then
        // posts it.
        new Thread() {

            @Override
            public void run() {
                // With no rows, the worker skips icon loading and counting and posts
                // GET_NO_UPDATE.
                if (updateData == null || updateData.size() == 0) {
                    Message msg = new Message();
                    msg.setTarget(handler);
                    msg.arg1 = GET_NO_UPDATE;
                    msg.obj = updateData;
                    handler.sendMessage(msg);
                    return;
                }
                int size = updateData.size();
                for (int i = 0; i < size; i++) {
                    ApkUpdateEntity entity = updateData.get(i);
                    entity.icon = UpdateConstantUpdate.getAppIcon(ApksMgrUpdate.this,
                            entity.getPkgname());
                    int state = entity.state;
                    if (!canDown) {
                        // pending downloads cannot run without network or SD card
                        if (state == UpdateConstantUpdate.APK_UPDATE || state == UpdateConstantUpdate.APK_UPDATE_DOWNLOAD
                                || state == UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE || state == UpdateConstantUpdate.APK_UPDATE_ERROE) {
                            entity.state = UpdateConstantUpdate.APK_UPDATE_CANTDOWN;
                        }
                    }
                }
                // Counts rows in an actionable state; for example, three rows in APK_UPDATE,
                // APK_NO_UPDATE and APK_UPDATE_INSTALL give 2, while APK_UPDATE_START rows are
                // never counted.
                count = 0;
                for (int i = 0; i < size; i++) {
                    int state = updateData.get(i).state;
                    if (state == UpdateConstantUpdate.APK_UPDATE || state == UpdateConstantUpdate.APK_UPDATE_DOWNLOAD
                            || state == UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE || state == UpdateConstantUpdate.APK_UPDATE_ERROE
                            || state == UpdateConstantUpdate.APK_UPDATE_CANTDOWN || state == UpdateConstantUpdate.APK_UPDATE_INSTALL) {
                        count = count + 1;
                    }
                }
                Message msg = new Message();
                msg.setTarget(handler);
                msg.arg1 = GET_UPDATE_FINISH;
                msg.obj = updateData;
                // The count also rides in what, but handleMessage keys on the non-zero arg1, so a
                // count of 2 still reaches GET_UPDATE_FINISH and not GET_NO_UPDATE.
                msg.what = count;
                handler.sendMessage(msg);
            };
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message with arg1 0 is dispatched by its what instead, which is how the 1002 case is
        // reached.
        switch (msg.arg1 != 0 ? msg.arg1 : msg.what) {
        case 1002:
            // Registers the download callback again, since onPause clears it.
            MultiDownloadService.setDownload(new DownloadCb());
            break;
        case GET_UPDATE_FINISH:
            // The field changes over to the worker's list only here, on the main thread, so the
            // adapter never sees a list still being filled.
            updateData = (List<ApkUpdateEntity>) msg.obj;
            updatView();
            waitLayout.hide();
            break;
        case GET_NO_UPDATE:
            updateData = (List<ApkUpdateEntity>) msg.obj;
            DataMethod.showShortToast(R.string.appmgr_update_noapp, this);
            waitLayout.hide();
            if (adapter != null) { adapter.notifyDataSetChanged(); countrl.setVisibility(View.GONE); } // the last row went
            break;
        default:
            break;
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    /**
     * The adapter must exist before initView hands it to the list, and refreshCount needs the
     * countText that initView looks up.
     */
    private void updatView() {
        adapter = new AppUpdateAdapter(this, updateData);
        initView();
        refreshCount(count);
    }

    /**
     * Each callback re-reads its package's row from the database through refresh rather than
     * trusting the values it was passed; DownloadError also shows a toast.
     */
    class DownloadCb implements MultiDownloadItemUpdate.DownloadItemCb {

        @Override
        public void DownloadError(String pkg, String name) {
            refresh(pkg);
            DataMethod.showShortToast(R.string.appmgr_update_error, getApplication());
        }

        @Override
        public void DownloadFinish(String pkgName, String name) {
            refresh(pkgName);
        }

        @Override
        public void DownloadStart(String pkg, String name) {
            refresh(pkg);
        }

        @Override
        public void DownloadUpdate(String pkg, String name, int percent) {
            refresh(pkg);
        }

        @Override
        public void DownloadPause(String pkg, String name, long localsize) {
            refresh(pkg);
        }

        /**
         * Nothing is refreshed here; rows change only through the per-package callbacks.
         */
        @Override
        public void AllPause() {

        }

    }

    /**
     * Writes the target state to the database first, then starts or stops the service with a fresh
     * DownloadCb registered. The in-memory entity keeps its old state until refresh copies the
     * stored one back for that package.
     */
    private void updateDownload(ApkUpdateEntity entity, int state,
            boolean isSTOP) {
        String downloadpath = entity.getDownload();
        String downLoadname = entity.getName();
        String size = entity.getSize();
        String pkgName = entity.getPkgname();
        dbManger.updateState(pkgName, downLoadname, state, 0);
        MultiDownloadService.setDownload(new DownloadCb());
        // isSTOP picks pausing an active download over starting or resuming one.
        if (isSTOP)
            MultiDownloadService.stopDownload(pkgName);
        else
            MultiDownloadService.startDownload(downloadpath, downLoadname,
                    size, pkgName, false);
        // Redraws with whatever the rows hold now; the new state shows once refresh runs for the
        // package.
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies state, position and progress from the stored row into the listed one; a package that
     * is not listed changes nothing.
     */
    private void refresh(String pkg) {
        int position = getPosition(pkg);
        if (position != DOWNLOAD_NO_ITEM) {
            ApkUpdateEntity item = updateData.get(position);
            // MultiDownloadService reloads this page (UpdateUndownbsever) when it deletes a listed
            // package's row; until that reload is done, the row is gone and nothing is copied.
            ApkUpdateEntity itemEntity = dbManger.getEntity(pkg);
            if (itemEntity == null)
                return;
            item.state = itemEntity.state;
            item.position = itemEntity.position;
            item.progress = itemEntity.progress;
            // The item is the same object already in the list; setting it back keeps its index and
            // is only followed by a redraw.
            updateData.set(position, item);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the count label with the formatted appmgr_update_count string; countText must already
     * have been found by initView.
     */
    private void refreshCount(int count) {
        countText.setText(DataMethod.getString(this, R.string.appmgr_update_count,
                count));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the service from calling this activity while it is paused; the callback is
        // registered again only by updateDownload or a 1002 message.
        MultiDownloadService.setDownload(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, so neither the shared handler list nor the
        // observer keeps calling a destroyed activity.
        Activity_AppMgrMain.handlers.remove(handler);
        updateObsever.removeListener(this);
    }

    /**
     * Linear search by package name, returning the first match; pkg itself must not be null, since
     * equals is called on it.
     */
    private int getPosition(String pkg) {
        int size = updateData == null ? 0 : updateData.size(); // null once a reload found no rows
        for (int i = 0; i < size; i++) {
            String pkgName = updateData.get(i).getPkgname();
            if (pkgName != null) {
                // Stored names are trimmed before comparing, so a name saved with stray spaces
                // still matches.
                if (pkg.equals(pkgName.trim())) {
                    return i;
                }
            }
        }
        return DOWNLOAD_NO_ITEM;
    }

    /**
     * Toggles on the button's own label: text equal to appmgr_update_all starts every eligible
     * download and relabels the button appmgr_pause_all, and the reverse pauses them; any other
     * text does nothing.
     */
    public void allSeletect(Button button) {
        if (updateData == null || updateData.size() == 0) {
            DataMethod.showShortToast(R.string.appmgr_update_noapp, this);
        } else {
            String buttonText = button.getText().toString().trim();
            if (buttonText
                    .equals(DataMethod.getString(this, R.string.appmgr_update_all))) {
                updateAll();
                button.setText(DataMethod.getString(this, R.string.appmgr_pause_all));
            } else if (buttonText.equals(DataMethod.getString(this,
                    R.string.appmgr_pause_all))) {
                pauseAll();
                button.setText(DataMethod.getString(this, R.string.appmgr_update_all));
            }
        }
    }

    /**
     * Starts only rows waiting, paused or failed; rows that cannot download, are downloading, or
     * await install are skipped. canDown is not checked here.
     */
    private void updateAll() {
        int size = updateData.size();
        for (int i = 0; i < size; i++) {
            ApkUpdateEntity entity = updateData.get(i);
            int state = entity.state;
            if (state == UpdateConstantUpdate.APK_UPDATE || state == UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE
                    || state == UpdateConstantUpdate.APK_UPDATE_ERROE) {
                updateDownload(entity, UpdateConstantUpdate.APK_UPDATE_DOWNLOAD, false);
            }
        }
    }

    /**
     * Pauses only rows whose in-memory state is APK_UPDATE_DOWNLOAD.
     */
    private void pauseAll() {
        int size = updateData.size();
        for (int i = 0; i < size; i++) {
            ApkUpdateEntity entity = updateData.get(i);
            if (entity.state == UpdateConstantUpdate.APK_UPDATE_DOWNLOAD) {
                updateDownload(entity, UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE, true);
            }
        }
    }

    /**
     * When the install does not go through, the row is put back to APK_UPDATE in the database and
     * refreshed, so it offers a fresh download.
     */
    private void intallApk(String pkgName, String name, String verison) {
        boolean install = UpdateConstantUpdate.intallApk(pkgName, name, verison, this);
        if(!install){
        	dbManger.updateState(pkgName, name, UpdateConstantUpdate.APK_UPDATE, 0);
        	refresh(pkgName);
        	DataMethod.showShortToast(R.string.appmgr_update_error_delete, this);
        }
    }

    /**
     * Asks for confirmation; OK runs updateAll and cancel does nothing.
     */
    private void showUpdateDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.appmgr_update_info_check)
                .setMessage(R.string.appmgr_update_info_checking)
                .setNegativeButton(DataMethod.getString(this, R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        })
                .setPositiveButton(DataMethod.getString(this, R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateAll();
                            }
                        });
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }

    /**
     * Binds rows to the outer updateData field rather than to the list given to the constructor,
     * so it follows the field after every reload.
     */
    private class AppUpdateAdapter extends SimpleBaseAdapter<ApkUpdateEntity> {

        public AppUpdateAdapter(Context context, List<ApkUpdateEntity> list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            // A null field, as left by GET_NO_UPDATE with a null list, shows as an empty list.
            return updateData == null ? 0 : updateData.size();
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mLI.inflate(R.layout.appmgr_update_item, null);
                viewHolder.iconImg = (ImageView) convertView
                        .findViewById(R.id.icon);
                viewHolder.nameTxt = (TextView) convertView
                        .findViewById(R.id.name);
                viewHolder.desTxt = (TextView) convertView.findViewById(R.id.des);
                viewHolder.stateImg = (ImageView) convertView
                        .findViewById(R.id.update_img);
                viewHolder.stateDesTxt = (TextView) convertView
                        .findViewById(R.id.state_des);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ApkUpdateEntity item = updateData.get(position);
            final ImageView stateImg = viewHolder.stateImg;
            final TextView desTxt = viewHolder.desTxt;
            final TextView stateDesTxt = viewHolder.stateDesTxt;
            // Each state chooses the icon, the label and whether the progress ring is drawn; an
            // APK_UPDATE_START row draws like one that is downloading.
            switch (item.state) {
            case UpdateConstantUpdate.APK_NO_UPDATE:
                desTxt.setText(item.oldVerName + "  " + item.oldsize, null);
                // An up-to-date app shows no state, as a new row does.
                stateImg.setImageDrawable(null);
                // Recycled views may still carry the previous row's image and background, so both
                // are cleared.
                stateImg.setBackgroundDrawable(null);
                stateDesTxt.setText("");
                break;
            case UpdateConstantUpdate.APK_UPDATE:
                showView(stateImg, desTxt, R.drawable.apk_update, item, false,
                        stateDesTxt, R.string.appmgr_state_update);
                break;
            case UpdateConstantUpdate.APK_UPDATE_DOWNLOAD:
                showView(stateImg, desTxt, R.drawable.apk_pause, item, true,
                        stateDesTxt, R.string.appmgr_state_pause);
                break;
            case UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE:
                showView(stateImg, desTxt, R.drawable.apk_download, item, true,
                        stateDesTxt, R.string.appmgr_state_continue);
                break;
            case UpdateConstantUpdate.APK_UPDATE_INSTALL:
                showView(stateImg, desTxt, R.drawable.apk_install, item, false,
                        stateDesTxt, R.string.appmgr_state_install);
                break;
            case UpdateConstantUpdate.APK_UPDATE_ERROE:
                showView(stateImg, desTxt, R.drawable.apk_update, item, false,
                        stateDesTxt, R.string.appmgr_state_again);
                break;
            case UpdateConstantUpdate.APK_UPDATE_CANTDOWN:
                showView(stateImg, desTxt, R.drawable.apk_update_cant, item,
                        false, stateDesTxt, R.string.appmgr_state_cant);
                break;
            case UpdateConstantUpdate.APK_UPDATE_START:
                showView(stateImg, desTxt, R.drawable.apk_pause, item, true,
                        stateDesTxt, R.string.appmgr_state_start);
                break;
            }
            // The listener reads item.state at click time, so a row refreshed after binding acts
            // on its current state.
            stateImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.logTest(item.state + "--");
                    switch (item.state) {
                    case UpdateConstantUpdate.APK_UPDATE:
                    case UpdateConstantUpdate.APK_UPDATE_ERROE:
                        // Starting, pausing and resuming all need canDown; rows that cannot
                        // download or that are starting ignore taps.
                        if (canDown)
                            updateDownload(item, UpdateConstantUpdate.APK_UPDATE_DOWNLOAD, false);
                        break;
                    case UpdateConstantUpdate.APK_UPDATE_DOWNLOAD:
                        if(canDown)
                        updateDownload(item, UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE, true);
                        break;
                    case UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE:
                        if (canDown)
                            updateDownload(item, UpdateConstantUpdate.APK_UPDATE_DOWNLOAD, false);
                        break;
                    case UpdateConstantUpdate.APK_UPDATE_INSTALL:
                        // Install is not gated on canDown.
                        intallApk(item.getPkgname(), item.getName(),
                                item.getVersionname());
                        break;
                    }
                }
            });
            viewHolder.iconImg.setImageDrawable(item.icon);
            viewHolder.nameTxt.setText(item.getName());
            return convertView;
        }

        class ViewHolder {
            ImageView iconImg;
            TextView nameTxt, desTxt;
            ImageView stateImg;
            TextView stateDesTxt;
            LayerDrawable layerDrawable;
        }
    };

    /**
     * Draws one row's state: the icon, the label, the version text, and a three-layer background
     * of the button shape, a progress ring and the state icon.
     */
    private void showView(ImageView stateImg, TextView desTxt, int draw,
            ApkUpdateEntity item, boolean isbackGrund, TextView stateDesText,
            int desTextId) {
        Drawable[] drawables = new Drawable[3];
        drawables[0] = getResources().getDrawable(R.drawable.update_button);
        drawables[2] = getResources().getDrawable(draw);
        stateImg.setImageDrawable(getResources().getDrawable(draw));
        stateDesText.setText(DataMethod.getString(this, desTextId));
        // Only system and app types set the description text.
        if (item.type == UpdateConstantUpdate.APK_TYPE_SYS) {
            String sysUpdateText = DataMethod.getString(this, R.string.appmgr_update_sys);
            desTxt.setText(sysUpdateText
                    + " "
                    + DataMethod.getString(this, R.string.appmgr_update_version)
                    + ":" + item.oldVerName + item.oldsize + "-->"
                    + item.getVersionname() + "  "
                    + ResUtil.getString(this, "xu") + item.getSize());
        } else if (item.type == UpdateConstantUpdate.APK_TYPE_APP) {
            desTxt.setText(DataMethod.getString(this, R.string.appmgr_update_version)
                    + ":" + item.oldVerName + item.oldsize + "-->"
                    + item.getVersionname() + "  "
                    + ResUtil.getString(this, "xu") + item.getSize());
        }
        // The ring moves in 10 percent steps: 35 falls in 30 to 39 and draws p4, 100 draws p10,
        // and 0 or anything outside 1 to 100 draws p0. Rows without a ring always use p0.
        int progress = item.progress;
        if (!isbackGrund) {
            drawables[1] = getResources().getDrawable(R.drawable.p0);
        } else {
            if (progress > 0 && progress < 10) {
                drawables[1] = getResources().getDrawable(R.drawable.p1);
            } else if (progress >= 10 && progress < 20) {
                drawables[1] = getResources().getDrawable(R.drawable.p2);
            } else if (progress >= 20 && progress < 30) {
                drawables[1] = getResources().getDrawable(R.drawable.p3);
            } else if (progress >= 30 && progress < 40) {
                drawables[1] = getResources().getDrawable(R.drawable.p4);
            } else if (progress >= 40 && progress < 50) {
                drawables[1] = getResources().getDrawable(R.drawable.p5);
            } else if (progress >= 50 && progress < 60) {
                drawables[1] = getResources().getDrawable(R.drawable.p6);
            } else if (progress >= 60 && progress < 70) {
                drawables[1] = getResources().getDrawable(R.drawable.p7);
            } else if (progress >= 70 && progress < 80) {
                drawables[1] = getResources().getDrawable(R.drawable.p8);
            } else if (progress >= 80 && progress < 90) {
                drawables[1] = getResources().getDrawable(R.drawable.p9);
            } else if (progress >= 90 && progress <= 100) {
                drawables[1] = getResources().getDrawable(R.drawable.p10);
            } else {
                drawables[1] = getResources().getDrawable(R.drawable.p0);
            }
            stateImg.setBackgroundDrawable(new LayerDrawable(drawables));
        }
        // All three layers are set by now, so the background is built for every state.
        stateImg.setBackgroundDrawable(new LayerDrawable(drawables));
    }

    /**
     * Any notice from the observer, whatever its flag, reloads the whole page.
     */
    @Override
    public void onUndownListener(int flag) {
        getData();
    }

    @Override
    public void OnHeaderClick(View v, int button) {
        // Only code 3 is handled; it closes the page.
        switch (button) {
        case 3:
            finish();
            break;
        }
    }

}
