/*
 * Stand-in endpoints of the Telrolia help center (grit /operation/help/...): help types with their
 * classifies, the questions of a classify page by page, search, one question's detail, and the
 * player's solved/unsolved report. The questions are kept in memory: classify "c11" (登录) has 9,
 * "c12" (安全) 2, "c21" (到账) 3; a question's title and answer name its classify and number.
 * Settings: "help.error" = "1" makes every help endpoint answer an error; "help.gameCode" is the
 * game code of the last type list asked for; "help.solve" is the last report ("questionId:solve").
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HelpEndpoints {
    private static final String[][] TYPES = {{"t1", "账号问题", "c11", "登录", "c12", "安全"}, {"t2", "充值问题", "c21", "到账"}};
    private static final Map<String, Integer> COUNTS = Map.of("c11", 9, "c12", 2, "c21", 3);

    public static void register(StubServer s) {
        Map<String, JSONObject> questions = questions();
        s.route("/operation/help/typelist.action", (p, ex) -> {
            if (failing(s)) {
                return error();
            }
            s.settings.put("help.gameCode", String.valueOf(p.get("gameCode")));
            JSONArray list = new JSONArray();
            for (String[] type : TYPES) {
                JSONArray classifies = new JSONArray();
                for (int c = 2; c < type.length; c += 2) {
                    classifies.put(new JSONObject().put("classifyId", type[c]).put("classifyName", type[c + 1]));
                }
                list.put(new JSONObject().put("typeId", type[0]).put("typeName", type[1]).put("classifyList", classifies));
            }
            return StubServer.ok(new JSONObject().put("list", list));
        });
        s.route("/operation/help/list-by-id.action", (p, ex) -> {
            if (failing(s)) {
                return error();
            }
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject q : questions.values()) {
                if (q.getString("questionId").startsWith(p.get("classifyId") + "-")) {
                    all.add(q);
                }
            }
            int size = Integer.parseInt(p.get("pageSize"));
            int from = (Integer.parseInt(p.get("currentPage")) - 1) * size;
            return StubServer.ok(new JSONObject().put("list",
                    new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))));
        });
        s.route("/operation/help/search.action", (p, ex) -> {
            if (failing(s)) {
                return error();
            }
            JSONArray list = new JSONArray();
            String key = p.getOrDefault("searchKey", "");
            for (JSONObject q : questions.values()) {
                if (!key.isEmpty() && (q.getString("title").contains(key) || q.getString("content").contains(key))) {
                    list.put(q);
                }
            }
            return StubServer.ok(new JSONObject().put("list", list));
        });
        s.route("/operation/help/detail.action", (p, ex) -> {
            JSONObject q = questions.get(p.get("questionId"));
            if (failing(s) || q == null) {
                return q == null ? StubServer.json(10003, "问题不存在", null) : error();
            }
            return StubServer.ok(q);
        });
        s.route("/operation/help/solve.action", (p, ex) -> {
            JSONObject q = questions.get(p.get("questionId"));
            if (failing(s) || q == null) {
                return q == null ? StubServer.json(10003, "问题不存在", null) : error();
            }
            String key = "1".equals(p.get("solve")) ? "goodNum" : "badNum";
            synchronized (q) {
                q.put(key, q.getInt(key) + 1);
            }
            s.settings.put("help.solve", p.get("questionId") + ":" + p.get("solve"));
            return StubServer.ok(null);
        });
    }

    private static Map<String, JSONObject> questions() {
        Map<String, JSONObject> questions = new LinkedHashMap<>();
        try {
            for (String[] type : TYPES) {
                for (int c = 2; c < type.length; c += 2) {
                    for (int n = 1; n <= COUNTS.get(type[c]); n++) {
                        JSONObject q = new JSONObject();
                        q.put("questionId", type[c] + "-" + n);
                        q.put("title", type[c + 1] + "问题" + n);
                        q.put("content", "<p>" + type[c + 1] + "答案" + n + "</p>");
                        q.put("goodNum", 0);
                        q.put("badNum", 0);
                        questions.put(type[c] + "-" + n, q);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return questions;
    }

    private static boolean failing(StubServer s) {
        return "1".equals(s.settings.get("help.error"));
    }

    private static StubServer.Reply error() throws Exception {
        return StubServer.json(10002, "系统繁忙，请稍后再试", null);
    }

    private HelpEndpoints() {
    }
}
