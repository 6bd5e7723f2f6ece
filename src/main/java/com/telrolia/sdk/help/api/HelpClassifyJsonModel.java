package com.telrolia.sdk.help.api;

import java.io.Serializable;

/**
 * One classify of a help type; serializable like the HelpTypeJsonModel that holds it.
 */
public class HelpClassifyJsonModel implements Serializable {

	public static final long serialVersionUID = 1L;

	public String classifyId;
	public String classifyName;

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}
}
