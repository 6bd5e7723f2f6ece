package com.telrolia.sdk.help.api;

import java.io.Serializable;
import java.util.List;

/**
 * One help type and its classifies, filled by HelpService.parseTypeList. It is Serializable, so its
 * classify models must serialize too.
 */
public class HelpTypeJsonModel implements Serializable {

	public static final long serialVersionUID = 643432766484292066L;

	public String typeId;
	public String typeName;
	public List<HelpClassifyJsonModel> classifyList;
	/**
	 * HelpService.parseTypeList sets this only for the first type in the list.
	 */
	public boolean checked;

	public List<HelpClassifyJsonModel> getClassifyList() {
		return classifyList;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setClassifyList(List<HelpClassifyJsonModel> classifyList) {
		this.classifyList = classifyList;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
