// Stand-in for the map SDK's class MapView: a plain surface that shows the overlays (lines and
// marker icons, no map tiles), a logo and zoom controls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout
{
	private BaiduMap mMap;
	private View mSurface;
	private float mDownX, mDownY;

	public MapView(Context context)
	{
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		// Children: 0 the map surface, 1 the logo, 2 the zoom controls.
		mSurface = new Surface(context);
		addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The logo view gets no image here, unlike the map SDK's logo.
		addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		ZoomControls zoom = new ZoomControls(context);
		addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		mMap = new BaiduMap(this);
		zoom.setOnZoomInClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
						new MapStatus.Builder().zoom(mMap.getMapStatus().zoom + 1).build()));
			}
		});
		zoom.setOnZoomOutClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
						new MapStatus.Builder().zoom(mMap.getMapStatus().zoom - 1).build()));
			}
		});
	}

	public BaiduMap getMap()
	{
		return mMap;
	}

	View getSurface()
	{
		return mSurface;
	}

	/** The map surface: draws each polyline and each marker's icon where the projection puts it. */
	private class Surface extends View
	{
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Surface(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			Projection projection = mMap.getProjection();
			for (Overlay overlay : mMap.getOverlays())
			{
				if (overlay instanceof Polyline)
				{
					Polyline line = (Polyline) overlay;
					mPaint.setColor(line.getColor());
					mPaint.setStrokeWidth(line.getWidth());
					Point from = null;
					for (LatLng point : line.getPoints())
					{
						Point to = projection.toScreenLocation(point);
						if (from != null)
						{
							canvas.drawLine(from.x, from.y, to.x, to.y, mPaint);
						}
						from = to;
					}
				}
				else if (overlay instanceof Marker && ((Marker) overlay).mIcon != null
						&& ((Marker) overlay).mIcon.mResourceId != 0)
				{
					Marker marker = (Marker) overlay;
					Point at = projection.toScreenLocation(marker.getPosition());
					Drawable icon = getContext().getDrawable(marker.mIcon.mResourceId);
					int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
					icon.setBounds(at.x - w, at.y - h, at.x + w, at.y + h);
					icon.draw(canvas);
				}
			}
		}
	}

	/**
	 * Empty here, whereas the map SDK's MapView pauses its rendering.
	 */
	public void onPause()
	{
	}

	/**
	 * Empty here, whereas the map SDK's MapView resumes its rendering.
	 */
	public void onResume()
	{
	}

	/**
	 * Only the overlays are cleared; the map SDK's MapView also releases its map.
	 */
	public void onDestroy()
	{
		mMap.clear();
	}

	/** A touch that goes down and up without moving further than the touch slop is a tap. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only taps count here; unlike the map SDK, drags and pinches neither pan nor zoom.
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop)
				{
					mMap.tap(new Point(Math.round(event.getX()), Math.round(event.getY())));
				}
				return true;
			default:
				return true;
		}
	}
}
