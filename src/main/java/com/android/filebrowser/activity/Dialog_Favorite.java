/*
 * Dialog-style activity for one favorite path from the "filePath" extra, offering its attributes
 * or its removal from FavoriteDatabase. Both outcomes report through the static sharedHandler,
 * which setHandler must have set before this activity starts, because onPause and the delete path
 * use it without a null check: a confirmed removal sends 3004, and every pause, including the one
 * on finish, sends 1011.
 */
package com.android.filebrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.android.filebrowser.util.FavoriteDatabase;
import com.android.filetransfer.weight.ConfirmDialog;
import com.android.filetransfer.weight.FileAttributeDialog;
import com.android.managementmaster.util.ResUtil;

/** 删除收藏夹里的文件 **/
public class Dialog_Favorite extends Activity {
    private Context context;
    private String filePath = null;
    /**
     * Static, so the handler last passed to setHandler serves every instance.
     */
    private static Handler sharedHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setupViews();
    }

    private void setupViews() {
	context = this;
	View view = ResUtil.inflateLayout(context, "filebrowser_dialog_favorite");
	setContentView(view);

	ImageView imgAtt = (ImageView) view.findViewById(ResUtil.getIdResource(context,
		"img_att"));
	ImageView imgDel = (ImageView) view.findViewById(ResUtil.getIdResource(context,
		"img_del"));

	Intent intent = getIntent();
	// Null when the extra is missing; both actions use it unchanged.
	filePath = intent.getStringExtra("filePath");

	imgAtt.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		final FileAttributeDialog fileAttributeDialog = new FileAttributeDialog(
			context, filePath);
		fileAttributeDialog.setOkListener(new View.OnClickListener() {
		    public void onClick(View v) {
			fileAttributeDialog.dismiss();
			// Closing the attribute dialog also closes this activity.
			finish();
		    }
		});
		fileAttributeDialog.show();
	    }
	});

	imgDel.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(context);

		confirmDialog.setTitle("delete_favorite");
		confirmDialog.setMessage("isornotdelete");

		confirmDialog.setPositiveListener(new View.OnClickListener() {
		    public void onClick(View v) {
			// finish runs in finally, so the activity closes whether or not the removal succeeded.
			try {
			    FavoriteDatabase favoriteDatabase = new FavoriteDatabase(context);
			    favoriteDatabase.removeFavorite(filePath);
			    favoriteDatabase.close();
			    // Reached only after the removal and close returned without throwing.
			    sharedHandler.sendEmptyMessage(3004);
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
			    finish();
			}
		    }
		});

		confirmDialog.setNegativeListener(new View.OnClickListener() {
		    public void onClick(View v) {
			confirmDialog.dismiss();
			finish();
		    }
		});

		confirmDialog.show();
	    }
	});
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Pausing also happens on the way to finishing, so 1011 follows each of the finish calls
	// above.
	sharedHandler.sendEmptyMessage(1011);
    }

    public static void setHandler(Handler handler) {
	sharedHandler = handler;
    }
}
