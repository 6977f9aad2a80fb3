/*
 * Pages a fixed list of views for a ViewPager, adding the view for a position when the pager
 * creates that page and removing it when the pager destroys it.
 */
package com.android.trashclean.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
	public List<View> pages;

	public ViewPagerAdapter(List<View> pages)
	{
		this.pages = pages;
	}

	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView(pages.get(position));
	}

	public void finishUpdate(View container)
	{
	}

	public int getCount()
	{
		// The count is fixed at 5 whatever the size of pages, so pages must hold at least five
		// views or get throws IndexOutOfBoundsException.
		return 5;
	}

	public Object instantiateItem(View container, int position)
	{
		((ViewPager) container).addView(pages.get(position));
		// The view itself is the page key, so isViewFromObject only needs to compare identity.
		return pages.get(position);
	}

	public boolean isViewFromObject(View view, Object object)
	{
		return (view == object);
	}

	public void restoreState(Parcelable state, ClassLoader loader)
	{
	}

	public Parcelable saveState()
	{
		return null;
	}

	public void startUpdate(View container)
	{
	}

}
