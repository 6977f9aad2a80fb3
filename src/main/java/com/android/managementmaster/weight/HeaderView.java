/*
 * Builds a title bar from an inflated layout with a title and two image buttons, configured once
 * in the constructor from three styled attributes. Each button's attribute is a code that picks an
 * icon, or hides the button when it is 0. The chosen code is kept in leftState or rightState.
 * Clicks on either button are passed to the registered HeaderClickListener with that stored code,
 * so listeners tell the buttons apart by the code, not by the side.
 */
package com.android.managementmaster.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;

/**
 * 头部导航栏
 */
public class HeaderView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private TextView titleText;
	private ImageView leftButton;
	private ImageView rightButton;

	private HeaderClickListener clickListener;

	/**
	 * Set only by the switches in initView, to 1–3 for the left and 1–4 for the right; for code 0
	 * or any other value the field stays null.
	 */
	private Integer leftState;
	private Integer rightState;

	private RelativeLayout headerLayout;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context, attrs);
	}

	/**
	 * Reads the styled attributes by index: 0 is the title, and 1 and 2 are the left and right
	 * codes, which default to 0 (hidden) when unset. The layout and its child ids are resolved by
	 * resource name through ResUtil, so those resource names must stay as written here.
	 */
	void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HeaderView, 0, 0);
		String title = a.getString(0);
		int leftState = a.getInteger(1, 0);
		int rightState = a.getInteger(2, 0);
		View view = ResUtil.inflateLayout(this.context, "managementmaster_header_view");
		addView(view);
		leftButton = (ImageView) view.findViewById(ResUtil.getIdResource(
				this.context, "header_lbtn_img"));
		leftButton.setOnClickListener(this);
		headerLayout = (RelativeLayout) view.findViewById(ResUtil
				.getIdResource(this.context, "header_view_layout"));
		titleText = (TextView) view.findViewById(ResUtil.getIdResource(this.context,
				"header_text"));
		titleText.setText(title);
		rightButton = (ImageView) view.findViewById(ResUtil.getIdResource(
				this.context, "header_rbtn_img"));
		rightButton.setOnClickListener(this);

		switch (leftState) {
		case 0:// 不可见
			leftButton.setVisibility(View.INVISIBLE);
			break;
		case 1:// 图标
			leftButton.setImageDrawable(ResUtil.getDrawable(context,
					"master_mainicon"));
			// Only the left icon code moves the title to the left; the other codes keep the
			// gravity from the layout.
			titleText.setGravity(Gravity.LEFT);
			this.leftState = 1;
			break;
		case 2:// 菜单
			leftButton.setImageDrawable(ResUtil.getDrawable(context,
					"master_menu_selector"));
			this.leftState = 2;
			break;
		case 3:// 返回
			leftButton.setImageDrawable(ResUtil.getDrawable(context,
					"master_back_selector"));
			this.leftState = 3;
			break;
		}

		switch (rightState) {
		case 0:// 不可见
			rightButton.setVisibility(View.INVISIBLE);
			break;
		case 1:// 图标
			rightButton.setImageDrawable(ResUtil.getDrawable(context,
					"master_mainicon"));
			this.rightState = 1;
			break;
		case 2:// 菜单
			rightButton.setImageDrawable(ResUtil.getDrawable(context,
					"master_menu_selector"));
			this.rightState = 2;
			break;
		case 3:// 返回
			rightButton.setImageDrawable(ResUtil.getDrawable(context,
					"master_back_selector"));
			this.rightState = 3;
			break;
		// Code 4 exists only for the right button; the left switch has no case for it.
		case 4:// 结果
			rightButton.setImageDrawable(ResUtil.getDrawable(context,
					"hwmonitor_result_selector"));
			this.rightState = 4;
			break;

		}
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked id against the ids looked up by the same names the buttons were
		// found with. Nothing happens when no listener has been set.
		if (v.getId() == ResUtil.getIdResource(context, "header_lbtn_img")) {
				if (clickListener != null) {
					clickListener.OnHeaderClick(this, leftState);
				}
		} else if (v.getId() == ResUtil.getIdResource(context,
				"header_rbtn_img")) {
			if(clickListener!= null) {
				clickListener.OnHeaderClick(this, rightState);
			}
		}
	}

	/**
	 * 设置按钮监听
	 * @param clickListener
	 */
	public void setOnHeaderClickListener(HeaderClickListener clickListener) {
		// Replaces any earlier listener; passing null stops the click callbacks.
		this.clickListener = clickListener;
	}

	/**
	 * 头部按钮监听，实现这个接口可以获取点击了哪个按钮
	 */
	public interface HeaderClickListener {
		/**
		 * 用户点击左右按钮时回调
		 * @param view
		 * @param leftOrRight 被点击按钮的状态
		 */
		public void OnHeaderClick(View view, int leftOrRight);
	}

}
