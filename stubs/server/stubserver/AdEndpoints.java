/*
 * Stand-in endpoints of the Telrolia servers for ads, role data and orders: the ad list per
 * position (marble /uc/ad/list.action: 0 activity, two ads; 1 exit, one; 2 ad page, one), the ad
 * images (a PNG of one colour per ad, made here), the ad records, submitData, and the orders
 * (grit /operation/charge/order.action and third-order.action).
 * Settings: "ad.records" lists the records received as "adId:type" (comma separated),
 * "submitData" the last loginStatus received, "order.amounts" the amounts ordered. An order
 * needs a logged-in player (token) and an amount of 1-4999; third orders need the game's order.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdEndpoints {
    private static final int[] ADS_PER_POSITION = {2, 1, 1};
    private static final Color[] COLOURS = {Color.ORANGE, Color.MAGENTA, Color.CYAN, Color.GREEN};

    public static void register(StubServer s) {
        AtomicInteger orders = new AtomicInteger();
        s.route("/uc/ad/list.action", (p, ex) -> {
            int position = Integer.parseInt(p.getOrDefault("position", "-1"));
            if (position < 0 || position >= ADS_PER_POSITION.length) {
                return StubServer.json(20501, "广告位不存在", null);
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < ADS_PER_POSITION[position]; i++) {
                String id = "ad" + position + i;
                list.put(new JSONObject().put("id", id).put("adImage", s.baseUrl() + "/uc/ad/image.action?id=" + id)
                        .put("adLink", s.baseUrl() + "/web/ad/" + id));
            }
            return StubServer.ok(new JSONObject().put("list", list));
        });
        s.route("/uc/ad/image.action", (p, ex) -> {
            String id = String.valueOf(p.get("id"));
            BufferedImage img = new BufferedImage(48, 30, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(COLOURS[Math.floorMod(id.hashCode(), COLOURS.length)]);
            g.fillRect(0, 0, 48, 30);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new StubServer.Reply(200, "image/png", out.toByteArray());
        });
        s.route("/uc/ad/records.action", (p, ex) -> {
            s.settings.merge("ad.records", p.get("adId") + ":" + p.get("type"), (a, b) -> a + "," + b);
            return StubServer.ok(null);
        });
        s.route("/uc/player/submitData.action", (p, ex) -> {
            s.settings.put("submitData", String.valueOf(p.get("loginStatus")));
            return StubServer.ok(null);
        });
        s.route("/operation/charge/order.action", (p, ex) -> {
            if (blank(p.get("token"))) {
                return StubServer.json(20301, "请先登录", null);
            }
            int amount = amount(p.get("amount"));
            if (amount < 1 || amount > 4999) {
                return StubServer.json(20302, "充值金额不正确", null);
            }
            s.settings.merge("order.amounts", String.valueOf(amount), (a, b) -> a + "," + b);
            return StubServer.ok(new JSONObject().put("order", "O" + orders.incrementAndGet()));
        });
        s.route("/operation/charge/third-order.action", (p, ex) -> {
            if (blank(p.get("order")) || amount(p.get("amount")) < 1) {
                return StubServer.json(20303, "订单信息不存在", null);
            }
            return StubServer.ok(new JSONObject().put("order", "T" + p.get("order")));
        });
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static int amount(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
