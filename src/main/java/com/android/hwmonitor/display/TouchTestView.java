/*
 * A full-screen touch visualizer. When the surface gets its size, it records width and height,
 * derives a scale factor and draws a centered hint on black. Each touch event clears the surface
 * and, unless the action is ACTION_UP, draws up to ten pointers. Each pointer gets crosshair
 * lines, coordinate text and a circle, colored by its pointer id. Drawing sizes depend on width,
 * height and scale from surfaceChanged, which stay 0, 0 and 1.0 until that callback runs.
 */
package com.android.hwmonitor.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.managementmaster.util.ResUtil;

/**
 * 触屏测试控件
 */
public class TouchTestView extends SurfaceView implements
		SurfaceHolder.Callback {
	// 坐标画笔
	private Paint textPaint = new Paint();
	// 触点画笔
	private Paint[] pointerPaints = new Paint[10];
	// 触点颜色
	private int[] pointerColors = new int[10];

	// 提示文字
	private static String hintText;

	// 屏幕宽度，高度
	private int width, height;

	// 放大比
	private float scale = 1.0f;

	public TouchTestView(Context context) {
		super(context);
		// Registering the callback is what makes surfaceChanged run and set the size and scale.
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initPaints();
		// The hint is static, so each new instance overwrites it for all instances.
		hintText = ResUtil.getString(getContext(), "screen_test_hint");
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		textPaint.setColor(Color.WHITE);

		pointerColors[0] = Color.BLUE;
		pointerColors[1] = Color.RED;
		pointerColors[2] = Color.GREEN;
		pointerColors[3] = Color.YELLOW;
		pointerColors[4] = Color.CYAN;
		pointerColors[5] = Color.MAGENTA;
		pointerColors[6] = Color.DKGRAY;
		pointerColors[7] = Color.WHITE;
		pointerColors[8] = Color.LTGRAY;
		pointerColors[9] = Color.GRAY;

		// Must run after pointerColors is filled; paint i takes color i.
		for (int i = 0; i < 10; i++) {
			pointerPaints[i] = new Paint();
			pointerPaints[i].setColor(pointerColors[i]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointers = event.getPointerCount();
		// 最多处理10个触点
		if (pointers > 10) {
			pointers = 10;
		}
		// 从划布获取操作对象
		SurfaceHolder sh = this.getHolder();
		// lockCanvas can return null, and then the event is still consumed but nothing is drawn.
		Canvas canvas = sh.lockCanvas();
		// 清空画布
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			// 抬起时不绘制
			if (event.getAction() != MotionEvent.ACTION_UP) {
				for (int index = 0; index < pointers; index++) {
					int dx = (int) event.getX(index);
					int dy = (int) event.getY(index);
					int id = event.getPointerId(index);
					// The id is taken modulo ten, so pointer id 12 uses paint 2 (green).
					Paint paint = pointerPaints[id % pointerPaints.length];
					drawPointerInfo(dx, dy, paint, index, id, canvas);
				}
				// A second pass draws the circles after every pointer's lines, so no line covers a
				// circle.
				for (int index = 0; index < pointers; index++) {
					int dx = (int) event.getX(index);
					int dy = (int) event.getY(index);
					int id = event.getPointerId(index);
					Paint paint = pointerPaints[id % pointerPaints.length];
					drawPointerCircle(dx, dy, paint, canvas);
				}
			}

			sh.unlockCanvasAndPost(canvas);
		}
		// Returning true keeps later move events of the gesture coming to this view.
		return true;
	}

	/**
	 * 绘制坐标
	 */
	private void drawPointerInfo(int x, int y, Paint paint, int index, int id,
			Canvas canvas) {
		canvas.drawLine(0, y, width, y, paint);
		canvas.drawLine(x, 0, x, height, paint);
		// Each pointer index gets its own text row: at scale 2.0, index 0 sits at y=30 and index 1
		// at y=70.
		int ypos = (int) ((20 * index + 15) * scale);
		canvas.drawText("x" + index + "=" + x, 10 * scale, ypos, textPaint);
		canvas.drawText("y" + index + "=" + y, 70 * scale, ypos, textPaint);
		canvas.drawText("id" + index + "=" + id, width - 55 * scale, ypos,
				textPaint);
	}

	/**
	 * 绘制触点
	 */
	private void drawPointerCircle(int x, int y, Paint paint, Canvas canvas) {
		// The radius is 40 units scaled: at scale 2.0 it is 80 pixels.
		canvas.drawCircle(x, y, 40 * scale, paint);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.width = width;
		this.height = height;
		// The longer side sets the scale, so a 1080x1920 surface gives 1920/480=4.0 and a text
		// size of 56.
		if (width > height) {
			this.scale = width / 480.0f;
		} else {
			this.scale = height / 480.0f;
		}
		textPaint.setTextSize(14 * scale);
		SurfaceHolder sh = this.getHolder();
		Canvas canvas = sh.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			float tw = textPaint.measureText(hintText);
			// The x position centers the measured text width, and y is the text baseline at half
			// the height.
			canvas.drawText(hintText, width / 2 - tw / 2, height / 2, textPaint);
			sh.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Nothing is drawn here; the first drawing happens in surfaceChanged once the size is known.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
