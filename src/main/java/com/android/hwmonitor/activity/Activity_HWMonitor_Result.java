/*
 * Lists every entry in TestResults.results with its title and message. The message is colored red
 * when it equals the result_fail string, green when it equals result_success, and gray otherwise.
 * The adapter reads the shared results each time a row is drawn, and header click 3 closes the
 * screen.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hwmonitor.display.TestResults;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.HeaderView;

public class Activity_HWMonitor_Result extends Activity implements
		HeaderView.HeaderClickListener {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResUtil.inflateLayout(context,
		"hwmonitor_activity_result"));

		((HeaderView) findViewById(ResUtil.getIdResource(context,
				"master_title"))).setOnHeaderClickListener(Activity_HWMonitor_Result.this);

		ResultAdapter adapter = new ResultAdapter();
		((ListView) findViewById(R.id.list_result)).setAdapter(adapter);

	}

	@Override
	public void OnHeaderClick(View headView, int clickId) {
		switch (clickId) {
		case 3:
			finish();
			break;
		}
	}

	class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TestResults.results.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses rows through a ResultHolder kept in the view tag, so findViewById runs only when
		 * a new row is inflated; if inflating throws, the exception is logged and the row is
		 * returned without text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			ResultHolder holder = null;
			if (convertView == null) {
				try {
					view = ResUtil.inflateLayout(context,
							"hwmonitor_activity_result_item");
					holder = new ResultHolder();
					holder.nameView = (TextView) view
							.findViewById(R.id.tv_name);
					holder.resultView = (TextView) view
							.findViewById(R.id.tv_result);
					view.setTag(holder);
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}
			} else {
				holder = (ResultHolder) convertView.getTag();
			}

			// Messages are compared with the localized strings, so a message in any other wording
			// falls to the gray branch; any failure while filling the row is logged and the row is
			// still returned.
			try {
				String message = TestResults.results.get(position).getMessage();
				holder.nameView.setText(TestResults.results.get(position).getTitle());
				holder.resultView.setText(message);

				if (message.equals(ResUtil.getString(context,"result_fail"))) {
					holder.resultView.setTextColor(ResUtil.getColor(context,R.color.red));
				} else if (message.equals(ResUtil.getString(context,"result_success"))) {
					holder.resultView.setTextColor(ResUtil.getColor(context,R.color.green));
				} else {
					holder.resultView.setTextColor(ResUtil.getColor(context,R.color.gray_hard));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Cached text views of one result row, stored as the row's tag.
	 */
	class ResultHolder {
		public TextView nameView;
		public TextView resultView;
	}

}
