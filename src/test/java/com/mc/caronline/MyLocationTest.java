/*
 * Gives the location shadow a GPS fix, asks App.getMyPoint for it through a main-looper handler,
 * and checks that exactly one message 11 arrives. Its LatLng is the very object App keeps in
 * mcurLocation. A second fix, requested through mLocationClient, only moves mcurLocation.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.app.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** App.getMyPoint hands the next fix to its caller once, and keeps it in App.mcurLocation. */
public class MyLocationTest extends AppRun {

	private static void fix(Context context, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The current time makes this fix the newest one known.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void myPointArrivesAsMessage11() {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copies the message, because the looper recycles the original once handleMessage
				// returns.
				got.add(Message.obtain(msg));
			}
		};
		fix(app, 22.54, 113.95);
		App.getInstance().getMyPoint(handler);
		waitFor("my point", () -> got.size() > 0);
		assertEquals(11, got.get(0).what);
		LatLng p = (LatLng) got.get(0).obj;
		assertEquals(22.54, p.latitude, 1e-9);
		assertEquals(113.95, p.longitude, 1e-9);
		assertSame(p, App.mcurLocation);

		// A later fix only updates App.mcurLocation; the caller got its one message.
		fix(app, 22.60, 114.00);
		App.getInstance().mLocationClient.requestLocation();
		waitFor("next fix", () -> App.mcurLocation.latitude == 22.60);
		// The handler still holds only the first message.
		assertEquals(1, got.size());
	}
}
