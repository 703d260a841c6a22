/*
 * Wraps the server's HTTP endpoints for feedback, GPS lookups, SIM status and terminal updates
 * behind one shared HttpUtils. Each request method takes SUCCESS and FAILURE codes chosen by the
 * caller, plus a Handler, and returns at once. Later it reports the outcome by sending one of
 * those codes as a Message, with a parsed list or string in obj where the method supplies one.
 * Three of the four feedback calls count a reply as successful only when its JSON "flag" is true,
 * while the GPS and SIM calls read their fields directly. getStatusCode is a pure mapping that
 * uses no network.
 */
package com.mc.caronline.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainUtil {

	/**
	 * Created lazily by getInstance; the second null check inside the synchronized block stops two
	 * threads that both saw null from each creating an instance.
	 */
	private static DomainUtil instance = null;

	/**
	 * These two URLs are built once, when the single instance is constructed, so they keep the
	 * server value read at that moment; testCardState and updateTerminal read it again on every
	 * call.
	 */
	private final String URL_GET_GPS = "http://" + SSConf.getServer() + ":8082/getGps/getGpsServlet";
	private final String URL_CAR2_FEEDBACK = "http://" + SSConf.getServer() + ":8899/car2/feedback/";
	private HttpUtils mHttp = null;

	public static DomainUtil getInstance() {
		if (instance == null) {
			synchronized (DomainUtil.class) {
				if (instance == null) {
					instance = new DomainUtil();
				}
			}
		}

		return instance;
	}

	private DomainUtil() {
		mHttp = new HttpUtils();
	}

	/**
	 * Posts a reply to a feedback entry, and SUCCESS carries no payload. A reply that is not JSON,
	 * lacks a boolean "flag", or has flag false counts as FAILURE. answerType is sent as the text
	 * "true" or "false".
	 */
	public void createAnswer(String feedbackId, String answer,
			boolean answerType, final int SUCCESS, final int FAILURE,
			final Handler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("detail.feedbackId", feedbackId);
		params.addBodyParameter("detail.answer", answer);
		params.addBodyParameter("detail.answerType", answerType + "");
		mHttp.send(HttpMethod.POST, URL_CAR2_FEEDBACK + "createAnswer.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reason) {
						Log.d("DomainUtil.createAnswer", "访问失败");
						handler.sendEmptyMessage(FAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("DomainUtil.createAnswer", responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (json.getBoolean("flag")) {
								handler.sendEmptyMessage(SUCCESS);
							} else {
								handler.sendEmptyMessage(FAILURE);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(FAILURE);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Fetches the replies to one feedback entry as FeedbackDetail items, with only answer and
	 * answerType set. An empty data array still gives SUCCESS with an empty list. If one element
	 * lacks either key, the loop stops and FAILURE is sent with no partial list.
	 */
	public void findDetailByFeedback(String feedbackId, boolean answerType,
			final int SUCCESS, final int FAILURE, final Handler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("detail.feedbackId", feedbackId);
		params.addBodyParameter("detail.answerType", answerType + "");
		mHttp.send(HttpMethod.POST, URL_CAR2_FEEDBACK
				+ "findFeedbackDetail.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reason) {
						Log.d("DomainUtil.findDetailByFeedback", "访问失败");
						handler.sendEmptyMessage(FAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("DomainUtil.findDetailByFeedback",
								responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							if (json.getBoolean("flag")) {
								List<FeedbackDetail> list = new ArrayList<FeedbackDetail>();
								// A reply with flag true but no "data" array throws here and is
								// reported as FAILURE.
								JSONArray array = json.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject child = array.getJSONObject(i);
									FeedbackDetail detail=new FeedbackDetail();
									detail.setAnswer(child.getString("answer"));
									detail.setAnswerType(child.getBoolean("answerType"));
									list.add(detail);
								}
								Message msg = handler.obtainMessage();
								msg.what = SUCCESS;
								msg.obj = list;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(FAILURE);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(FAILURE);
						}
					}
				});
	}

	/**
	 * Fetches a user's feedback entries filtered by the complete flag; SUCCESS carries a List of
	 * Feedback.
	 */
	public void findFeedbacksByUser(String userId, boolean complete,
			final int SUCCESS, final int FAILURE, final Handler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("feedback.userId", userId);
		params.addBodyParameter("feedback.complete", complete + "");
		mHttp.send(
				HttpMethod.POST,
				URL_CAR2_FEEDBACK + "findFeedbacksByUser.action",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reason) {
						Log.d("DomainUtil.findFeedbacksByUser", "访问失败");
						handler.sendEmptyMessage(FAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Log.d("DomainUtil.findFeedbacksByUser", result.result);
						try {
							JSONObject json = new JSONObject(result.result);
							if (json.getBoolean("flag")) {
								List<Feedback> list = new ArrayList<Feedback>();
								JSONArray array = json.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = (JSONObject) array.get(i);

									Feedback fb = new Feedback();
										fb.setAnalysis(item
												.getString("analysis"));
										fb.setAnswerCount(item
												.getInt("answerCount"));
										fb
												.setComplete(item
														.getBoolean("complete"));
										// answerStr and content are optional, and a missing value
										// becomes "". Any other missing key throws JSONException
										// and turns the whole reply into FAILURE.
										try {
											fb
													.setAnswerStr(item
															.getString("answerStr"));
										} catch (Exception e1) {
											fb.setAnswerStr("");
										}
										try {
											fb.setContent(item
													.getString("content"));
										} catch (Exception e2) {
											fb.setContent("");
										}
										// Every 'T' in the timestamp is replaced by a space, which
										// turns an ISO-style date and time separator into a plain
										// gap.
										fb.setCreateTime(item.getString(
												"createTime").replace("T", " "));
										fb.setId(item.getString("id"));
										fb.setMacAddr(item.getString("macAddr"));
										fb.setType(item.getInt("type"));
										fb.setUserId(item.getString("userId"));

										list.add(fb);

								}
								Message msg = handler.obtainMessage();
								msg.what = SUCCESS;
								msg.obj = list;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(FAILURE);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(FAILURE);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 创建故障反馈
	 */
	public void createFeedback(String userId, String imei, String type,
			String analysis, String content, final int SUCCESS,
			final int FAILURE, final Handler handler) {
		// Unlike the other feedback calls, the reply is not parsed: SUCCESS carries the raw
		// response string whatever its flag says.
		RequestParams params = new RequestParams();
		params.addBodyParameter("feedback.userId", userId);
		params.addBodyParameter("feedback.macAddr", imei);
		params.addBodyParameter("feedback.type", type);
		params.addBodyParameter("feedback.analysis", analysis);
		params.addBodyParameter("feedback.content", content);
		mHttp.send(HttpMethod.POST, URL_CAR2_FEEDBACK
				+ "createFeedback.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reason) {
						Log.d("DomainUtil.createFeedback", "访问失败");
						// On a transport failure, obj is set to a JSON string with flag false, so
						// a caller can parse obj the same way for both codes.
						Message msg = handler.obtainMessage();
						msg.what = FAILURE;
						msg.obj = "{\"flag\":false,\"msg\":\"访问失败\"}";
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("DomainUtil.createFeedback",
								responseInfo.result);
						Message msg = handler.obtainMessage();
						msg.what = SUCCESS;
						msg.obj = responseInfo.result;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 拉取地址信息
	 */
	public void pullAddress(String lat, String lng, final int SUCCESS,
			final int FAILURE, final Handler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "getAddress");
		params.addBodyParameter("map_type", "BAIDU");
		params.addBodyParameter("lat", lat);
		params.addBodyParameter("lng", lng);
		mHttp.send(HttpMethod.POST, URL_GET_GPS, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reason) {
						// A transport failure sends FAILURE with the placeholder text, so obj is a
						// String for both codes.
						Message msg = handler.obtainMessage();
						msg.what = FAILURE;
						msg.obj = "未知";
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Message msg = handler.obtainMessage();
						msg.what = SUCCESS;
						// A reply without a parsable "address" still counts as SUCCESS and carries
						// the same placeholder as a failure.
						try {
							JSONObject json = new JSONObject(result.result);
							msg.obj = json.getString("address");
						} catch (JSONException e) {
							msg.obj = "未知";
						}
						handler.sendMessage(msg);
					}
				});
	}

	public void pullTerminalInfo(String imei, final int SUCCESS,
			final int FAILURE, final Handler handler) {
		// Looks up terminals by IMEI. The reply's "flag" is not checked; only its "data" array is
		// read.
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "tracking");
		params.addBodyParameter("map_type", "BAIDU");
		params.addBodyParameter("imeis", imei);
		mHttp.send(HttpMethod.POST, URL_GET_GPS, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reason) {
						handler.sendEmptyMessage(FAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						List<CarItem> list = new ArrayList<CarItem>();
						Log.d("DomainUtils.pullTerminalInfo", responseInfo.result);
						try {
							JSONArray date = new JSONObject(
									responseInfo.result).getJSONArray("data");
							// Every field read below is required. One missing key in any element
							// sends FAILURE and returns before the list is delivered, so SUCCESS
							// means every element was parsed.
							for (int i = 0; i < date.length(); i++) {
								JSONObject info = (JSONObject) date.get(i);
								CarItem car = new CarItem(
										info.getString("name"), info
												.getString("imei"), info
												.getString("device_info"), info
												.getString("cardCode"), info
												.getString("renewDate"));
								car.setAcc(info.getString("acc"));
								car.setSimCard(info.getString("simCardNo"));
								car.setSpeed(info.getString("speed"));
								car.setElectricity(info.getString("electricity"));
								car.setGpstime(info.getString("gps_time"));
								car.setLat(info.getString("lat"));
								car.setLng(info.getString("lng"));
								
								list.add(car);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(FAILURE);
							return;
						}

						Message msg = handler.obtainMessage();
						msg.obj = list;
						msg.what=SUCCESS;
						handler.sendMessage(msg);
					}
				});
	}

	public void testCardState(String cardNumber, final int SUCCESS,
			final int FAILURE, final Handler handler) {
		// The number must be "1064", then one or more '8', then exactly 8 digits. "1064812345678"
		// passes as 1064, 8, 12345678, while "1064912345678" fails. cardNumber must not be null,
		// because matcher throws on null.
		String regex = "10648+\\d{8}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(cardNumber);
		if (matcher.matches()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("msisdn", cardNumber);
			mHttp.send(HttpMethod.POST,
					"http://" + SSConf.getServer() + ":8088/querySimReturnJsonwec.shtm",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String reason) {
							Log.d("DomainUtils.testCardState", "访问失败");
							Message msg = handler.obtainMessage();
							msg.what = FAILURE;
							msg.obj = "未知";
							handler.sendMessage(msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							Log.d("DomainUtils.testCardState", result.result);
							try {
								String startingUpState = "未知";
								JSONObject jsonObject = new JSONObject(
										result.result).getJSONObject("card");
								// A "card" object without startingUpState still reports SUCCESS
								// with the placeholder. Only a missing or unparsable "card" object
								// leads to FAILURE.
								try {
									startingUpState = jsonObject
											.getString("startingUpState");
								} catch (JSONException e) {
								}
								Message msg = handler.obtainMessage();
								msg.what = SUCCESS;
								msg.obj = startingUpState;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = handler.obtainMessage();
								msg.what = FAILURE;
								msg.obj = "未知";
								handler.sendMessage(msg);
							}
						}
					});
		} else {
			// A number that fails the pattern is never sent to the server. The caller gets SUCCESS
			// with the placeholder, delayed by 3000 ms, rather than FAILURE.
			Log.d("DomainUtils.testCardState", "号码校验不通过");
			Message msg = handler.obtainMessage();
			msg.what = SUCCESS;
			msg.obj = "未知";
			handler.sendMessageDelayed(msg, 3000);
		}
	}

	/**
	 * Unlike the other request methods, the Handler comes first in the parameter list. SUCCESS
	 * carries the "card_no" string from the reply; a reply without it gives FAILURE.
	 */
	public void updateTerminal(final Handler handler, final int SUCCESS,
			final int FAILURE, String imei, String carName) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "updateTerminalInfo");
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("carNum", carName);
		mHttp.send(HttpMethod.POST, "http://" + SSConf.getServer() + ":8082/getGps/setInsureServlet", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String response) {
				handler.sendEmptyMessage(FAILURE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					String card_no=json.getString("card_no");
					Message msg=handler.obtainMessage();
					msg.what=SUCCESS;
					msg.obj=card_no;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAILURE);
				}
				
			}
		});
	}

	/**
	 * 将状态（数字或英文缩写）转为状态码0~4，无法识别时返回0
	 */
	public int getStatusCode(String status) {
		// Unknown input, including null, falls back to 0. For example, "OTLN" and "3" both give 3,
		// while "5" gives 0.
		int status_code = 0;
		if ("0".equals(status) || "NORM".equals(status)) {
			status_code = 0;
		} else if ("1".equals(status) || "STOP".equals(status)) {
			status_code = 1;
		} else if ("2".equals(status) || "QINF".equals(status)) {
			status_code = 2;
		} else if ("3".equals(status) || "OTLN".equals(status)) {
			status_code = 3;
		} else if ("4".equals(status) || "UNAT".equals(status)) {
			status_code = 4;
		}
		return status_code;
	}

}
