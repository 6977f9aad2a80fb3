/*
 * Builds a themed confirm dialog from the filetransfer_confirmdialog layout with an optional
 * title, message and two buttons. The Builder stores the choices, and create inflates the layout
 * and applies them, so every setter must be called before create.
 */
package com.talvirio.guard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.managementmaster.R;

/**
 * 自定义样式的确认对话框(标题、内容、确定/取消), 用法同AlertDialog.Builder。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.master_dialog);
	}

	public static class Builder {
		private Context context;
		/**
		 * title and message are string resource ids; 0 means unset, and that row is then not made
		 * visible.
		 */
		private int title;
		private int message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Buttons are wired after setContentView, because findViewById only finds them once the
		 * layout is in place.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setContentView(R.layout.filetransfer_confirmdialog);
			if (title != 0) {
				dialog.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
				((TextView) dialog.findViewById(R.id.textView1)).setText(title);
			}
			if (message != 0) {
				dialog.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
				((TextView) dialog.findViewById(R.id.textView2)).setText(message);
			}
			// button1 is the positive button and button2 the negative one; the listener receives
			// the matching DialogInterface constant.
			setButton(dialog, R.id.button1, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.button2, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A button with no text is hidden with GONE, so its space collapses.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, so the listener sees it
					// already closed; a null listener only dismisses.
					dialog.dismiss();
					if (listener != null)
						listener.onClick(dialog, which);
				}
			});
		}
	}
}
