package com.telrolia.sdk.server;

import org.json.JSONObject;

/**
 * One game area (server) of the area list. JSON keys are the field names; absent keys keep the
 * defaults (null strings, 0 ints).
 */
public class AreaModel {
	public String areaId;           // 区服ID
	public String areaKey;          // 区服标识
	public String serverName;       // 区服名称
	public String serverUrl;        // 游戏服务器地址
	public String resourceUrl;      // 资源服务器地址
	public String serverVersion;    // 服务器版本
	public String clientType;       // 客户端类型
	public String clientUpdateUrl;  // 客户端更新地址
	public int serverStatus;        // 0关闭 1维护 2爆满 3繁忙 4流畅
	public int minClientVersion;    // 最低客户端版本
	public int lastClientVersion;   // 最新客户端版本

	/** Returns null only for a null entity. */
	public static AreaModel setAreaModel(JSONObject entity) {
		if (entity == null) {
			return null;
		}
		AreaModel m = new AreaModel();
		m.areaId = entity.optString("areaId", null);
		m.areaKey = entity.optString("areaKey", null);
		m.serverName = entity.optString("serverName", null);
		m.serverUrl = entity.optString("serverUrl", null);
		m.resourceUrl = entity.optString("resourceUrl", null);
		m.serverVersion = entity.optString("serverVersion", null);
		m.clientType = entity.optString("clientType", null);
		m.clientUpdateUrl = entity.optString("clientUpdateUrl", null);
		m.serverStatus = entity.optInt("serverStatus");
		m.minClientVersion = entity.optInt("minClientVersion");
		m.lastClientVersion = entity.optInt("lastClientVersion");
		return m;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaKey() {
		return areaKey;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public String getClientType() {
		return clientType;
	}

	public String getClientUpdateUrl() {
		return clientUpdateUrl;
	}

	public int getServerStatus() {
		return serverStatus;
	}

	public int getMinClientVersion() {
		return minClientVersion;
	}

	public int getLastClientVersion() {
		return lastClientVersion;
	}
}
