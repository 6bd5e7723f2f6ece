/*
 * Stand-in endpoints of the Telrolia operation server (grit) for the area (server) list and the
 * bulletins. The areas, their types and the bulletins are kept in memory per stand-in:
 * 60 areas, "区服1".."区服60" (areaId "a<n>", areaKey "k<n>"): area 2 closed, 4 in maintenance,
 * 5 full, 6 busy, the rest fine; area 3 needs client version 5, area 7 has a newer client (3).
 * Recommended are areas 1-8; type "10" (新服) holds areas 51-60, type "11" (老服) areas 1-50.
 * Setting "recent.<sessionId>" = areaId names the area that session played last.
 * 60 bulletins "公告1".."公告60"; reading one marks it read for the sessionId that read it.
 * Setting "area.hold" = "1" holds area list replies (and sets "area.held") until it is removed;
 * "bulletin.error" (any value) makes the next bulletin list answer an error.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AreaEndpoints {
    private static final int AREAS = 60;
    private static final int BULLETINS = 60;

    public static void register(StubServer s) {
        List<JSONObject> areas = new ArrayList<>();
        for (int n = 1; n <= AREAS; n++) {
            areas.add(area(n, s.baseUrl()));
        }
        Map<String, Set<String>> readBySession = new ConcurrentHashMap<>();

        s.route("/operation/area/type.action", (p, ex) -> {
            JSONArray list = new JSONArray();
            list.put(new JSONObject().put("id", "10").put("name", "新服"));
            list.put(new JSONObject().put("id", "11").put("name", "老服"));
            return StubServer.ok(new JSONObject().put("list", list));
        });
        s.route("/operation/area/list.action", (p, ex) -> {
            for (; "1".equals(s.settings.get("area.hold")); Thread.sleep(10)) {
                s.settings.put("area.held", "1");
            }
            int pageSize = Math.max(1, intParam(p, "pageSize", 50));
            int page = intParam(p, "currentPage", 1);
            JSONObject data = new JSONObject();
            for (String type : p.getOrDefault("listType", "1").split(",")) {
                if ("1".equals(type)) {
                    data.put("area", page(areas.subList(0, AREAS), page, pageSize));
                } else if ("2".equals(type)) {
                    data.put("recommend", page(areas.subList(0, 8), page, pageSize));
                } else if ("3".equals(type)) {
                    JSONArray recent = new JSONArray();
                    String id = s.settings.get("recent." + p.get("sessionId"));
                    for (JSONObject a : areas) {
                        if (a.getString("areaId").equals(id)) {
                            recent.put(a);
                        }
                    }
                    data.put("recent", new JSONObject().put("list", recent));
                } else if ("10".equals(type)) {
                    data.put("type", page(areas.subList(50, 60), page, pageSize));
                } else if ("11".equals(type)) {
                    data.put("type", page(areas.subList(0, 50), page, pageSize));
                } else {
                    return StubServer.json(20402, "分区类型不存在", null);
                }
            }
            return StubServer.ok(data);
        });

        s.route("/operation/bulletin/list.action", (p, ex) -> {
            if (s.settings.remove("bulletin.error") != null) {
                return StubServer.json(10002, "系统繁忙，请稍后再试", null);
            }
            Set<String> read = readBySession.getOrDefault(String.valueOf(p.get("sessionId")), Set.of());
            List<JSONObject> all = new ArrayList<>();
            for (int n = 1; n <= BULLETINS; n++) {
                all.add(bulletin(n, read.contains("b" + n)));
            }
            return StubServer.ok(page(all, intParam(p, "currentPage", 1), Math.max(1, intParam(p, "pageSize", 50))));
        });
        s.route("/operation/bulletin/read.action", (p, ex) -> {
            String id = String.valueOf(p.get("bulletinId"));
            int n = id.startsWith("b") ? intOf(id.substring(1), 0) : 0;
            if (n < 1 || n > BULLETINS) {
                return StubServer.json(20401, "公告不存在", null);
            }
            readBySession.computeIfAbsent(String.valueOf(p.get("sessionId")), k -> ConcurrentHashMap.newKeySet()).add(id);
            return StubServer.ok(bulletin(n, true));
        });
    }

    static JSONObject area(int n, String base) {
        int status = n == 2 ? 0 : n == 4 ? 1 : n == 5 ? 2 : n == 6 ? 3 : 4;
        try {
            return new JSONObject().put("areaId", "a" + n).put("areaKey", "k" + n).put("serverName", "区服" + n)
                    .put("serverUrl", base + "/game/" + n).put("resourceUrl", base + "/res")
                    .put("serverVersion", "1.0." + n).put("clientType", "android")
                    .put("clientUpdateUrl", base + "/download/game.apk").put("serverStatus", status)
                    .put("minClientVersion", n == 3 ? 5 : 1).put("lastClientVersion", n == 7 ? 3 : 1);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject bulletin(int n, boolean read) throws org.json.JSONException {
        return new JSONObject().put("id", "b" + n).put("sort", n).put("subject", "公告" + n)
                .put("content", "<b>公告" + n + "</b><br>内容").put("start", String.format("2026-12-%02d 10:00:00", 1 + n % 28))
                .put("end", "3000-01-01 00:00:00").put("read", read ? 1 : 0);
    }

    /** One page of a list in the paged form {list, currentPage, pageSize, totalPage, totalRecord}. */
    private static JSONObject page(List<JSONObject> all, int page, int pageSize) throws org.json.JSONException {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < all.size() && i < page * pageSize; i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("list", list).put("currentPage", page).put("pageSize", pageSize)
                .put("totalPage", (all.size() + pageSize - 1) / pageSize).put("totalRecord", all.size());
    }

    private static int intParam(Map<String, String> p, String name, int dflt) {
        return intOf(p.get(name), dflt);
    }

    private static int intOf(String v, int dflt) {
        try {
            return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
