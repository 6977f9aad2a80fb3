/*
 * Pager adapter over a list of page views, where each page view is also the key object the pager
 * tracks.
 */
package com.android.hwmonitor.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * pagers适配器。
 */
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * 页面集合。
	 */
	public List<View> pages;

	/**
	 * 默认构造。
	 * @param pages 页面。
	 */
	public ViewPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	/**
	 * 销毁方法， 移除指定位置的内容。
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(this.pages.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	/**
	 * 获取页面个数。
	 */
	@Override
	public int getCount() {
		// The count is fixed at 9 rather than pages.size(), so the list must hold at least nine
		// views or get() throws for the higher positions.
		return 9;
	}

	/**
	 * 指定位置上生成内容。
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(this.pages.get(position));
		// Returning the view itself as the key makes isViewFromObject a plain identity check.
		return this.pages.get(position);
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
		// Nothing is saved or restored by this adapter.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
