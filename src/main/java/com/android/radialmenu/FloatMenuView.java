/*
 * A blank view whose constructor starts FloatRadialMenuActivity, so each new instance opens the
 * menu once. NEW_TASK is added because an activity cannot otherwise be started from a non-activity
 * context.
 */
package com.android.radialmenu;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 菜单的悬浮窗位置；菜单本身是FloatRadialMenuActivity，再点logo时由RADIAL_CLOSE广播关闭
 */
public class FloatMenuView extends View {

	public FloatMenuView(Context context) {
		super(context);
		Intent intent = new Intent(context, FloatRadialMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
