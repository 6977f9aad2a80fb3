/*
 * Sort-order picker: highlights the row matching the caller's "index" extra and returns the tapped
 * row position as the "index" result.
 */
package com.android.filebrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.filebrowser.adapter.OrderAdapter;
import com.android.managementmaster.R;

public class Dialog_Order extends Activity implements AdapterView.OnItemClickListener{
	private Context context;
	private OrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.filebrowser_dialog_order);

		Intent intent = getIntent();
		int index = intent.getIntExtra("index", 0);

		int selected = 0;
		// Caller codes map to rows 2 to 2, 4 to 1, 6 to 3, and anything else to row 0; for
		// example, passing 4 highlights row 1.
		switch (index) {
		case 2:
			selected = 2;
			break;
		case 4:
			selected = 1;
			break;
		case 6:
			selected = 3;
			break;
		}
		
		adapter = new OrderAdapter(context, selected);
		ListView listView = (ListView) findViewById(R.id.list_order);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.setSelected(position);

		// The result carries the row position, not a caller code, so tapping row 2 after opening
		// with 4 returns 2.
		Intent intent = new Intent(this, Activity_Sdcards.class);
		intent.putExtra("index", position);
		setResult(RESULT_OK, intent);
		finish();
	}
}
