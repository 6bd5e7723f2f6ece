/*
 * Stand-in endpoints of the Telrolia servers for the Huawei channel: the login check of an HMS
 * player (its signature is the HMS stand-in's: Base64 SHA-256 of playerId + ts; the player's
 * account is "hw" + playerId, its new token kept as the account endpoints keep theirs,
 * "token.<token>" = account, so that orders and the user center know it) and the delivery
 * of a purchase, answered once per purchase token as text "retCode`message" (message URL-encoded).
 */
package stubserver;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class HuaweiEndpoints {
    public static void register(StubServer s) {
        Set<String> delivered = ConcurrentHashMap.newKeySet();   // purchase tokens already delivered
        s.route("/huawei/player/hmslogin.action", (p, ex) -> {
            String playerId = p.get("playerId");
            String ts = p.get("ts");
            if (playerId == null || ts == null || !sign(playerId + ts).equals(p.get("gameAuthSign"))) {
                return StubServer.json(20101, "invalid player signature", null);
            }
            String name = "hw" + playerId;
            String token = UUID.randomUUID().toString().replace("-", "");
            s.settings.put("token." + token, name);
            JSONObject data = new JSONObject();
            data.put("sessionId", sign(playerId + ts + p.get("gameCode")).replaceAll("[^A-Za-z0-9]", ""));
            data.put("uid", name);
            data.put("token", token);
            data.put("userName", name);
            data.put("grade", 1);
            data.put("playerGrade", Integer.parseInt(p.getOrDefault("playerLevel", "0")));
            return StubServer.ok(data);
        });
        s.route("/asset/charge/hmspurchase.action", (p, ex) -> {
            String purchase = p.getOrDefault("purchaseData", "");
            if (purchase.startsWith("%")) {          // the client encodes it before the form does
                purchase = URLDecoder.decode(purchase, "UTF-8");
            }
            String token;
            try {
                token = new JSONObject(purchase).getString("purchaseToken");
            } catch (Exception e) {
                return StubServer.text("text/plain", "1`" + URLEncoder.encode("invalid purchase", "UTF-8"));
            }
            String msg = delivered.add(token) ? "delivered" : "already delivered";
            return StubServer.text("text/plain", "0`" + URLEncoder.encode(msg, "UTF-8"));
        });
    }

    private static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }
}
