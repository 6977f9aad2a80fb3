/*
 * Pager adapter over a list of views that are built in advance. instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key, so isViewFromObject compares
 * by identity. destroyItem removes the view again. The count is fixed at five, so the list must
 * hold at least five views.
 */
package com.android.managementmaster.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
	public List<View> views;

	public ViewListPagerAdapter(List<View> mListViews) {
		this.views = mListViews;
	}

	/**
	 * 销毁position位置的界面
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return 5;
	}

	/**
	 * 初始化position位置的界面
	 */

	@Override
	public Object instantiateItem(View container, final int position) {
		((ViewPager) container).addView(views.get(position));
		// Returning the view itself as the key is what lets isViewFromObject use plain identity.
		return views.get(position);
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
		// Nothing is saved, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
