package com.telrolia.sdk.server;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinModel {
	public int code;        // 接口调用状态代码
	public String message;       // 接口调用错误信息
	public String id;           // 公告ID
	public int sort;        // 公告排序
	public String start;        // 公告开始时间
	public String end;          // 公告结束时间
	public String subject;       // 公告标题
	public String content;       // 公告内容
	public int read;          // 是否已读
	
	public BulletinModel(){};
	public BulletinModel(String id, int sort, String start, String end, String subject, String content, int read) {
		this.id = id;
		this.sort = sort;
		this.start = start;
		this.end = end;
		this.subject = subject;
		this.content = content;
		this.read = read;
	}

	/**
	 * Returns null only for a null entity. Absent keys keep the defaults (null strings, 0 ints). A
	 * JSONException, such as a non-numeric "sort", is only logged, and the partly filled model is
	 * still returned. Fields read after the failing key keep their defaults.
	 */
	public static BulletinModel setBulletinModel(JSONObject entity) {
		if (entity == null) {
			return null;
		}
		BulletinModel bulletin = new BulletinModel();
		// Keys are read in a fixed order: id, sort, start, end, content, subject, read. The code
		// and message fields are never filled here.
		try {
			if (entity.has("id"))
				bulletin.setId(entity.getString("id"));
			if (entity.has("sort"))
				bulletin.setSort(entity.getInt("sort"));
			if (entity.has("start"))
				bulletin.setStart(entity.getString("start"));
			if (entity.has("end"))
				bulletin.setEnd(entity.getString("end"));
			if (entity.has("content"))
				bulletin.setContent(entity.getString("content"));
			if (entity.has("subject"))
				bulletin.setSubject(entity.getString("subject"));
			if (entity.has("read"))
				bulletin.setRead(entity.getInt("read"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bulletin;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the start
	 */
	public String getStart() {
		return start;
	}

	/**
	 * @return the end, or null if it starts with "3000" (no end date)
	 */
	public String getEnd() {
		if(end != null && end.startsWith("3000")){
			return null;
		}
		return end;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the read
	 */
	public int getRead() {
		return read;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart(String start) {
		this.start = start;
	}

	/**
	 * @param end the end to set
	 */
	public void setEnd(String end) {
		this.end = end;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param read the read to set
	 */
	public void setRead(int read) {
		this.read = read;
	}
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
}
