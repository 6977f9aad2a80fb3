/*
 * A Dialog built from filetransfer_editdialog with a title, one text field filled with the
 * constructor's initialText, and two buttons. The constructor builds and caches every view.
 * Callers attach listeners and call show, and getInput returns the field's current contents
 * whenever it is called.
 */
package com.android.filetransfer.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.util.ResUtil;

public class EditDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout titleLayout;
	private LinearLayout inputLayout;
	private TextView titleText;
	private EditText inputEdit;
	private Button positiveButton;
	private Button negativeButton;
	
	/**
	 * Read only once, in initViews; later edits in the field are not written back here.
	 */
	private String initialText;

	public EditDialog(Context context,String initialText) {
		this.context = context;
		this.initialText=initialText;
		initViews();
	}

	private void initViews() {
		dialog = new Dialog(context, ResUtil.getStyle(context, "master_dialog"));
		View convertView = ResUtil.inflateLayout(context, "filetransfer_editdialog");
		titleText = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView1"));
		inputEdit = (EditText) convertView.findViewById(ResUtil.getIdResource(context, "editText1"));
		positiveButton = (Button) convertView.findViewById(ResUtil.getIdResource(context, "button1"));
		negativeButton = (Button) convertView.findViewById(ResUtil.getIdResource(context, "button2"));
		
		titleLayout = (LinearLayout) convertView.findViewById(ResUtil.getIdResource(context, "linearLayout1"));
		inputLayout = (LinearLayout) convertView.findViewById(ResUtil.getIdResource(context, "linearLayout2"));
		
		inputEdit.setText(initialText);

		dialog.setContentView(convertView);
	}

	/**
	 * The title is a string resource name that ResUtil resolves.
	 */
	public void setTitle(String title) {
		titleLayout.setVisibility(View.VISIBLE);
		titleText.setText(ResUtil.getString(context,title));
	}
	
	public String getInput() {
		return inputEdit.getText().toString();
	}

	/**
	 * initViews attaches no listener to either button, so taps do nothing until these are called.
	 * Passing null leaves the button visible, unlike ConfirmDialog, which hides it.
	 */
	public void setPositiveListener(View.OnClickListener l) {
		positiveButton.setOnClickListener(l);
	}

	public void setNegativeListener(View.OnClickListener l) {
		negativeButton.setOnClickListener(l);
	}

	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
}
