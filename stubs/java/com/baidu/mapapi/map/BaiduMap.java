// Stand-in for the map SDK's class BaiduMap: keeps the overlays and the map status; its MapView shows them.
package com.baidu.mapapi.map;

import android.graphics.Color;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	/** How close, in pixels, a tap must come to a polyline to hit it. */
	private static final int HIT_SLOP = 20;

	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener
	{
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnPolylineClickListener
	{
		boolean onPolylineClick(Polyline polyline);
	}

	private final MapView mMapView;
	private final Projection mProjection;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private volatile MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private OnMapClickListener mClickListener;
	private OnMapStatusChangeListener mStatusListener;
	private OnPolylineClickListener mPolylineListener;

	BaiduMap(MapView mapView)
	{
		mMapView = mapView;
		mProjection = new Projection(this);
		setMapType(MAP_TYPE_NORMAL);
	}

	MapView getMapView()
	{
		return mMapView;
	}

	public Overlay addOverlay(OverlayOptions options)
	{
		Overlay overlay = options.createOverlay();
		overlay.mMap = this;
		synchronized (mOverlays)
		{
			mOverlays.add(overlay);
		}
		redraw();
		return overlay;
	}

	void removeOverlay(Overlay overlay)
	{
		synchronized (mOverlays)
		{
			mOverlays.remove(overlay);
		}
		redraw();
	}

	/** A copy of the overlays, for drawing. */
	List<Overlay> getOverlays()
	{
		synchronized (mOverlays)
		{
			return new ArrayList<Overlay>(mOverlays);
		}
	}

	/** Shows a change; callable from any thread, as the playback moves markers from its own. */
	void redraw()
	{
		mMapView.getSurface().postInvalidate();
	}

	public void clear()
	{
		synchronized (mOverlays)
		{
			for (Overlay overlay : mOverlays)
			{
				overlay.mMap = null;
			}
			mOverlays.clear();
		}
		redraw();
	}

	public MapStatus getMapStatus()
	{
		return mStatus;
	}

	/** Applies the update at once and tells the status listener start, change and finish. */
	public void setMapStatus(MapStatusUpdate update)
	{
		MapStatus old = mStatus;
		LatLng target = update.target != null ? update.target : old.target;
		float zoom = Float.isNaN(update.zoom) ? old.zoom : update.zoom;
		if (update.bounds != null)
		{
			target = update.bounds.getCenter();
			zoom = zoomToFit(update.bounds, zoom);
		}
		mStatus = new MapStatus(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
		redraw();
		OnMapStatusChangeListener listener = mStatusListener;
		if (listener != null)
		{
			listener.onMapStatusChangeStart(old);
			listener.onMapStatusChange(mStatus);
			listener.onMapStatusChangeFinish(mStatus);
		}
	}

	/** The stand-in has no animation: the update is applied at once. */
	public void animateMapStatus(MapStatusUpdate update)
	{
		setMapStatus(update);
	}

	/** The largest zoom at which the bounds fit the view; the given zoom when the view has no size. */
	private float zoomToFit(LatLngBounds bounds, float zoom)
	{
		int width = mMapView.getWidth();
		int height = mMapView.getHeight();
		if (width <= 0 || height <= 0)
		{
			return zoom;
		}
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
		double fit = Math.min(width * 360 / (256 * lngSpan), height * 360 / (256 * latSpan));
		return (float) (Math.log(fit) / Math.log(2));
	}

	public void setMapType(int type)
	{
		mMapView.getSurface().setBackgroundColor(type == MAP_TYPE_SATELLITE
				? Color.rgb(0x2E, 0x46, 0x30) : Color.rgb(0xF2, 0xEF, 0xE9));
	}

	public Projection getProjection()
	{
		return mProjection;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener)
	{
		mStatusListener = listener;
	}

	public void setOnPolylineClickListener(OnPolylineClickListener listener)
	{
		mPolylineListener = listener;
	}

	/** A tap at a point of the view: a polyline under it gets the polyline listener, else the map is clicked. */
	void tap(Point point)
	{
		if (mPolylineListener != null)
		{
			Polyline hit = null;
			synchronized (mOverlays)
			{
				for (int i = mOverlays.size() - 1; i >= 0 && hit == null; i--)
				{
					if (mOverlays.get(i) instanceof Polyline && isNear((Polyline) mOverlays.get(i), point))
					{
						hit = (Polyline) mOverlays.get(i);
					}
				}
			}
			if (hit != null)
			{
				mPolylineListener.onPolylineClick(hit);
				return;
			}
		}
		if (mClickListener != null)
		{
			mClickListener.onMapClick(mProjection.fromScreenLocation(point));
		}
	}

	private boolean isNear(Polyline line, Point point)
	{
		List<LatLng> points = line.getPoints();
		for (int i = 0; i + 1 < points.size(); i++)
		{
			Point a = mProjection.toScreenLocation(points.get(i));
			Point b = mProjection.toScreenLocation(points.get(i + 1));
			double dx = b.x - a.x, dy = b.y - a.y;
			double len = dx * dx + dy * dy;
			double t = len == 0 ? 0 : ((point.x - a.x) * dx + (point.y - a.y) * dy) / len;
			t = Math.max(0, Math.min(1, t));
			if (Math.hypot(a.x + t * dx - point.x, a.y + t * dy - point.y) <= HIT_SLOP)
			{
				return true;
			}
		}
		return false;
	}
}
