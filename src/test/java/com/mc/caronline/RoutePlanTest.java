package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.activity.RoutePlanActivity;
import com.mc.caronline.app.App;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Driving routes from my location to the car, and the refused navigator. */
public class RoutePlanTest extends AppRun {

	/** Opens the route screen with the extras TrackingActivity sends for car 1 (22.5431, 114.0579). */
	private RoutePlanActivity open(double myLat) {
		App.mcurLocation = new LatLng(myLat, 114.0579);
		RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class,
				new Intent(app, RoutePlanActivity.class).putExtra("carlat", 22.5431).putExtra("carlng", 114.0579))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return route;
	}

	private static String text(RoutePlanActivity route, int id) {
		return ((TextView) route.findViewById(id)).getText().toString();
	}

	@Test
	public void threeRoutesTabsAndRefusedNavigation() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 0.45 degrees south of the car: 50038 m, 4503 s at the stand-in's 40 km/h
		RoutePlanActivity route = open(22.5431 - 0.45);
		MapView map = (MapView) ((ViewGroup) route.findViewById(R.id.mapview_layout)).getChildAt(0);
		List<Overlay> drawn = ReflectionHelpers.getField(map.getMap(), "mOverlays");
		// three routes; the shortest one's line is drawn once more in its own colour
		assertEquals(4, drawn.stream().filter(o -> o instanceof Polyline).count());
		assertEquals("耗时：1小时15分钟", text(route, R.id.needtime));
		assertEquals("里程：50.04公里", text(route, R.id.totaldistince));
		assertTrue(ShadowToast.showedToast("key校验失败, 授权服务器拒绝了该key"));

		for (int tab : new int[] { R.id.mintime, R.id.avoidjam, R.id.mindist }) {
			((TextView) route.findViewById(R.id.needtime)).setText("");
			((TextView) route.findViewById(R.id.totaldistince)).setText("");
			route.findViewById(tab).performClick();
			assertEquals(Color.WHITE, ((ColorDrawable) route.findViewById(tab).getBackground()).getColor());
			// the selected route's line is drawn last, over the grey ones
			Overlay top = drawn.stream().filter(o -> o instanceof Polyline).reduce((a, b) -> b).get();
			assertEquals(RoutePlanActivity.ZISE, (int) ReflectionHelpers.getField(top, "mColor"));
			assertEquals("耗时：1小时15分钟", text(route, R.id.needtime));
			assertEquals("里程：50.04公里", text(route, R.id.totaldistince));
		}

		route.findViewById(R.id.real_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("导航失败", ShadowToast.getTextOfLatestToast());
	}

	/** Up to 1000 m the distance stays in metres, and under an hour the time is minutes only. */
	@Test
	public void shortRouteInMetresAndMinutes() {
		// 0.008 degrees: 890 m, 80 s
		RoutePlanActivity route = open(22.5431 - 0.008);
		assertEquals("耗时：1分钟", text(route, R.id.needtime));
		assertEquals("里程：890米", text(route, R.id.totaldistince));
	}
}
