/*
 * A RelativeLayout that inflates a resize layout with four edge buttons and lets a drag move a
 * selection rectangle, ChooseArea. onTouchEvent records the finger position on ACTION_DOWN. On
 * each ACTION_MOVE it shifts the rectangle by the change since the previous event and requests a
 * redraw.
 */
package com.mc.caronline.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mc.caronline.R;

public class resizelayer extends RelativeLayout {
	private final String TAG = "resizelayer";
	private RelativeLayout parent;
	private ImageButton m_btnleft;
	private ImageButton m_btntop;
	private ImageButton m_btnright;
	private ImageButton m_btnbottom;
	private float _startx;
	private float _starty;
	private float _mx;
	private float _my;
	private RectF ChooseArea = null;

	public resizelayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		parent = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_resize, this);

		// These values come from the view's position at construction time, which is read before
		// any layout pass.
		_mx = getLeft();
		_my = getTop();
		ChooseArea = new RectF();
		ChooseArea.set(getLeft(), getTop(), getRight(), getBottom());

		m_btnleft = (ImageButton) findViewById(R.id.btnleft);
		m_btntop = (ImageButton) findViewById(R.id.btntop);
		m_btnright = (ImageButton) findViewById(R.id.btnright);
		m_btnbottom = (ImageButton) findViewById(R.id.btnbottom);
	}
	
	/**
	 * On DOWN this saves the view's left edge and the touch x. On MOVE it invalidates the strip
	 * from the touch x to the view's right edge, then invalidates the parent.
	 */
	OnTouchListener onLeftTouch = new OnTouchListener() {
		private float _startx;
		private float _x;
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (e.getAction()==MotionEvent.ACTION_DOWN){
            	_x = v.getLeft();
                _startx = e.getX();
            }else if (e.getAction()==MotionEvent.ACTION_MOVE){
                float _offsetx = _startx-e.getX();
                Log.d(TAG, String.valueOf(e.getX()));
                v.invalidate((int)e.getX(), v.getTop(), v.getRight(), v.getBottom());
                  parent.setFocusable(true);
                  parent.invalidate();
            }
            return true;
        }
    };

	/**
	 * Instances built here skip the inflate, so the edge buttons and ChooseArea stay null.
	 */
	public resizelayer(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			_startx = e.getX();
			_starty = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// shift the selection area by the drag offset
			float _offsetx = _startx - e.getX();
			float _offsety = _starty - e.getY();
			// The offset is measured from the last point. Subtracting start minus current
			// moves the rectangle the same way as the finger.
			ChooseArea.set(ChooseArea.left-_offsetx, ChooseArea.top-_offsety, ChooseArea.right-_offsetx, ChooseArea.bottom-_offsety);
			// Resetting the start point makes each offset incremental: x 100 then 110 gives an
			// offset of -10, moving both edges by +10, and a next move to 115 adds 5 more.
			_startx = e.getX();
			_starty = e.getY();
			Log.d(TAG,"move left:" + String.valueOf(ChooseArea.left));
			postInvalidate();
		}
		// Returning true claims the gesture, so MOVE events keep arriving after DOWN.
		return true;
	}
}
