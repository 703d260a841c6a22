/*
 * Sends feedback through FanKuiActivity and queries it through DomainUtil, whose calls report back
 * by posting a message to a handler. The message's what is the OK or FAIL code the caller passed,
 * and its obj holds the result. ask() supplies a main-looper handler, waits for the first message
 * and returns its what and obj. thread() and openFeedbacks() build on ask(). The adapter test
 * checks that one row view switches between the customer and server layouts.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mc.caronline.adapter.FeedbackDetailAdapter;
import com.mc.caronline.utils.DomainUtil;
import com.mc.caronline.utils.Feedback;
import com.mc.caronline.utils.FeedbackDetail;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback sent from its screen, the feedback queries and a thread shown by its adapter. */
public class FeedbackTest extends AppRun {

	/**
	 * Codes passed into DomainUtil calls, so a reply's what tells success (1) from failure (2).
	 */
	private static final int OK = 1, FAIL = 2;

	@Test
	public void feedbackIsSentAndListed() {
		// Counting first lets the test work whatever feedbacks the user already has. The new one
		// is expected at index before, at the end of the list.
		int before = openFeedbacks().size();
		FanKuiActivity screen = fanKui("demo");
		((EditText) screen.findViewById(R.id.et_content)).setText("定位不更新");
		screen.findViewById(R.id.bt_submit).performClick();
		waitFor("the screen to close", screen::isFinishing);
		assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast());

		List<Feedback> after = openFeedbacks();
		assertEquals(before + 1, after.size());
		Feedback sent = after.get(before);
		assertEquals("定位不更新", sent.getContent());
		assertEquals("868120000000001", sent.getMacAddr());
		// Feedback that has just been sent is not yet complete.
		assertFalse(sent.isComplete());
	}

	@Test
	public void refusedFeedbackKeepsTheScreen() {
		// An empty userId makes the submit refused.
		FanKuiActivity screen = fanKui("");
		screen.findViewById(R.id.bt_submit).performClick();
		// The refusal comes back asynchronously, so the test waits for any toast before checking
		// its text.
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void threadShowsBothSidesAndTakesAnswers() {
		FeedbackDetailAdapter adapter = new FeedbackDetailAdapter(thread(), app);
		View row = adapter.getView(0, null, null);
		assertShown(row, R.id.ll_customer, R.id.tv_customer, R.id.ll_server, "车辆一直显示离线");
		// The same row reused for the server's answer.
		assertEquals(row, adapter.getView(1, row, null));
		assertShown(row, R.id.ll_server, R.id.tv_server, R.id.ll_customer, "请检查设备供电和SIM卡是否欠费");

		// Answering thread "1" adds a third detail, which thread() then reads back.
		assertEquals(OK, ask(h -> DomainUtil.getInstance().createAnswer("1", "已充值", false, OK, FAIL, h))[0]);
		List<FeedbackDetail> thread = thread();
		assertEquals(3, thread.size());
		assertEquals("已充值", thread.get(2).getAnswer());
		assertFalse(thread.get(2).getAnswerType());
		// The same answer for thread "99" is reported through the FAIL code.
		assertEquals(FAIL, ask(h -> DomainUtil.getInstance().createAnswer("99", "已充值", false, OK, FAIL, h))[0]);
	}

	/** The screen as the diagnosis opens it. */
	private FanKuiActivity fanKui(String userId) {
		Intent intent = new Intent(app, FanKuiActivity.class).putExtra("info", "设备名称：粤B12345\n")
				.putExtra("imei", "868120000000001").putExtra("userId", userId);
		return Robolectric.buildActivity(FanKuiActivity.class, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static List<Feedback> openFeedbacks() {
		Object[] got = ask(h -> DomainUtil.getInstance().findFeedbacksByUser("demo", false, OK, FAIL, h));
		assertEquals(OK, got[0]);
		return (List<Feedback>) got[1];
	}

	@SuppressWarnings("unchecked")
	private static List<FeedbackDetail> thread() {
		Object[] got = ask(h -> DomainUtil.getInstance().findDetailByFeedback("1", true, OK, FAIL, h));
		assertEquals(OK, got[0]);
		return (List<FeedbackDetail>) got[1];
	}

	/** Runs a call with a main-thread handler and gives its first message's what and obj. */
	private static Object[] ask(Consumer<Handler> call) {
		Object[] got = new Object[2];
		// The handler runs on the main looper, so got is filled only when that looper dispatches
		// the message.
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
				got[1] = msg.obj;
			}
		});
		waitFor("the answer", () -> got[0] != null);
		return got;
	}

	private static void assertShown(View row, int shown, int text, int hidden, String answer) {
		assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
		assertEquals(View.GONE, row.findViewById(hidden).getVisibility());
		assertEquals(answer, ((TextView) row.findViewById(text)).getText().toString());
	}
}
