/*
 * Serializable holder for one reply to a feedback entry, filled through its setters or the
 * five-argument constructor.
 */
package com.mc.caronline.utils;

import java.io.Serializable;

public class FeedbackDetail implements Serializable {

	private String id;//主键ID
	private String feedbackId;//反馈意见ID
	private String answer;//回复内容
	/**
	 * A Boolean rather than boolean, so an unset answer type reads as null, and unboxing it would
	 * throw.
	 */
	private Boolean answerType;//回复类型
	private String autoTime;
	private Boolean isRead;//是否已读
	
	public FeedbackDetail(){
		super();
	}

	/**
	 * This constructor leaves isRead null; only setIsRead gives it a value.
	 */
	public FeedbackDetail(String id, String feedbackId, String answer, Boolean answerType, String autoTime) {
		super();
		this.id = id;
		this.feedbackId = feedbackId;
		this.answer = answer;
		this.answerType = answerType;
		this.autoTime = autoTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFeedbackId() {
		return feedbackId;
	}

	public void setFeedbackId(String feedbackId) {
		this.feedbackId = feedbackId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Boolean getAnswerType() {
		return answerType;
	}

	public void setAnswerType(Boolean answerType) {
		this.answerType = answerType;
	}

	public String getAutoTime() {
		return autoTime;
	}

	public void setAutoTime(String autoTime) {
		this.autoTime = autoTime;
	}

	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
	
}
