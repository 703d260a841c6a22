package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mc.caronline.activity.TrackingActivity;
import com.mc.caronline.activity.ZhenduanActivity;
import com.mc.caronline.utils.CarItem;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The diagnosis opened from the tracking screen, its report and the feedback it hands on,
 * and the colours of its results.
 */
public class DiagnosisTest extends AppRun {

	@Test
	public void diagnosisFromTrackingReportsAndOpensFeedback() {
		ZhenduanActivity zd = diagnose("粤B12345", "868120000000001", "NORM", "2027-06-30");
		assertResult(zd, R.id.renew_date_result, "正常", R.color.good);
		assertResult(zd, R.id.card_result, "在线", R.color.good);
		assertResult(zd, R.id.term_result, "正常", R.color.good);
		String report = text(zd, R.id.report);
		assertTrue(report, report.contains("纬度：22.5431\n经度：114.0579\n"));
		assertTrue(report, report.contains("地址：深圳市南山区科技园"));

		zd.findViewById(R.id.fanKui).performClick();
		Intent fanKui = shadowOf(zd).getNextStartedActivity();
		assertEquals(FanKuiActivity.class.getName(), fanKui.getComponent().getClassName());
		assertEquals(report, fanKui.getStringExtra("info"));
		assertEquals("868120000000001", fanKui.getStringExtra("imei"));
		assertEquals("demo", fanKui.getStringExtra("userId"));
		assertTrue(zd.isFinishing());
	}

	@Test
	public void badResultsAreRed() {
		// Expired renewal, a SIM card the operator reports as cut off, and an offline device.
		ZhenduanActivity zd = diagnose("粤B67890", "868120000000002", "OTLN", "2020-01-01");
		assertResult(zd, R.id.renew_date_result, "过期", R.color.bad);
		assertResult(zd, R.id.card_result, "停机", R.color.bad);
		assertResult(zd, R.id.term_result, "离线", R.color.bad);
		// A SIM number that is not a 10648 one is not asked about: 未知, with what to try instead.
		zd = diagnose("粤C11111", "868120000000003", "STOP", "2027-12-31");
		assertResult(zd, R.id.card_result, "未知", R.color.bad);
		assertTrue(text(zd, R.id.report).contains("号码操作："));
	}

	/**
	 * Starts tracking with the car as the list builds it, opens the diagnosis from its button once
	 * the first position is in, and runs it to the address line.
	 */
	private ZhenduanActivity diagnose(String name, String imei, String status, String renewDate) {
		Intent track = new Intent(app, TrackingActivity.class).putExtra("m_caritem",
				new CarItem(name, imei, status, "暂无车牌号", renewDate));
		ActivityController<TrackingActivity> tracking = Robolectric.buildActivity(TrackingActivity.class, track).setup();
		waitFor("the first position", () -> text(tracking.get(), R.id.tv_time).length() > 0);
		tracking.get().findViewById(R.id.btn_zd).performClick();
		Intent intent = shadowOf(tracking.get()).getNextStartedActivity();
		tracking.pause().stop().destroy();
		assertEquals(ZhenduanActivity.class.getName(), intent.getComponent().getClassName());
		ZhenduanActivity zd = Robolectric.buildActivity(ZhenduanActivity.class, intent).setup().get();
		zd.findViewById(R.id.zhenDuan).performClick();
		// The renewal step, and the SIM step for a number it cannot ask about, are 3 s delayed
		// messages: the clock moves on while the requests are answered.
		waitFor("the report", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return text(zd, R.id.report).contains("地址：");
		});
		return zd;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertResult(ZhenduanActivity zd, int id, String text, int colour) {
		TextView result = zd.findViewById(id);
		assertEquals(text, result.getText().toString());
		assertEquals(text, zd.getColor(colour), result.getCurrentTextColor());
	}
}
