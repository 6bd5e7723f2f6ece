/*
 * Holds one help search entry as public fields with matching getters and setters: an id, text, an
 * int type, a list of HelpQuestionModel entries and two boolean flags. The class only stores these
 * values and never reads or changes them itself.
 */
package com.telrolia.sdk.help.api;

import java.util.ArrayList;
import java.util.List;

public class HelpSearchModel {
	public String questionId;
	public String text;
	public int type;
	
	public List<HelpQuestionModel> extraList;
	
	public boolean isHiddenExtraQuestion;
	public boolean isHiddenExtraInfo;
	
	public HelpSearchModel() {
		// extraList starts as an empty list, so getExtraList is non-null until setExtraList
		// replaces it; setExtraList stores whatever reference it gets, null included.
		extraList = new ArrayList<HelpQuestionModel>();
	}

	public List<HelpQuestionModel> getExtraList() {
		return extraList;
	}
	public String getQuestionId() {
		return questionId;
	}
	public String getText() {
		return text;
	}
	public int getType() {
		return type;
	}
	public boolean isHiddenExtraInfo() {
		return isHiddenExtraInfo;
	}
	public boolean isHiddenExtraQuestion() {
		return isHiddenExtraQuestion;
	}
	public void setExtraList(List<HelpQuestionModel> extraList) {
		this.extraList = extraList;
	}
	public void setHiddenExtraInfo(boolean isHiddenExtraInfo) {
		this.isHiddenExtraInfo = isHiddenExtraInfo;
	}
	public void setHiddenExtraQuestion(boolean isHiddenExtraQuestion) {
		this.isHiddenExtraQuestion = isHiddenExtraQuestion;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setType(int type) {
		this.type = type;
	}
}
