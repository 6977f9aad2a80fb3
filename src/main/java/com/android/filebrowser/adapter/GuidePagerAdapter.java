/*
 * Feeds a ViewPager from a fixed list of page views. A page's view is added to the pager when it
 * is instantiated and removed when it is destroyed, and the view itself serves as the page key.
 */
package com.android.filebrowser.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	public List<View> views;

	public GuidePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// The page count is fixed at eight, so views must hold at least eight entries, or
		// instantiateItem fails on get.
		return 8;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
