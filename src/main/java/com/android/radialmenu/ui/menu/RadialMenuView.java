/*
 * Custom view that draws an equal sector for each item around an optional center circle, and maps
 * touches back to items using the same geometry. start(i) and sweep() feed both onDraw and itemAt,
 * so drawing and hit-testing agree on where each sector lies. A touch selects an item on
 * ACTION_DOWN and calls press() on ACTION_UP only when lifted over that same item; the highlight
 * clears after animationDuration. The view measures itself as a square twice the outer radius.
 */
package com.android.radialmenu.ui.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.android.radialmenu.menu.ArcPath;
import com.android.radialmenu.menu.MenuAnimationHelper;
import com.android.radialmenu.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 环形菜单：中心一项(图标为getIconResource()的drawable)，外环平分给其余各项(显示副标题)，
 * 点中哪一项就调用它的press()
 */
public class RadialMenuView extends View {
	/**
	 * An instance of the subclass below, used to reach the protected hit-test helpers.
	 */
	private final Helper helper = new Helper();
	private List<MenuItem> items = new ArrayList<MenuItem>();
	private MenuItem centerItem;
	/**
	 * Item under the last ACTION_DOWN. It drives the highlight and must match on ACTION_UP for
	 * press() to run.
	 */
	private MenuItem selected;
	private boolean animating;
	private long animationDuration;
	/**
	 * Pixel defaults, used until setRingRadius and setIconSize replace them.
	 */
	private int centerRadius = 50;
	private int outerRadius = 100;
	private int iconSize = 30;
	private Paint outlinePaint = paint(Paint.Style.STROKE);
	private Paint innerRingPaint = paint(Paint.Style.FILL);
	private Paint outerRingPaint = paint(Paint.Style.FILL);
	private Paint selectedPaint = paint(Paint.Style.STROKE);
	private Paint selectedFillPaint = paint(Paint.Style.FILL);
	private Paint textPaint = paint(Paint.Style.FILL);

	public RadialMenuView(Context context) {
		super(context);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private static Paint paint(Paint.Style style) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(style);
		// The stroke width matters only for the STROKE paints.
		p.setStrokeWidth(3);
		return p;
	}

	private static void setColor(Paint p, int color, int alpha) {
		p.setColor(color);
		// setColor also sets alpha from the color, so alpha is applied afterwards to override it.
		p.setAlpha(alpha);
	}

	/** 访问menu包里protected的帮助方法 */
	private static class Helper extends MenuAnimationHelper {
		boolean inSector(double x, double y, float cx, float cy, int r1, int r2, double a1, double b1) {
			return isTouchInSector(x, y, cx, cy, r1, r2, a1, b1);
		}

		boolean inCircle(double cx, double cy, double x, double y, double r) {
			return isWithinRadius(cx, cy, x, y, r);
		}
	}

	public MenuItem getFirstItem() {
		// Throws IndexOutOfBoundsException when no items have been added; getSecondItem needs at
		// least two.
		return items.get(0);
	}

	public MenuItem getSecondItem() {
		return items.get(1);
	}

	/** 选中项高亮保持的时间 */
	public void setAnimationDuration(long duration) {
		animationDuration = duration;
	}

	/** 中心项的直径、外环的半径 */
	public void setRingRadius(int centerDiameter, int outerRadius) {
		// The caller passes a diameter, which is halved to the radius used for drawing and hit
		// tests; 100 gives 50.
		this.centerRadius = centerDiameter / 2;
		this.outerRadius = outerRadius;
		// requestLayout is needed because onMeasure derives the size from outerRadius.
		requestLayout();
	}

	/** 中心图标的最小、最大半边长 */
	public void setIconSize(int min, int max) {
		// Only the larger value is kept, and it is half the icon's side: (20, 30) draws a 60-pixel
		// square.
		iconSize = Math.max(min, max);
	}

	public void setTextSize(int size) {
		textPaint.setTextSize(size);
	}

	public void setOutlineColor(int color, int alpha) {
		setColor(outlinePaint, color, alpha);
	}

	public void setInnerRingColor(int color, int alpha) {
		setColor(innerRingPaint, color, alpha);
	}

	public void setOuterRingColor(int color, int alpha) {
		setColor(outerRingPaint, color, alpha);
	}

	public void setSelectedColor(int color, int alpha) {
		setColor(selectedPaint, color, alpha);
	}

	public void setSelectedFillColor(int color, int alpha) {
		setColor(selectedFillPaint, color, alpha);
	}

	public void setTextColor(int color, int alpha) {
		setColor(textPaint, color, alpha);
	}

	public void setCenterItem(MenuItem item) {
		centerItem = item;
	}

	public void addMenuItems(List<MenuItem> list) {
		items.addAll(list);
		invalidate();
	}

	/** 翻转动画期间不画选中高亮 */
	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	private float sweep() {
		// Each item gets an equal share of the circle; four items get 90 degrees each.
		return 360f / items.size();
	}

	/** 第一项从左边(90度)开始，顺时针排列 */
	private float start(int i) {
		// Labels are placed with cos and sin in screen coordinates, where y grows downward. With
		// four items, item 0's label sits at 135 degrees, below and to the left of the center.
		return 90 + i * sweep();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view is always a square of twice outerRadius, which
		// is 200 by 200 with the defaults.
		setMeasuredDimension(outerRadius * 2, outerRadius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		canvas.drawCircle(cx, cy, outerRadius, outerRingPaint);
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = items.get(i);
			// A new path is built for each item on every frame, spanning from the center radius to
			// the outer radius across that item's sector.
			ArcPath path = new ArcPath(cx, cy, centerRadius, outerRadius, start(i), sweep()) {};
			// The highlight is suppressed while animating, so no selection is drawn during a flip.
			boolean sel = item == selected && !animating;
			canvas.drawPath(path, sel ? selectedFillPaint : innerRingPaint);
			// The fill is drawn first and the outline after it, so the outline stays visible on
			// top.
			canvas.drawPath(path, sel ? selectedPaint : outlinePaint);
			if (item.getSubtitle() != null) {
				double mid = Math.toRadians(start(i) + sweep() / 2);
				// Labels sit halfway between the two radii at the sector's middle angle; with
				// radii 50 and 100 that is 75 pixels out. The x position is the text centre and
				// the y position its baseline.
				float r = (centerRadius + outerRadius) / 2f;
				canvas.drawText(item.getSubtitle(), cx + (float) (r * Math.cos(mid)),
						cy + (float) (r * Math.sin(mid)), textPaint);
			}
		}
		if (centerItem != null) {
			// The center is drawn after the ring, so it covers the inner ends of the sectors.
			canvas.drawCircle(cx, cy, centerRadius, centerItem == selected && !animating ? selectedFillPaint : innerRingPaint);
			canvas.drawCircle(cx, cy, centerRadius, centerItem == selected && !animating ? selectedPaint : outlinePaint);
			// An icon id of 0 means no icon is drawn.
			if (centerItem.getIconResource() != 0) {
				Drawable icon = getResources().getDrawable(centerItem.getIconResource());
				icon.setBounds(cx - iconSize, cy - iconSize, cx + iconSize, cy + iconSize);
				icon.draw(canvas);
			}
		}
	}

	private MenuItem itemAt(float x, float y) {
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		// The center is checked first, so a touch inside centerRadius never reaches a sector.
		if (centerItem != null && helper.inCircle(cx, cy, x, y, centerRadius)) {
			return centerItem;
		}
		for (int i = 0; i < items.size(); i++) {
			// Angles are converted to radians for the helper. A touch outside the rings, or with
			// no items, returns null.
			if (helper.inSector(x, y, cx, cy, centerRadius, outerRadius,
					Math.toRadians(start(i)), Math.toRadians(sweep()))) {
				return items.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MenuItem item = itemAt(event.getX(), event.getY());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down over empty space sets selected to null, so nothing fires on the following up.
			selected = item;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// press() runs only when the finger lifts over the same item it went down on; dragging
			// off cancels it.
			if (item != null && item == selected) {
				item.press();
			}
			// After any up, the highlight stays for animationDuration and is then cleared.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					selected = null;
					invalidate();
				}
			}, animationDuration);
		}
		// Consuming every event keeps the later MOVE and UP events coming to this view after DOWN.
		return true;
	}
}
