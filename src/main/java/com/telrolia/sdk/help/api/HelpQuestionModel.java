package com.telrolia.sdk.help.api;

/**
 * One help question as HelpService reads it (list-by-id, search and detail answers).
 */
public class HelpQuestionModel {

	public String questionId;
	public String title;
	public String content;
	public int goodNum;
	public int badNum;
	/** The question shown or tapped last. */
	public boolean checked;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public void setBadNum(int badNum) {
		this.badNum = badNum;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
