/*
 * Serializable record for one feedback entry: the sender, the device, the type, the diagnosis and
 * text submitted, the creation time, whether it has been handled, and its replies. Every field has
 * a getter and a setter and nothing else, so no value is checked here.
 */
package com.mc.caronline.utils;

import java.io.Serializable;

public class Feedback implements Serializable {

	private String id;//主键ID
	private String userId;//用户
	private String macAddr;//设备IMEI号
	/**
	 * Held as an int, while FanKuiActivity sends the type as the spinner position written as a
	 * decimal string.
	 */
	private int type;//反馈类型
	private String analysis;//诊断信息
	private String content;//反馈内容
	private String createTime;
	private boolean complete;//是否已处理
	private int answerCount;//回复数
	private String answerStr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public String getAnswerStr() {
		return answerStr;
	}

	public void setAnswerStr(String answerStr) {
		this.answerStr = answerStr;
	}

}
