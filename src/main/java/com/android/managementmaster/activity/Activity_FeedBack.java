/*
 * Collects user feedback. Six check boxes act as a single-choice list, and there is a free-text
 * field and a contact field. The send button joins these into one semicolon-separated string and
 * hands it to AlarmStatTask.sendFeedback. The choice is tracked in selectedItems, keyed by each
 * box's label text. onClick keeps the map in step with the boxes by clearing every box and entry,
 * then setting only the clicked one. The sixth box starts selected, and a second button copies the
 * text of the qqnumber view to the clipboard.
 */
package com.android.managementmaster.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.managementmaster.R;
import com.android.managementmaster.weight.HeaderView;
import com.quatenex.stat.utils.AlarmStatTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class Activity_FeedBack extends Activity
		implements
			OnClickListener,
			OnCheckedChangeListener,
			HeaderView.HeaderClickListener {
	private CheckBox question1Box;
	private CheckBox question2Box;
	private CheckBox question3Box;
	private CheckBox question4Box;
	private CheckBox question5Box;
	private CheckBox question6Box;
	/**
	 * Maps each check box's label text to whether it is the current choice. Because the keys are
	 * labels, two boxes with the same text would share one entry. After resetSelections every
	 * label is a key, and at most one value is true.
	 */
	private HashMap<String, Boolean> selectedItems = new HashMap<String, Boolean>();
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managementmaster_activity_feedback);
		this.context = this;
		final HeaderView header = (HeaderView) findViewById(R.id.header);
		header.setOnHeaderClickListener(this);

		question1Box = (CheckBox) findViewById(R.id.easygame_question1);
		question2Box = (CheckBox) findViewById(R.id.easygame_question2);
		question3Box = (CheckBox) findViewById(R.id.easygame_question3);
		question4Box = (CheckBox) findViewById(R.id.easygame_question4);
		question5Box = (CheckBox) findViewById(R.id.easygame_question5);
		question6Box = (CheckBox) findViewById(R.id.easygame_question6);
		// Start state: clear every box, then check only the sixth and record that in the map. A
		// send without touching the list therefore still has a choice.
		uncheckAll();
		question6Box.setChecked(true);
		resetSelections();
		selectedItems.put(question6Box.getText().toString(), true);
		// Click listeners, not checked-change listeners, drive the single choice. The click
		// handler forces the clicked box on, so a second tap on the selected box leaves it
		// selected instead of clearing it.
		question1Box.setOnClickListener(this);
		question2Box.setOnClickListener(this);
		question3Box.setOnClickListener(this);
		question4Box.setOnClickListener(this);
		question5Box.setOnClickListener(this);
		question6Box.setOnClickListener(this);
		final EditText fbContent = (EditText) findViewById(R.id.easygame_content);
		final EditText fbContact = (EditText) findViewById(R.id.easygame_contact);
		Button sendBtn = (Button) findViewById(R.id.easygame_send);
		Button copyBtn = (Button) findViewById(R.id.easygame_copynumber);
		final TextView qqnumber = (TextView) findViewById(R.id.qqnumber);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the payload by appending each label whose value is true, followed by ";".
				// HashMap order is not fixed, but with a single true entry that does not matter.
				// Example: label "Slow", content "hi" and contact "123" give "Slow;hi;123;".
				StringBuffer sb = new StringBuffer();
				Set<Entry<String, Boolean>> sets = selectedItems.entrySet();
				Iterator<Entry<String, Boolean>> it = sets.iterator();
				while (it.hasNext()) {
					Entry<String, Boolean> entry = it.next();
					String key = entry.getKey();
					if (entry.getValue()) {
						sb.append(key + ";");
					}
				}
				// An empty buffer means no box is selected, so the first error is shown and
				// nothing is sent.
				if (sb.toString().length() < 1) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.feedbackwrong1), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The content text is appended as typed and may be empty; only the contact field
				// is checked.
				sb.append(fbContent.getText().toString() + ";");
				// The contact must have at least one non-space character, but the untrimmed text
				// is what gets sent.
				if (fbContact.getText().toString().trim().length() < 1) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.feedbackwrong2), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				sb.append(fbContact.getText().toString() + ";");
				// The success toast and finish follow as soon as sendFeedback returns; nothing
				// here checks its outcome.
				new AlarmStatTask(context).sendFeedback(sb.toString());
				Toast.makeText(context,
						getResources().getString(R.string.sendsuccess),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		copyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the older text-only clipboard API from android.text, which copies the
				// TextView's current text as plain text.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(qqnumber.getText().toString());
				Toast.makeText(
						context,
						getResources().getString(
								R.string.copyok), Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void OnHeaderClick(View v, int which) {
		// Header code 3 closes the form, and typed feedback is not kept anywhere.
		switch (which) {
			case 3 :
				finish();
				break;
		}
	}

	/**
	 * Clears every box and entry and forces buttonView back on. It then writes isChecked into the
	 * map under the matching box's label.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		uncheckAll();
		resetSelections();
		buttonView.setChecked(true);
		if (isChecked) {
			if (buttonView.getId() == R.id.easygame_question1)
				selectedItems.put(question1Box.getText().toString(), true);
			else if (buttonView.getId() == R.id.easygame_question2)
				selectedItems.put(question2Box.getText().toString(), true);
			else if (buttonView.getId() == R.id.easygame_question3)
				selectedItems.put(question3Box.getText().toString(), true);
			else if (buttonView.getId() == R.id.easygame_question4)
				selectedItems.put(question4Box.getText().toString(), true);
			else if (buttonView.getId() == R.id.easygame_question5)
				selectedItems.put(question5Box.getText().toString(), true);
			else if (buttonView.getId() == R.id.easygame_question6)
				selectedItems.put(question6Box.getText().toString(), true);
		} else {
			if (buttonView.getId() == R.id.easygame_question1)
				selectedItems.put(question1Box.getText().toString(), false);
			else if (buttonView.getId() == R.id.easygame_question2)
				selectedItems.put(question2Box.getText().toString(), false);
			else if (buttonView.getId() == R.id.easygame_question3)
				selectedItems.put(question3Box.getText().toString(), false);
			else if (buttonView.getId() == R.id.easygame_question4)
				selectedItems.put(question4Box.getText().toString(), false);
			else if (buttonView.getId() == R.id.easygame_question5)
				selectedItems.put(question5Box.getText().toString(), false);
			else if (buttonView.getId() == R.id.easygame_question6)
				selectedItems.put(question6Box.getText().toString(), false);
		}
	}

	/**
	 * Clears every box; callers then set the single chosen one.
	 */
	private void uncheckAll() {
		question1Box.setChecked(false);
		question2Box.setChecked(false);
		question3Box.setChecked(false);
		question4Box.setChecked(false);
		question5Box.setChecked(false);
		question6Box.setChecked(false);
	}

	/**
	 * Writes false for every label. Afterwards each of the six labels is a key and none is
	 * selected.
	 */
	private void resetSelections() {
		selectedItems.put(question1Box.getText().toString(), false);
		selectedItems.put(question2Box.getText().toString(), false);
		selectedItems.put(question3Box.getText().toString(), false);
		selectedItems.put(question4Box.getText().toString(), false);
		selectedItems.put(question5Box.getText().toString(), false);
		selectedItems.put(question6Box.getText().toString(), false);
	}

	/**
	 * Click handler for the six boxes: clear the boxes and the map, then mark only the clicked
	 * box, both in the map and on screen. An id outside the six leaves everything cleared, since
	 * no branch matches.
	 */
	@Override
	public void onClick(View v) {
		uncheckAll();
		resetSelections();
		if (v.getId() == R.id.easygame_question1) {
			selectedItems.put(question1Box.getText().toString(), true);
			question1Box.setChecked(true);
		} else if (v.getId() == R.id.easygame_question2) {
			selectedItems.put(question2Box.getText().toString(), true);
			question2Box.setChecked(true);
		} else if (v.getId() == R.id.easygame_question3) {
			selectedItems.put(question3Box.getText().toString(), true);
			question3Box.setChecked(true);
		} else if (v.getId() == R.id.easygame_question4) {
			selectedItems.put(question4Box.getText().toString(), true);
			question4Box.setChecked(true);
		} else if (v.getId() == R.id.easygame_question5) {
			selectedItems.put(question5Box.getText().toString(), true);
			question5Box.setChecked(true);
		} else if (v.getId() == R.id.easygame_question6) {
			selectedItems.put(question6Box.getText().toString(), true);
			question6Box.setChecked(true);
		}

	}

}
