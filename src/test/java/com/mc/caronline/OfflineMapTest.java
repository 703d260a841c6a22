/*
 * Tests the offline map screen, reached from the car's other functions or opened directly. Both
 * pager pages use the id lv for their lists, so open finds the city list beside the search field
 * and takes the other page's list for downloads. Progress is read after advancing the main
 * looper's clock rather than waiting in real time. The tests cover search filtering, starting a
 * download, its progress and end, and that a city already started opens the download tab.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.mc.caronline.activity.OfflineMapActivity;
import com.mc.caronline.activity.OtherActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Offline maps, from the car's other functions to the city list and its downloads. */
public class OfflineMapTest extends AppRun {

	private OfflineMapActivity offline;
	private ViewPager pager;
	private EditText search;
	private ListView cities;
	private ListView downloads;

	private void open(Intent intent) {
		offline = Robolectric.buildActivity(OfflineMapActivity.class, intent).setup().get();
		pager = offline.findViewById(R.id.view_pager);
		// Waits until both pages are inflated and the search field exists, since the fields below
		// are looked up inside them.
		waitFor("pages", () -> pager.findViewById(R.id.et_city_name) != null && pager.getChildCount() == 2);
		search = pager.findViewById(R.id.et_city_name);
		cities = ((View) search.getParent()).findViewById(R.id.lv);
		// The page without a search field is the download page, whichever order the pager holds
		// them in.
		View page = pager.getChildAt(0).findViewById(R.id.et_city_name) == null ? pager.getChildAt(0) : pager.getChildAt(1);
		downloads = page.findViewById(R.id.lv);
	}

	/** Taps the row as shown, once the list has laid it out. */
	private void tapCity(int position) {
		// performItemClick needs the row's view, which exists only once the list has laid it out.
		waitFor("city rows", () -> cities.getChildCount() > position);
		cities.performItemClick(cities.getChildAt(position), position, cities.getItemIdAtPosition(position));
	}

	/** Lets the download run for a while and the lists redraw. */
	private static String after(long ms, ListView list, int id) {
		// idleFor moves the looper's fake clock forward by ms, running any timed progress steps
		// due in that span. Only the first row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	private static String city(ListView list, int position) {
		return ((MKOLSearchRecord) list.getAdapter().getItem(position)).cityName;
	}

	@Test
	public void searchDownloadAndTabs() {
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class, new Intent(app, OtherActivity.class)
				.putExtra("imei", "868120000000001").putExtra("name", "粤B12345")).setup().get();
		other.findViewById(R.id.offlinemapimg).performClick();
		open(shadowOf(other).getNextStartedActivity());

		offline.findViewById(R.id.btn_city_list).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Eight cities unfiltered; typing a name narrows the adapter.
		assertEquals(8, cities.getAdapter().getCount());
		search.setText("深圳");
		assertEquals(1, cities.getAdapter().getCount());
		assertEquals("深圳市", city(cities, 0));
		// several matches keep the list shown
		search.setText("市");
		assertEquals(1, cities.getAdapter().getCount());
		search.setText("");
		assertEquals(8, cities.getAdapter().getCount());
		search.setText("深圳");

		tapCity(0);
		assertEquals(1, pager.getCurrentItem());
		offline.findViewById(R.id.btn_download).performClick();
		assertEquals(0, pager.getCurrentItem());
		// 200 ms gives 25% and 400 ms gives 50%. By 800 ms it reads done, with still only one row.
		assertEquals("25%", after(200, downloads, R.id.tv_progress));
		assertEquals("深圳市", ((TextView) downloads.getChildAt(0).findViewById(R.id.tv_name)).getText());
		assertEquals("50%", after(200, downloads, R.id.tv_progress));
		assertEquals("已完成", after(400, downloads, R.id.tv_progress));
		assertEquals(1, downloads.getChildCount());
		// The city list's size text changes to the downloaded size once the download is done.
		assertEquals("53.0M 已下载", after(0, cities, R.id.tv_size));
	}

	/** A city already downloading or downloaded is not started again: the download tab is shown. */
	@Test
	public void startedCityShowsDownloadTab() {
		open(new Intent(app, OfflineMapActivity.class));
		offline.findViewById(R.id.btn_city_list).performClick();
		// A city not yet started stays on the list tab while its download begins.
		tapCity(0);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("25%", after(200, downloads, R.id.tv_progress));
		// Tapping the same city mid-download switches to the download tab instead of starting
		// again.
		tapCity(0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("已完成", after(600, downloads, R.id.tv_progress));

		offline.findViewById(R.id.btn_city_list).performClick();
		// A finished city also only shows the download tab: it still reads done and keeps one row.
		tapCity(0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("已完成", after(400, downloads, R.id.tv_progress));
		assertEquals(1, downloads.getChildCount());
	}
}
