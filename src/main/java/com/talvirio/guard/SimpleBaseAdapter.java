/*
 * Base adapter that keeps the context, the data list and a LayoutInflater, and answers count, item
 * and id from the list; subclasses provide getView.
 */
package com.talvirio.guard;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类: 保存上下文、数据列表和布局加载器, 子类只需实现getView。
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList;
	protected LayoutInflater mLI;

	public SimpleBaseAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
		mLI = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids change when rows shift.
		return position;
	}
}
