/*
 * A ListView that, on each touch-down, swaps its selector drawable according to the touched row's
 * position, so the highlight fits the row's place in a rounded list. A single row gets a selector
 * rounded on all corners, the first row one rounded at the top, the last row one rounded at the
 * bottom, and any other row a plain shape.
 */
package com.android.filetransfer.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.managementmaster.R;

public class CornerListView extends ListView {

    public CornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int itemnumber = pointToPosition(x, y);
                // A touch outside any row keeps the current selector.
                if (itemnumber == AdapterView.INVALID_POSITION) {
                    break;
                } else {
                    if (itemnumber == 0) {
                        // With a one-row adapter, position 0 is also the last row, so the fully
                        // rounded selector is used. With 5 rows, touching row 4 gives the
                        // bottom-rounded one.
                        if (itemnumber == (getAdapter().getCount() - 1)) {
                            setSelector(R.drawable.filetransfer_corner_list_round);
                        } else {
                            setSelector(R.drawable.filetransfer_corner_list_round_top);
                        }
                    } else if (itemnumber == (getAdapter().getCount() - 1)) {
                        setSelector(R.drawable.filetransfer_corner_list_round_bottom);
                    } else {
                        setSelector(R.drawable.filetransfer_corner_list_shape);
                    }
                }
            }
        }
        // The superclass still decides whether to intercept; this override only changes the
        // selector.
        return super.onInterceptTouchEvent(ev);
    }

}
