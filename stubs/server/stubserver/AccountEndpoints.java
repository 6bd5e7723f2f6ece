/*
 * Stand-in endpoints of the Telrolia servers for the SDK's account screens: the real-name switch,
 * login, register (named and guest), binding, the captcha image (marble /uc/...), the operation
 * server's player login and session check, and the area info (grit /operation/...).
 * Accounts live in the settings map: "account.<name>" = password, "quick.<name>" = "1" for guest
 * accounts, "inactive.<name>" = "1" for accounts whose login asks for an activation (20218, the
 * message is the activation page). Settings "login.captcha" / "register.captcha" = "1" ask for a
 * captcha (20203 / 20106) until a request brings the code issued for its iKey ("captcha.<iKey>").
 * "realname" = "1" turns the real-name switch on. The area info is that of AreaEndpoints' areas.
 * "registers" counts register requests, "validations" the session checks of known sessions.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class AccountEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StubServer s) {
        Map<String, String> st = s.settings;
        s.route("/uc/realname/switch.action", (p, ex) ->
                StubServer.ok(new JSONObject().put("isOpen", "1".equals(st.get("realname")) ? 1 : 0)));

        s.route("/uc/player/login.action", (p, ex) -> {
            String name = p.get("model.userName");
            String stored = name == null ? null : st.get("account." + name);
            if (stored == null || !stored.equals(CoreEndpoints.decrypt(p.get("model.password")))) {
                return StubServer.json(20201, "帐号或密码错误", null);
            }
            StubServer.Reply captcha = captcha(st, "login.captcha", 20203, p);
            if (captcha != null) {
                return captcha;
            }
            if ("1".equals(st.get("inactive." + name))) {
                return StubServer.json(20218, s.baseUrl() + "/uc/player/activate.htm?userName=" + name, null);
            }
            return StubServer.ok(session(st, name));
        });

        s.route("/uc/player/registerLogin.action", (p, ex) -> {
            st.merge("registers", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            String name = p.getOrDefault("model.userName", "");
            String pwd = CoreEndpoints.decrypt(p.get("model.password"));
            if (!name.matches("[A-Za-z0-9]{6,12}") || pwd.length() < 6 || pwd.length() > 12) {
                return StubServer.json(20101, "帐号或密码格式错误", null);
            }
            if (!pwd.equals(CoreEndpoints.decrypt(p.get("passwordRepeat")))) {
                return StubServer.json(20102, "两次密码不一致", null);
            }
            if ("1".equals(st.get("realname")) && (p.get("realName") == null || p.get("idCard") == null)) {
                return StubServer.json(20103, "请填写实名信息", null);
            }
            if (st.containsKey("account." + name)) {
                return StubServer.json(20104, "帐号已存在", null);
            }
            StubServer.Reply captcha = captcha(st, "register.captcha", 20106, p);
            if (captcha != null) {
                return captcha;
            }
            st.put("account." + name, pwd);
            return StubServer.ok(withPlayer(session(st, name), name, pwd));
        });

        s.route("/uc/player/quick-register-login.action", (p, ex) -> {
            st.merge("registers", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            StubServer.Reply captcha = captcha(st, "register.captcha", 20106, p);
            if (captcha != null) {
                return captcha;
            }
            String name = "guest" + (100000 + RANDOM.nextInt(900000));
            long low = 78364164096L;                 // 36^7: eight base-36 digits from here to 36^8
            String pwd = Long.toString(low + (RANDOM.nextLong() & Long.MAX_VALUE) % (35 * low), 36);
            st.put("account." + name, pwd);
            st.put("quick." + name, "1");
            return StubServer.ok(withPlayer(session(st, name), name, pwd));
        });

        s.route("/uc/player/bindAccount.action", (p, ex) -> {
            String old = p.containsKey("token") ? st.get("token." + p.get("token")) : p.get("oldUserName");
            String stored = old == null ? null : st.get("account." + old);
            if (stored == null || !stored.equals(CoreEndpoints.decrypt(p.get("oldPassword")))) {
                return StubServer.json(20201, "原帐号或密码错误", null);
            }
            String name = p.getOrDefault("newUserName", "");
            String pwd = CoreEndpoints.decrypt(p.get("newPassword"));
            if (!name.matches("[A-Za-z0-9]{6,12}") || pwd.length() < 6 || pwd.length() > 12) {
                return StubServer.json(20101, "帐号或密码格式错误", null);
            }
            if (!name.equals(old) && st.containsKey("account." + name)) {
                return StubServer.json(20104, "帐号已存在", null);
            }
            st.remove("account." + old);
            st.remove("quick." + old);
            st.put("account." + name, pwd);
            return StubServer.ok(session(st, name));
        });

        s.route("/uc/captcha/image.action", (p, ex) -> {
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            st.put("captcha." + p.get("imageKey"), code);
            int w = Integer.parseInt(p.getOrDefault("width", "150"));
            int h = Integer.parseInt(p.getOrDefault("height", "34"));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.DARK_GRAY);
            for (int i = 0; i < 4; i++) {            // one bar per digit, its height the digit
                int d = code.charAt(i) - '0';
                g.fillRect(i * w / 4 + w / 16, h - 1 - (d + 1) * (h - 2) / 10, w / 8, (d + 1) * (h - 2) / 10);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new StubServer.Reply(200, "image/png", out.toByteArray());
        });

        s.route("/operation/player/login.action", (p, ex) -> {
            String name = st.get("token." + p.get("token"));
            if (name == null) {
                return StubServer.json(20301, "登录已失效", null);
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            st.put("session." + sid, name);
            JSONObject data = new JSONObject();
            data.put("sessionId", sid);
            data.put("uid", "u" + name);
            data.put("playerGrade", 1);
            return StubServer.ok(data);
        });

        s.route("/operation/player/validate.action", (p, ex) -> {
            if (!st.containsKey("session." + p.get("sessionId"))) {
                return StubServer.json(20302, "会话已失效", null);
            }
            st.merge("validations", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            return StubServer.ok(null);
        });

        s.route("/operation/area/area-info.action", (p, ex) -> {   // the areas of AreaEndpoints, by key "k<n>"
            String key = p.getOrDefault("areaCode", "");
            int n = key.matches("k[0-9]{1,2}") ? Integer.parseInt(key.substring(1)) : 0;
            if (n < 1 || n > 60) {
                return StubServer.json(20403, "分区不存在", null);
            }
            JSONObject area = AreaEndpoints.area(n, s.baseUrl());
            JSONObject data = new JSONObject();
            data.put("clientUpdateUrl", area.get("clientUpdateUrl"));
            data.put("maxVersion", area.get("lastClientVersion"));
            data.put("minVersion", area.get("minClientVersion"));
            data.put("resourceServerUrl", area.get("resourceUrl"));
            data.put("areaName", area.get("serverName"));
            data.put("state", String.valueOf(area.get("serverStatus")));
            data.put("gameServerUrl", area.get("serverUrl"));
            data.put("serverVersion", area.get("serverVersion"));
            return StubServer.ok(data);
        });
    }

    /** A captcha asked for by the setting, unless the request brings the code issued for its iKey. */
    private static StubServer.Reply captcha(Map<String, String> st, String setting, int code, Map<String, String> p) throws Exception {
        if (!"1".equals(st.get(setting))) {
            return null;
        }
        if (p.get("code") == null) {
            return StubServer.json(code, "请输入验证码", null);
        }
        String issued = st.get("captcha." + p.get("iKey"));
        return p.get("code").equals(issued) ? null : StubServer.json(20204, "验证码错误", null);
    }

    /** A new token for the account: token, uid, quick, grade. */
    private static JSONObject session(Map<String, String> st, String name) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.put("token." + token, name);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("uid", "u" + name);
        data.put("quick", "1".equals(st.get("quick." + name)) ? 1 : 0);
        data.put("grade", 1);
        return data;
    }

    private static JSONObject withPlayer(JSONObject data, String name, String pwd) throws Exception {
        return data.put("player", new JSONObject().put("userName", name).put("password", CoreEndpoints.encryptPrivate(pwd)));
    }

    private AccountEndpoints() {
    }
}
