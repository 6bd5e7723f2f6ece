/*
 * Stand-in endpoints of the Telrolia servers for the SDK's user center (marble /uc/player/...):
 * player info, binding and unbinding a phone or an email with a code, changing the password,
 * real-name certification, and the charge history (grit /operation/charge/history.action).
 * The player comes from the login's token, as the account endpoints keep them in the settings:
 * "token.<token>" = name, "account.<name>" = password. Per player: "phone.<name>", "email.<name>",
 * "indulgeIn.<name>" = "1" once certified, "realName.<name>"; "code.<name>" is the last code sent
 * (the SMS or mail a player would read) and "codeFor.<name>" what it was sent for; "charges.<name>"
 * is the number of charges in the history (none unless set).
 */
package stubserver;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserCenterEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[][] PASSAGES = {{"7100", "银联"}, {"7500", "微信"}, {"9600", "支付宝"}, {"9801", "易宝"}, {"5000", "其他"}};

    public static void register(StubServer s) {
        Map<String, String> st = s.settings;
        s.route("/uc/player/info.action", (p, ex) -> {
            String name = player(st, p);
            if (name == null) {
                return expired();
            }
            JSONObject data = new JSONObject();
            data.put("hasPhone", st.containsKey("phone." + name) ? 1 : 0);
            if (st.containsKey("phone." + name)) {
                data.put("phone", st.get("phone." + name));
            }
            data.put("hasEmail", st.containsKey("email." + name) ? 1 : 0);
            if (st.containsKey("email." + name)) {
                data.put("email", st.get("email." + name));
            }
            data.put("indulgeIn", "1".equals(st.get("indulgeIn." + name)) ? 1 : 0);
            return StubServer.ok(data);
        });
        for (String kind : new String[] {"phone", "email"}) {
            s.route("/uc/player/bind-" + kind + ".action", (p, ex) -> {
                String name = player(st, p);
                if (name == null) {
                    return expired();
                }
                if (st.containsKey(kind + "." + name)) {
                    return StubServer.json(20401, "已绑定", null);
                }
                return sendCode(st, name, "bind:" + p.get("binding." + kind));
            });
            s.route("/uc/player/bind-" + kind + "-code.action", (p, ex) -> {
                String name = player(st, p);
                if (name == null) {
                    return expired();
                }
                if (!checkCode(st, name, "bind:" + p.get(kind), p.get("code"))) {
                    return StubServer.json(20402, "验证码错误", null);
                }
                st.put(kind + "." + name, p.get(kind));
                return StubServer.ok(null);
            });
            s.route("/uc/player/un-bind-" + kind + ".action", (p, ex) -> {
                String name = player(st, p);
                if (name == null) {
                    return expired();
                }
                String bound = st.get(kind + "." + name);
                if (bound == null || !bound.equals(p.get("binding." + kind))) {
                    return StubServer.json(20403, "未绑定", null);
                }
                return sendCode(st, name, "unbind:" + bound);
            });
            s.route("/uc/player/un-bind-" + kind + "-code.action", (p, ex) -> {
                String name = player(st, p);
                if (name == null) {
                    return expired();
                }
                if (!checkCode(st, name, "unbind:" + st.get(kind + "." + name), p.get("code"))) {
                    return StubServer.json(20402, "验证码错误", null);
                }
                st.remove(kind + "." + name);
                return StubServer.ok(null);
            });
        }
        s.route("/uc/player/modify-password.action", (p, ex) -> {
            String name = player(st, p);
            if (name == null) {
                return expired();
            }
            if (!CoreEndpoints.decrypt(p.get("model.password")).equals(st.get("account." + name))) {
                return StubServer.json(20404, "原密码错误", null);
            }
            String pwd = CoreEndpoints.decrypt(p.get("newPassword"));
            if (!pwd.equals(CoreEndpoints.decrypt(p.get("newPasswordRepeat"))) || pwd.length() < 6 || pwd.length() > 12) {
                return StubServer.json(20405, "新密码格式错误", null);
            }
            st.put("account." + name, pwd);
            return StubServer.ok(null);
        });
        s.route("/uc/player/modify-indulge-in.action", (p, ex) -> {
            String name = player(st, p);
            if (name == null) {
                return expired();
            }
            if ("1".equals(st.get("indulgeIn." + name))) {
                return StubServer.json(20406, "已实名认证", null);
            }
            st.put("realName." + name, p.getOrDefault("binding.realName", ""));
            st.put("indulgeIn." + name, "1");
            return StubServer.ok(null);
        });
        s.route("/operation/charge/history.action", (p, ex) -> {
            String name = player(st, p);
            if (name == null) {
                return expired();
            }
            int total = Integer.parseInt(st.getOrDefault("charges." + name, "0"));
            int page = Integer.parseInt(p.get("currentPage"));
            int size = Integer.parseInt(p.get("pageSize"));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, total); i++) {
                String[] passage = PASSAGES[i % PASSAGES.length];
                JSONObject c = new JSONObject();
                c.put("passageCode", passage[0]);
                c.put("passageName", passage[1]);
                c.put("time", String.format("2026-12-%02d 12:00:00", 1 + i % 28));
                c.put("order", "O" + name + "-" + (i + 1));
                c.put("areaName", "一区");
                c.put("amount", (i + 1) * 100 + 99);
                c.put("resultState", String.valueOf(i % 4));
                list.put(c);
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            data.put("currentPage", page);
            data.put("pageSize", size);
            data.put("totalPage", (total + size - 1) / size);
            data.put("totalRecord", total);
            return StubServer.ok(data);
        });
    }

    private static String player(Map<String, String> st, Map<String, String> p) {
        return p.get("token") == null ? null : st.get("token." + p.get("token"));
    }

    private static StubServer.Reply expired() throws Exception {
        return StubServer.json(20301, "登录已失效", null);
    }

    /** "Sends" a new code for the purpose: kept where the player would read it. */
    private static StubServer.Reply sendCode(Map<String, String> st, String name, String purpose) throws Exception {
        st.put("code." + name, String.valueOf(100000 + RANDOM.nextInt(900000)));
        st.put("codeFor." + name, purpose);
        return StubServer.ok(null);
    }

    private static boolean checkCode(Map<String, String> st, String name, String purpose, String code) {
        if (code == null || !code.equals(st.get("code." + name)) || !purpose.equals(st.get("codeFor." + name))) {
            return false;
        }
        st.remove("code." + name);
        return true;
    }

    private UserCenterEndpoints() {
    }
}
