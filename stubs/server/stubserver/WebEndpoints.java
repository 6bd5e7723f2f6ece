/*
 * Stand-in for the Telrolia web pages (quartz) that the gamebox channel shows in its WebActivity:
 * the pay lists chargeList.htm (operation server) and rechargeList.htm (order given by the game),
 * the area list areaList.htm and the user center center.htm. Each page is plain HTML whose buttons
 * call the page bridge JsBridge.notify(JSON) as the channel expects; the values come from the
 * page's query (the client's account, order, amount ...). Setting "area.name" names the one area.
 */
package stubserver;

import java.util.Map;

import org.json.JSONObject;

public final class WebEndpoints {
    public static void register(StubServer s) {
        s.route("/chargeList.htm", (p, ex) -> payList(p, "充值"));
        s.route("/rechargeList.htm", (p, ex) -> payList(p, "购买"));
        s.route("/areaList.htm", (p, ex) -> {
            JSONObject area = new JSONObject()
                    .put("type", "server").put("code", "0")
                    .put("targetId", "1").put("targetKey", "1")
                    .put("targetName", s.settings.getOrDefault("area.name", "一区"))
                    .put("targetURL", s.baseUrl()).put("resourceURL", s.baseUrl() + "/res")
                    .put("serverVersion", "1").put("miniClientVersion", "1").put("lastClientVersion", "1")
                    .put("clientType", p.getOrDefault("cType", "")).put("clientUpdateURL", s.baseUrl() + "/download/game.apk")
                    .put("targetStatus", "4");
            return page("选择区服",
                    button(area.getString("targetName"), area)
                    + button("关闭", new JSONObject().put("type", "exit").put("code", "-112").put("msg", "退出区服")));
        });
        s.route("/center.htm", (p, ex) -> page("个人中心",
                "<p>token " + html(p.getOrDefault("token", "")) + "</p>"
                + button("官网", new JSONObject().put("type", "openWin").put("url", p.getOrDefault("granite", s.baseUrl())))
                + button("关闭", new JSONObject().put("type", "exit").put("code", "-119").put("msg", "退出个人中心"))));
    }

    /**
     * A pay list: one pay passage (WeChat: passage 7500, modeName "wechat", which the gamebox config
     * names as a pay passage), binding first for a trial account, close.
     */
    private static StubServer.Reply payList(Map<String, String> p, String title) throws Exception {
        String order = p.getOrDefault("order", "");
        StringBuilder body = new StringBuilder("<p>" + html(p.getOrDefault("amount", "")) + "</p>");
        if ("1".equals(p.get("quick"))) {
            body.append(button("绑定帐号后充值", new JSONObject().put("type", "bindAccount")
                    .put("notification", "Telrolia_Start_Paylist").put("roleId", p.getOrDefault("characterId", ""))
                    .put("order", order)));
        } else {
            body.append(button("微信" + title, new JSONObject().put("type", "rechargePassage")
                    .put("order", order.isEmpty() ? "S" + System.currentTimeMillis() : order)
                    .put("passage", "7500").put("amount", p.getOrDefault("amount", ""))
                    .put("modeName", "wechat").put("modeParam", "").put("modeDec", "微信")
                    .put("merchantId", p.getOrDefault("gameKey", "")).put("merchantParam", "").put("merchantDec", "")));
        }
        body.append(button("关闭", new JSONObject().put("type", "exit").put("code", "-113").put("msg", "退出充值")));
        return page(title, body.toString());
    }

    private static String button(String label, JSONObject message) {
        return "<p><button onclick='JsBridge.notify(" + html(JSONObject.quote(message.toString())) + ")'>"
                + html(label) + "</button></p>\n";
    }

    private static StubServer.Reply page(String title, String body) {
        return StubServer.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'><title>"
                + html(title) + "</title></head><body><h3>" + html(title) + "</h3>\n" + body + "</body></html>");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
