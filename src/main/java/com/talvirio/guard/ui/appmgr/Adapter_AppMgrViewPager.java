/*
 * Pager adapter over a caller-owned list of page views. instantiateItem adds the view at a
 * position to the ViewPager and returns that view as its key, destroyItem removes it, and
 * isViewFromObject matches by identity. The count is fixed at five, so the list must hold at least
 * five views.
 */
package com.talvirio.guard.ui.appmgr;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class Adapter_AppMgrViewPager extends PagerAdapter {


	public List<View> mListViews;

	public Adapter_AppMgrViewPager(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mListViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return 5;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mListViews.get(position));
		return mListViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
