/*
 * Runs a three-stage device check for the CarItem passed in the "carItem" extra, chaining the
 * stages through mHandler. A click on zhenDuan starts the renewal check after a delay. That
 * handler case requests the SIM state, the SIM reply triggers the terminal lookup, and the
 * terminal reply triggers an address lookup. Each stage stops its own progress bar, colors its
 * result text, starts the next bar and appends lines to reportStr, which is mirrored into the
 * report view and later handed to FanKuiActivity.
 */
package com.mc.caronline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mc.caronline.FanKuiActivity;
import com.mc.caronline.R;
import com.mc.caronline.activity.base.BaseActivity;
import com.mc.caronline.utils.CarItem;
import com.mc.caronline.utils.DomainUtil;
import com.mc.caronline.utils.SGUtils;
import com.mc.caronline.utils.SP;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 设备诊断
 */
public class ZhenduanActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes, one per stage; each is handed to DomainUtil together with mHandler so that
	 * the stage's reply lands in the matching handler case.
	 */
	private final int STOP_RENEW = 0x101;
	private final int STOP_CARD = 0x102;
	private final int STOP_TERM = 0x103;
	private final int STOP_ADDRESS = 0x104;
	private SmoothProgressBar renewDateProgress;
	private TextView renew_date_result;
	private SmoothProgressBar cardProgress;
	private TextView card_result;
	private SmoothProgressBar termProgress;
	private TextView term_result;
	private TextView report;
	/**
	 * Built in onCreate and read by the renewal stage to format today's date in the same pattern
	 * as the stored renewal time.
	 */
	private SimpleDateFormat sdf = null;
	private CarItem carItem = null;
	/**
	 * Accumulates report lines across all handler cases and feeds both the report view and the
	 * "info" extra sent with feedback.
	 */
	private StringBuffer reportStr = new StringBuffer();
	private TextView header_title;
	private Button zhenDuan;
	private Button fanKui;
	private ImageButton header_btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhenduan);
		carItem = (CarItem) getIntent().getSerializableExtra("carItem");
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		initView();
	}

	private void initView() {
		this.renewDateProgress = (SmoothProgressBar) this
				.findViewById(R.id.renewDateProgress);
		// Bars begin stopped, so nothing animates until a diagnosis is requested.
		this.renewDateProgress.progressiveStop();
		this.renew_date_result = (TextView) this
				.findViewById(R.id.renew_date_result);
		this.cardProgress = (SmoothProgressBar) this
				.findViewById(R.id.cardProgress);
		this.cardProgress.progressiveStop();
		this.card_result = (TextView) this.findViewById(R.id.card_result);
		this.termProgress = (SmoothProgressBar) this
				.findViewById(R.id.termProgress);
		this.termProgress.progressiveStop();
		this.term_result = (TextView) this.findViewById(R.id.term_result);
		this.report = (TextView) this.findViewById(R.id.report);
		this.header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("设备诊断");
		this.zhenDuan = (Button) findViewById(R.id.zhenDuan);
		zhenDuan.setOnClickListener(this);
		this.fanKui = (Button) findViewById(R.id.fanKui);
		fanKui.setOnClickListener(this);
		this.header_btn_back = (ImageButton) findViewById(R.id.header_btn_back);
		header_btn_back.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_RENEW: {// 续费
				// The report is cleared only here, at the first stage, so pressing "重新诊断" starts a
				// fresh report instead of appending to the old one.
				reportStr.setLength(0);
				// 当前时间，FORMAT
				String nowTime = sdf.format(new Date());
				String renew = "正常";
				renew_date_result.setTextColor(getResources().getColor(
						R.color.good));
				if (!TextUtils.isEmpty(carItem.getRenewTime())) {
					// This is a plain string comparison, which follows date order only when
					// renewTime uses the same zero-padded yyyy-MM-dd pattern. A result above zero
					// means today is later than the renewal day, so that renewal day itself still
					// reads "正常". An empty renewTime skips the check and stays "正常".
					if ((nowTime.compareTo(carItem.getRenewTime())) > 0) {
						renew = "过期";
						renew_date_result.setTextColor(getResources().getColor(
								R.color.bad));
					}
				}
				renewDateProgress.progressiveStop();
				renew_date_result.setText(renew);

				cardProgress.progressiveStart();

				reportStr.append("设备名称：").append(carItem.getName()).append("\n")
						.append("到期时间：").append(carItem.getRenewTime())
						.append("\t").append(renew).append("\n");
				// After this, the SIM state is requested for the trimmed SIM number with STOP_CARD
				// and mHandler, and its string result is read from msg.obj in the next case.
				report.setText(reportStr.toString());

				// 进行下一步诊断：判断号码是否有信号
				DomainUtil.getInstance().testCardState(
						carItem.getSimCard().trim(), STOP_CARD, STOP_CARD,
						mHandler);
				break;
			}
			case STOP_CARD: {// 号码状态
				String cardState = (String) msg.obj;
				reportStr.append("sim卡号：").append(carItem.getSimCard())
						.append("\n");
				// "未知" gets the bad color plus a hint to call or text the number. "在线" is the only
				// good state, and any other state is bad without a hint.
				if (cardState.equals("未知")) {
					card_result.setTextColor(getResources().getColor(
							R.color.bad));
					reportStr.append("号码操作：").append(
							"拨打号码或者发送短信1234，判断是否正常").append("\n");
				} else if (cardState.equals("在线")) {
					card_result.setTextColor(getResources().getColor(
							R.color.good));
				} else {
					card_result.setTextColor(getResources().getColor(
							R.color.bad));
				}
				reportStr.append("号码状态：").append(cardState).append("\n");
				cardProgress.progressiveStop();
				card_result.setText(cardState);

				// 进行下一步诊断：判断设备是否正常
				termProgress.progressiveStart();
				report.setText(reportStr.toString());

				// The terminal request uses the trimmed IMEI, and its List<CarItem> result is read
				// from msg.obj in STOP_TERM.
				DomainUtil.getInstance().pullTerminalInfo(
						carItem.getImei().trim(), STOP_TERM, STOP_TERM,
						mHandler);
				break;
			}
			case STOP_TERM: {
				@SuppressWarnings("unchecked")
				List<CarItem> termData = (List<CarItem>) msg.obj;

				reportStr.append("设备编号：").append(carItem.getImei()).append("\n");
				// Stays "未知" when the list is null or empty, and in that case no address lookup is
				// made.
				String termianl_state = "未知";
				if (termData != null && termData.size() > 0) {
					CarItem item = termData.get(0);
					reportStr.append("最新gps时间：").append(item.getGpstime())
							.append("\n");
					reportStr.append("纬度：").append(item.getLat()).append("\n")
							.append("经度：").append(item.getLng()).append("\n")
							.append("车速：").append(item.getSpeed()).append("\n");
					// 拉取地址
					DomainUtil.getInstance().pullAddress(item.getLat(),
							item.getLng(), STOP_ADDRESS, STOP_ADDRESS,
							mHandler);
					// A code that matches none of the branches keeps index 0. For example, "9"
					// reads SGUtils.mStatusInfo[0], the same entry as "0" or "NORM".
					int status = 0;
					// 设备状态：数字或字母代码映射到状态下标
					if ("0".equals(item.status) || "NORM".equals(item.status)) {
						status = 0;
					} else if ("1".equals(item.status) || "STOP".equals(item.status)) {
						status = 1;
					} else if ("2".equals(item.status) || "QINF".equals(item.status)) {
						status = 2;
					} else if ("3".equals(item.status) || "OTLN".equals(item.status)) {
						status = 3;
					} else if ("4".equals(item.status) || "UNAT".equals(item.status)) {
						status = 4;
					}
					termianl_state = SGUtils.mStatusInfo[status];
				}
				reportStr.append("设备状态：").append(termianl_state).append("\n");
				termProgress.progressiveStop();

				// Only "正常" or "在线" gets the good color, and every other state text is shown as
				// bad.
				if ((termianl_state.equals("正常")) | (termianl_state.equals("在线"))) {
					term_result.setTextColor(getResources().getColor(
							R.color.good));
				} else {
					term_result.setTextColor(getResources().getColor(
							R.color.bad));
				}
				term_result.setText(termianl_state);

				report.setText(reportStr.toString());
				// The diagnosis counts as finished here, which relabels the button and shows
				// feedback. The address lookup may still reply afterwards.
				zhenDuan.setText("重新诊断");
				fanKui.setVisibility(View.VISIBLE);
				break;
			}
			case STOP_ADDRESS: {
				String address = (String) msg.obj;
				// This can arrive after the terminal stage has finished, so the address line ends
				// up wherever it falls at the end of the report.
				reportStr.append("地址：").append(address).append("\n");
				report.setText(reportStr.toString());
				break;
			}
			default:
				break;
			}

		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_back:
			finish();
			break;
		case R.id.zhenDuan:
			// Resets all three results and hides feedback until the terminal stage completes
			// again.
			renew_date_result.setText("未诊断");
			card_result.setText("未诊断");
			term_result.setText("未诊断");
			fanKui.setVisibility(View.INVISIBLE);

			renewDateProgress.progressiveStart();
			// 先出一个停的效果
			mHandler.sendEmptyMessageDelayed(STOP_RENEW, 3000);
			break;
		case R.id.fanKui: {// 反馈
			// Sends the accumulated report, the IMEI and the stored user_id (empty if none was
			// saved), then closes this screen.
			Intent fankui = new Intent(this, FanKuiActivity.class);
			fankui.putExtra("info", reportStr.toString());// 诊断异常信息
			fankui.putExtra("imei", carItem.getImei());
			fankui.putExtra("userId",
					SP.getString(this, "user_id", ""));
			startActivity(fankui);
			finish();
			break;
		}
		default:
			break;
		}

	}
}
