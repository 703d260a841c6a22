package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.bocsoft.ofa.httpclient.AsyncHttpResponseHandler;
import com.mc.caronline.app.PreferenceHead;
import com.mc.caronline.net.AddressNet;
import com.mc.caronline.net.UserNet;
import com.mc.caronline.update.StreamUtil;
import com.mc.caronline.utils.CarsAroundMeThread;
import com.mc.caronline.utils.DomainUtil;
import com.mc.caronline.utils.FormatUtil;
import com.mc.caronline.view.ExceptionInfoTimeSetDialog_bak;
import com.mc.caronline.view.LoginDialog;
import com.mc.caronline.view.SOSNumberDialog;
import com.mc.caronline.view.SetIntervalDialog;
import com.mc.caronline.view.resizelayer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The dialogs and helpers other screens call. */
public class HelpersTest extends AppRun {

	private Activity host;
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void host() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void intervalDialogSendsChosenSeconds() {
		// The current interval of 10 seconds is passed in, so the dialog starts with rdb2 checked.
		SetIntervalDialog dialog = new SetIntervalDialog(host, "刷新间隔", 10, handler);
		dialog.show();
		RadioButton ten = dialog.findViewById(R.id.rdb2);
		// The current value starts checked without a message; tapping it again only closes.
		assertTrue(ten.isChecked());
		ten.performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(got.isEmpty());

		dialog.show();
		((RadioButton) dialog.findViewById(R.id.rdb5)).performClick();
		idle();
		assertEquals(1, got.size());
		// Choosing rdb5 sends one message with what 12 and obj 180, the seconds for that choice.
		assertEquals(12, got.get(0).what);
		assertEquals(180, got.get(0).obj);
		assertFalse(dialog.isShowing());
	}

	/** In both AlertDialogs the OK button sits in the negative slot. */
	@Test
	public void loginAndSosDialogsHandOnTrimmedInput() {
		final String[] login = new String[2];
		LoginDialog dialog = new LoginDialog(host);
		dialog.setOnInputUsernameAndPwdListener((name, pwd) -> {
			login[0] = name;
			login[1] = pwd;
		});
		dialog.show();
		((EditText) dialog.findViewById(R.id.et_username)).setText(" demo ");
		((EditText) dialog.findViewById(R.id.et_password)).setText("123456 ");
		// The OK button of LoginDialog sits in the negative slot.
		Button ok = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		idle();
		assertEquals("demo", login[0]);
		assertEquals("123456", login[1]);

		final String[][] sos = new String[1][];
		// The listener reads the numbers back from the dialog when save is pressed.
		SOSNumberDialog numbers = new SOSNumberDialog(host, true, (d, which) -> sos[0] = ((SOSNumberDialog) d).getNumbers());
		numbers.setNumbers(new String[] { "13800000000", "", "" });
		numbers.show();
		((EditText) numbers.findViewById(R.id.et_num2)).setText(" 13900000000 ");
		Button save = numbers.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("保存", save.getText().toString());
		save.performClick();
		idle();
		// Input is trimmed and the empty third field is kept as "", which gives the trailing
		// comma.
		assertEquals("13800000000,13900000000,", String.join(",", sos[0]));
	}

	/** Only the start date and time reach the listener, joined by "%20" for a URL. */
	@Test
	public void alarmTimeDialogHandsStartOnly() {
		final String[] time = new String[1];
		ExceptionInfoTimeSetDialog_bak dialog = new ExceptionInfoTimeSetDialog_bak(host, null);
		dialog.setOnDateSelectedChangeListener(t -> time[0] = t);
		dialog.show();
		((EditText) dialog.findViewById(R.id.edt_endtime)).setText("12:00");
		dialog.findViewById(R.id.btn_viewhistory).performClick();
		idle();
		// The end time typed in is ignored: the listener gets today's date and 00:00 joined by
		// "%20", the URL encoding of a space.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "%2000:00", time[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void preferenceHeadBackCallsListener() {
		final View[] clicked = new View[1];
		PreferenceHead head = new PreferenceHead(host);
		// The header row is inflated into a FrameLayout, and the listener set afterwards still
		// gets the back click.
		View row = head.getView(null, new FrameLayout(host));
		head.setOnBackButtonClickListener(v -> clicked[0] = v);
		View back = row.findViewById(R.id.header_btn_back);
		back.performClick();
		assertSame(back, clicked[0]);
	}

	/** The resize layer holds its buttons, and a two-step drag moves its area with the finger. */
	@Test
	public void resizeLayerMovesAreaWithDrag() {
		resizelayer layer = new resizelayer(host, Robolectric.buildAttributeSet().build());
		assertNotNull(layer.findViewById(R.id.btnbottom));
		assertTrue(layer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		layer.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 25, 30, 0));
		layer.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 40, 50, 0));
		RectF area = ReflectionHelpers.getField(layer, "ChooseArea");
		// The area ends as a zero-size rectangle at (30, 40), the finger's total travel from (10,
		// 10) to (40, 50) over two moves of (15, 20) each.
		assertEquals(new RectF(30, 40, 30, 40), area);
	}

	@Test
	public void serverHelpers() throws Exception {
		final String[] address = new String[1];
		// Longitude comes first, then latitude.
		AddressNet.getAddress("113.9443", "22.5229", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				address[0] = new String(body, StandardCharsets.UTF_8);
			}
		});
		waitFor("address", () -> address[0] != null);
		assertEquals("深圳市南山区后海", new JSONObject(address[0]).getString("address"));

		new CarsAroundMeThread(handler,
				"http://127.0.0.1:8082/getGps/getGpsServlet?method=tracking&imeis=868120000000001").start();
		waitFor("cars around", () -> got.size() > 0);
		// The thread posts GETDATAOK with the parsed JSON reply as obj.
		assertEquals(CarsAroundMeThread.GETDATAOK, got.get(0).what);
		JSONObject car = ((JSONObject) got.get(0).obj).getJSONArray("data").getJSONObject(0);
		assertEquals("868120000000001", car.getString("imei"));
		assertEquals(22.5431, car.getDouble("lat"), 1e-9);

		// The header name matches despite surrounding spaces, and getCookie also stores the cookie
		// in the public headers used for later requests.
		assertEquals("JSESSIONID=1", UserNet.getCookie(new Header[] { new BasicHeader("Date", "x"),
				new BasicHeader(" Set-Cookie ", "JSESSIONID=1") }));
		assertEquals("JSESSIONID=1", UserNet.getPublicHeaders().get("cookie"));
		// With no Set-Cookie header, or no headers at all, the cookie is the empty string.
		assertEquals("", UserNet.getCookie(new Header[] { new BasicHeader("Date", "x") }));
		assertEquals("", UserNet.getCookie(null));
	}

	@Test
	public void textHelpers() {
		// 1048575 bytes is under one megabyte and is shown in whole kilobytes, 1023K. 1048576
		// bytes switches to megabytes with one decimal.
		assertEquals("1023K", FormatUtil.formatDataSize(1024 * 1024 - 1));
		assertEquals("1.0M", FormatUtil.formatDataSize(1024 * 1024));

		// Longer than the 1 KB read buffer.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			text.append(i).append(',');
		}
		ByteArrayInputStream in = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.US_ASCII));
		assertEquals(text.toString(), StreamUtil.streamToString(in));

		// Each status is accepted either as its digit or as its code, and both map to its index.
		String[][] codes = { { "0", "NORM" }, { "1", "STOP" }, { "2", "QINF" }, { "3", "OTLN" }, { "4", "UNAT" } };
		for (int i = 0; i < codes.length; i++) {
			for (String s : codes[i]) {
				assertEquals(s, i, DomainUtil.getInstance().getStatusCode(s));
			}
		}
		// Lower-case codes and null fall back to 0, the same as NORM.
		for (String unknown : new String[] { "otln", null }) {
			assertEquals(unknown, 0, DomainUtil.getInstance().getStatusCode(unknown));
		}
	}
}
