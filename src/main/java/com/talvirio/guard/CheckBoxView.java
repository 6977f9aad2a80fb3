/*
 * Draws a two-state toggle as one child ImageView, choosing its drawable from a checked/unchecked
 * resource pair that a style code selects. The style comes from the first attribute of the
 * CheckBoxView styleable in XML, or from setStyle; tick style is used when the attribute is
 * absent. setChecked and setDefaultChecked store the state and redraw through updateView, which
 * also calls the registered listener unless the silent flag is raised. Only setDefaultChecked
 * raises that flag, so whether the listener is called depends on which setter is used.
 */
package com.talvirio.guard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.managementmaster.R;

public class CheckBoxView extends RelativeLayout {
	
	private ImageView mImageView;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	
	private int mUncheckedResId;
	private int mCheckedResId;
	private boolean mChecked;
	
	/**
	 * If set to true, when CheckBoxView change from checked to unchecked, or
	 * otherwise, the onChangeListener will not be call back
	 */
	private boolean mNoBroadcast = false;

	public static final int CHECKBOX_RADIO_STYLE = 1;
	public static final int CHECKBOX_SLEEK_STYLE = 2;
	public static final int CHECKBOX_TICK_STYLE = 3;
	public static final int CHECKBOX_SLEEK_STYLE_CLOSE = 4;

	/**
	 * Receives the view itself and the new state on each change that is not silenced.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(View group, boolean isChecked);
	}

	public CheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public CheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {

		mImageView = new ImageView(context);
		addView(mImageView);

		int style = -1;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CheckBoxView, 0, 0);
		// Reads index 0 of the styleable as an integer, with -1 marking the attribute as absent.
		style = a.getInteger(0, -1);

		// use TICK as default style
		style = (style == -1) ? CHECKBOX_TICK_STYLE : style;
		setStyle(style);
		
		setDefaultChecked(false);
	}

	/**
	 * Changes only the resource pair; the image is not redrawn until the next setChecked or
	 * setDefaultChecked. Unknown codes throw IllegalArgumentException, including codes read from
	 * XML during construction.
	 */
	public void setStyle(int style) {
		switch (style) {
		case CHECKBOX_RADIO_STYLE:
			// radio style keeps the current drawables
			break;

		// Sleek style shows the forbid drawable when checked and the allow drawable when
		// unchecked; the CLOSE variant swaps them.
		case CHECKBOX_SLEEK_STYLE:
			mCheckedResId = R.drawable.checkbox_forbid;
			mUncheckedResId = R.drawable.checkbox_allow;
			break;
		case CHECKBOX_SLEEK_STYLE_CLOSE:
			mCheckedResId = R.drawable.checkbox_allow;
			mUncheckedResId = R.drawable.checkbox_forbid;
			break;

		case CHECKBOX_TICK_STYLE:
			mCheckedResId = R.drawable.checkbox_tick_checked;
			mUncheckedResId = R.drawable.checkbox_tick_unchecked;
			break;
			
		default:
			throw new IllegalArgumentException("Unknown style");
		}

	}

	/**
	 * Notifies the listener on every call, even when the state is unchanged.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		updateView();
	}
	
	/**
	 * Set the default status of this CheckBoxView, the OnCheckdChangeListener
	 * will not be called back if the status of this CheckBox changed a
	 * checked/unchecked.
	 */
	public void setDefaultChecked(boolean checked) {
		mChecked = checked;
		mNoBroadcast = true;
		updateView();
		mNoBroadcast = false;
	}

	public boolean isChecked() {
		return mChecked;
	}

	private void updateView() {
		if (mChecked) {
			mImageView.setImageResource(mCheckedResId);
		} else {
			mImageView.setImageResource(mUncheckedResId);
		}
		
		if (mNoBroadcast) {
			return;
		}

		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
	}
}
