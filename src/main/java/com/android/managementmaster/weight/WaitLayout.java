/*
 * Wraps an inflated loading overlay that holds a progress bar and a text line, and shows it as
 * soon as it is built. Callers switch it with hide and show, or show text with the spinner removed
 * (showLoading) or with the spinner left as it was (showMessage).
 */
package com.android.managementmaster.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.managementmaster.util.ResUtil;

/**
 * 进度条缓冲提示页面
 */
public class WaitLayout extends LinearLayout
{

    private Context context;
    
	private RelativeLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView loadingText;

	public WaitLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView()
	{
		View view = ResUtil.inflateLayout(context, "managementmaster_waitlayout");
		addView(view);
		loadingLayout = (RelativeLayout) view.findViewById(ResUtil.getIdResource(context, "loading"));
		loadingText = (TextView) view.findViewById(ResUtil.getIdResource(context, "tv_loading"));
		progressBar = (ProgressBar) view.findViewById(ResUtil.getIdResource(context, "progressBar1"));
		// The overlay is visible from construction, so callers must call hide() once their content
		// is ready.
		show();
	}
	
	/**
	 * 设置背景颜色
	 * @param color
	 */
	public void setMaskColor(int color)
	{
		loadingLayout.setBackgroundColor(color);
	}
	

	/**
	 * 隐藏进度条提示
	 */
	public void hide()
	{
		// GONE also frees the overlay's space in the layout. show() brings back the overlay but
		// not a progress bar that showLoading set to GONE.
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示进度条提示
	 */
	public void show()
	{
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏进度条，只显示提示文字
	 */
	public void showLoading(String text)
	{
		try
		{
			loadingLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// The text is passed through ResUtil.getString before display, so callers may pass a
			// resource name rather than literal text. Any failure is caught and only logged.
			text = ResUtil.getString(context, text);
			loadingText.setText(text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 显示提示文字
	 */
	public void showMessage(String text)
	{
		try {
			loadingLayout.setVisibility(View.VISIBLE);
			// The progress bar's visibility is not changed here, so it stays as the last call left
			// it.
			text = ResUtil.getString(context, text);
			loadingText.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
