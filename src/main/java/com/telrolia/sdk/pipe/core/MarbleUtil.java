/*
 * Client-side calls to the account server (TelroliaConfig.marble) and the operations server
 * (TelroliaConfig.grit). They cover login, registration, account binding, email and phone
 * verification, password recovery and change, real-name data, area entry, ads and role reporting.
 * Most methods build a parameter map, call HttpUtil.get, and parse a JSON envelope whose integer
 * "code" is compared with Constants.HTTP_LINK_CODE_SUCCESS. They answer by sending a Message to
 * the caller's Handler: a success what, the server code with its "message" as obj, or an empty
 * Message after a local failure, usually alongside a retry dialog. Passwords are RSA-encrypted
 * with a key that getPasswordCer fetches anew for each protected request. The credential login
 * feeds the token login, and its callers then persist the account through GameboxAcc and the
 * static User fields, some also notifying the SDK controller with an SPCallback.
 */
package com.telrolia.sdk.pipe.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.TelroliaServer;
import com.telrolia.sdk.UI.floatToolkit.FloatToolkit;
import com.telrolia.sdk.ad.AdInfo;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.userInfo.UserInfo;
import com.telrolia.sdk.userInfo.UserKeeper;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.http.HttpUtil;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import priteRa.CerDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every method is static, reads configuration from TelroliaConfig, and
 * the token-based calls send whatever User.token holds at the moment they run.
 */
public class MarbleUtil {

    /**
     * Log tag used only for the response trace in the credential login.
     */
    public static final String TAG = "MarbleUtil";

    /**
     * 绑定账户
     * @param token 游客不需要传
     * @param username 新用户名
     * @param pwd 密码
     * @param handler
     */
    public static void bind(String token, String username, String pwd, Handler handler) {
        // The key is fetched first, so no bind request is made when the certificate cannot be
        // obtained; both password fields below need it, and the handler still gets its empty
        // Message.
        PublicKey publicKey = getPasswordCer();
        if (publicKey == null) {
            MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            // An empty Message (what 0, obj null) is the local-failure reply used throughout this
            // class, sent after the dialog has explained the problem.
            handler.sendMessage(new Message());
            return;
        }
        // The stored account is needed in both branches, because its DES-encoded password is
        // decoded and sent RSA-encrypted as the old password.
        String[] gameboxAcc = GameboxAcc.getGameboxAcc();
        Map<String, String> params = new HashMap<String, String>();
        // Anything other than exactly three entries aborts with a dialog. Index 0 is read as the
        // user name and index 1 as the encoded password, matching the argument order of every
        // setGameboxAcc call in this class.
        if (gameboxAcc == null || gameboxAcc.length != 3) {
            MBTipShowUtil.showTextDialog("获取玩家原帐号失败，请重新尝试");
            handler.sendMessage(new Message());
            return;
        }
        String initPwd = Security.desDecode(gameboxAcc[1]);
        params.put("oldPassword", Security.encryptByRsa(publicKey, initPwd));
        params.put("newUserName", username);
        params.put("newPassword", Security.encryptByRsa(publicKey, pwd));
        // A blank token marks a guest, identified by the stored name plus the same login context
        // and notify fields the credential login sends; a non-blank token identifies the account
        // on its own.
        if (Validator.isBlank(token)) {
            params.put("oldUserName", gameboxAcc[0]);
            params.put("login.channelCode", TelroliaConfig.channel);
            params.put("login.gameCode", TelroliaConfig.gameId);
            params.put("login.clientCode", TelroliaConfig.ctype);
            params.put("login.clientVersion", TelroliaConfig.version);
            params.put("notifyPartner", TelroliaConfig.gameId);
            params.put("notifyUrl", TelroliaConfig.mica + "/xu/player/login.action");
            // isOperated of 0 is also the case in which the token login contacts the operations
            // server; here, in the credential login and in register, it adds pushUserName.
            if (TelroliaConfig.isOperated == 0) {
                params.put("pushUserName", "1");
            }
        } else {
            params.put("token", token);
        }

        try {
            // The request runs synchronously on the calling thread. A success response without a
            // data object makes getJSONObject throw, which ends in the catch branch with its
            // dialog.
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/bindAccount.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // A missing or non-numeric code becomes -10000 through optInt and is then handled
                // by the same comparison as any server code.
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String token1 = "";
                    String uid = "";
                    int locked = 0;
                    int grade = 0;
                    // Each field is optional and keeps the default above when absent; for example,
                    // a response without quick stores the account with locked value 0.
                    if (data.has("token")) {
                        token1 = data.getString("token");
                    }
                    if (data.has("uid")) {
                        uid = data.getString("uid");
                    }
                    if (data.has("quick")) {
                        locked = data.getInt("quick");
                    }
                    if (data.has("grade")) {
                        grade = data.getInt("grade");
                    }

                    // The in-memory user is switched to the new, non-guest credentials before
                    // either branch reports success.
                    User.username = username;
                    User.pwd = pwd;
                    User.guest = 0;

                    // Guest path: a full token login with the new token and callback true follows,
                    // and that login stores the account, sends the handler message and posts the
                    // login SPCallback itself.
                    if (Validator.isBlank(token)) {
                        login(token1, username, pwd, uid, grade, locked, handler, true);
                    } else {
                        // Registered accounts skip the token login: the stored account is
                        // rewritten with the new name and DES-encoded password, keeping the
                        // server's quick value as the third entry.
                        GameboxAcc.setGameboxAcc(username, Security.desEncode(pwd), String.valueOf(locked));

                        Message msg1 = new Message();
                        msg1.what = Constants.HTTP_LINK_CODE_SUCCESS;
                        handler.sendMessage(msg1);
                    }

                } else {
                    // Server-side rejection: what carries the server's code, and obj carries its
                    // message when the response has one.
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                // An empty body is treated as a network failure rather than as a server error.
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
            }
        } catch (Exception e) {
            // Any exception, including JSON parse errors, gets the bind-failure dialog and an
            // empty Message, so the handler is still answered.
            e.printStackTrace();
            MBTipShowUtil.showTextDialog("绑定正式帐号失败，请重新尝试");
            handler.sendMessage(new Message());
        }
    }

    /**
     * 绑定邮箱
     * @param code 验证码
     * @param email 邮箱
     * @param handler
     */
    public static void bindEmailCode(final String code, final String email, final Handler handler) {
        // Sends the session token from User.token together with the code and address; success is
        // reported as the success constant with no obj.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("code", code);
        params.put("email", email);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/bind-email-code.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code1 = jsonObject.optInt("code", -10000);
                if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code1;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                // The handler is answered before the dialog call here, the reverse of bind's
                // order, and the catch branch below does not print the stack trace.
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("绑定邮箱失败，请重新尝试");
        }
    }

    /**
     * 绑定手机
     * @param code 验证码
     * @param phone 手机号码
     * @param handler
     */
    public static void bindPhoneCode(final String code, final String phone, final Handler handler) {
        // Same flow as bindEmailCode against the phone endpoint, with the number sent as phone.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("code", code);
        params.put("phone", phone);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/bind-phone-code.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code1 = jsonObject.optInt("code", -10000);
                if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code1;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            // Exceptions are not logged; only the dialog and the empty Message signal them.
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("绑定手机号失败，请重新尝试");
        }
    }

    /**
     * 切换账号
     * @param username
     * @param password
     * @param code 验证码
     * @param iKey
     * @param handler
     */
    public static void changeArea(String username, String password, String code, String iKey, Handler handler) {
        // Credential login with callback false: the login itself sends no success message and no
        // SPCallback, so this method sends its own once the session is set up. A null result means
        // the handler was already answered.
        UserInfo userInfo = login(username, password, code, iKey, handler, false);
        if (userInfo == null) {
            return;
        }

        // The account is persisted with the login's quick flag as the third value, the layout bind
        // reads back.
        GameboxAcc.setGameboxAcc(username, Security.desEncode(password), String.valueOf(userInfo.getQuick()));

        // Session state goes into User before the success message, so a handler reacting to it
        // sees the new sid, token, uid and grades.
        User.setSid(userInfo.getSid());
        // The keeper is started only after the new session id is in place.
        UserKeeper.getUserKeeper().start();
        User.setUsername(username);
        User.setUid(userInfo.getUid());
        User.setPwd(password);
        User.setToken(userInfo.getToken());
        User.setGrade(userInfo.getGrade());
        User.setPlayerGrade(userInfo.getPlayerGrade());
        // The floating tool view is created through runOnUiThread, because this method makes
        // network calls and so runs off the main thread. The view is queued and may appear after
        // the handler gets its success message.
        if (TelroliaConfig.needTool) {
            TelroliaSDK.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatToolkit.createFloatView(TelroliaConfig.toolLocation, TelroliaConfig.toolLocation_x, TelroliaConfig.toolLocation_y, true);
                }
            });
        }

        Message msg = new Message();
        msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
        handler.sendMessage(msg);
        // The server start comes last, after the handler has been told of success.
        TelroliaServer.startServer();
    }

    /**
     * 获取广告
     * @param position
     * @return
     */
    public static List<AdInfo> getAds(int position) {
        // A blocking lookup whose result is returned, not sent to a handler; it must run off the
        // main thread like the other network calls.
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelCode", TelroliaConfig.channel);
        params.put("gameCode", TelroliaConfig.gameId);
        params.put("clientType", TelroliaConfig.ctype);
        params.put("clientVersion", TelroliaConfig.version);
        params.put("position", position + "");
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/ad/list.action", params);
            System.out.println("ad:" + result);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                // A non-success code, a missing list or any exception all yield null, while an
                // empty list yields an empty ArrayList, so callers must handle both.
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("list")) {
                        JSONArray list = data.getJSONArray("list");
                        if (list != null) {
                            List<AdInfo> adInfoList = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                // There is one AdInfo per array element, with absent fields left
                                // at AdInfo's defaults. A non-object element throws and makes the
                                // whole call return null.
                                AdInfo adInfo = new AdInfo();
                                JSONObject obj = list.getJSONObject(i);
                                if (obj.has("id")) {
                                    adInfo.setId(obj.getString("id"));
                                }
                                if (obj.has("adImage")) {
                                    adInfo.setAdImage(obj.getString("adImage"));
                                }
                                if (obj.has("adLink")) {
                                    adInfo.setAdLink(obj.getString("adLink"));
                                }
                                adInfoList.add(adInfo);
                            }
                            return adInfoList;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 给绑定邮箱发送验证码
     * @param email
     * @param handler
     */
    public static void getBindEmailCode(final String email, final Handler handler) {
        // Requests a code for binding an address. Success is sent with what 5 and the address as
        // obj, not with the success constant.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("binding.email", email);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/bind-email.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = email;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("获取验证码失败，请重新尝试");
        }
    }

    /**
     * 给绑定手机号发送验证码
     * @param phone
     * @param handler
     */
    public static void getBindPhoneCode(final String phone, final Handler handler) {
        // Phone counterpart of getBindEmailCode; success is sent with what 3 and the number as
        // obj.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("binding.phone", phone);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/bind-phone.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = phone;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("获取验证码失败，请重新尝试");
        }
    }

    /**
     * 获取图片验证码
     * @param width 图片宽度
     * @param height 图片高度
     * @param size
     * @param imageKey
     * @return
     */
    public static Bitmap getCode(String width, String height, String size, String imageKey) {
        // Downloads the captcha directly with HttpURLConnection instead of HttpUtil. The arguments
        // are concatenated into the query without URL encoding, so they must already be URL-safe.
        Bitmap bitmap = null;
        try {
            URL url = new URL(TelroliaConfig.marble + "/uc/captcha/image.action?width=" + width + "&height=" + height + "&size=" + size + "&imageKey=" + imageKey);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 30 000 ms limit applies to opening the connection.
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            // BitmapFactory returns null for data it cannot decode, so null can come from here as
            // well as from the catch block.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike getImage, a failure here also shows a dialog.
            MBTipShowUtil.showTextDialog("加载验证码失败，请重新尝试");
        }
        return bitmap;
    }

    /**
     * 请求邮箱验证码
     * @param username
     * @param email
     * @param handler
     */
    public static void getEmailCode(final String username, final String email, final Handler handler) {
        // First step of email password recovery: the user name and bound address are sent, and the
        // server is asked to mail a code.
        Map<String, String> params = new HashMap<String, String>();
        params.put("model.userName", username);
        params.put("binding.email", email);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/reset-password-by-email.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    // The confirmation dialog is shown before the handler gets the success
                    // constant.
                    MBTipShowUtil.showTextDialog("验证码已经发送到您的邮箱。");
                    Message msg = new Message();
                    msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            MBTipShowUtil.showTextDialog("获取验证码失败，请重新尝试");
            handler.sendMessage(new Message());
        }
    }

    /**
     * 通过邮箱验证码获取密码
     * @param username
     * @param code
     * @param handler
     */
    public static void getEmailPwd(final String username, final String code, final Handler handler) {
        // Second step of email recovery: the server returns the password RSA-encrypted in
        // data.password, and it is decoded with a freshly fetched key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("model.userName", username);
        params.put("code", code);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/reset-password-by-email-code.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code1 = jsonObject.optInt("code", -10000);
                if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    // getJSONObject throws when data is absent, which ends in the catch dialog
                    // instead of a what 1 reply.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String password = "";
                    if (data != null) {
                        if (data.has("password")) {
                            password = data.getString("password");
                        }
                    }
                    // The key is fetched only after the server accepted the code; failing to get
                    // it here still sends an empty Message, with no password.
                    PublicKey publicKey = getPasswordCer();
                    if (publicKey == null) {
                        MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                        handler.sendMessage(new Message());
                        return;
                    }
                    // A blank password skips decryption and goes out as it was parsed, as obj with
                    // what 1.
                    if (!Validator.isBlank(password)) {
                        password = Security.decryptByRsa(publicKey, password);
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = password;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code1;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            MBTipShowUtil.showTextDialog("找回密码失败，请重新尝试");
            handler.sendMessage(new Message());
        }
    }

    /**
     * 获取图片
     * @param path
     * @return
     */
    public static Bitmap getImage(String path) {
        // Same download as getCode for an arbitrary URL, but failures are only printed, so null is
        // the only failure signal.
        Bitmap bitmap = null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 获取密码加密公钥
     * @return
     */
    public static PublicKey getPasswordCer() {
        // Fetched on every call with no caching, so each protected operation costs one extra
        // request. Null covers an empty body, a non-success code, a missing data object and any
        // decode or parse error.
        String url = TelroliaConfig.marble + "/uc/player/password-cer.action";
        PublicKey publicKey = null;
        try {
            String response = HttpUtil.get(url, null);
            if (!Validator.isBlank(response)) {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String cer = data.optString("cer");
                    // 证书文本解码为字节后读取公钥
                    publicKey = Security.readFromCer(new ByteArrayInputStream(new CerDecoder().decode(cer)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * 发送手机验证码
     * @param username
     * @param phone
     * @param handler
     */
    public static void getPhoneCode(final String username, final String phone, final Handler handler) {
        // Phone version of getEmailCode, using the reset-password-by-phone endpoint and its own
        // confirmation dialog.
        Map<String, String> params = new HashMap<String, String>();
        params.put("model.userName", username);
        params.put("binding.phone", phone);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/reset-password-by-phone.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    MBTipShowUtil.showTextDialog("验证码已经发送到您的手机。");
                    Message msg = new Message();
                    msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            MBTipShowUtil.showTextDialog("获取验证码失败，请重新尝试");
            handler.sendMessage(new Message());
        }
    }

    /**
     * 获取个人基本信息
     * @param what
     * @param handler
     */
    public static void getPlayerInfo(int what, final Handler handler) {
        // The caller picks the success what, and obj is the data JSONObject itself; a missing data
        // object throws into the catch branch.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/info.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg1 = new Message();
                    msg1.what = what;
                    msg1.obj = jsonObject.getJSONObject("data");
                    handler.sendMessage(msg1);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("获取用户信息失败，请重新尝试");
        }
    }

    /**
     * 获取密码
     * @param username
     * @param code 验证码
     * @param handler
     */
    public static void getPwd(final String username, final String code, final Handler handler) {
        // Phone counterpart of getEmailPwd: the same RSA decoding and the same what 1 reply,
        // against the phone reset-code endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("model.userName", username);
        params.put("code", code);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/reset-password-by-phone-code.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code1 = jsonObject.optInt("code", -10000);
                if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String password = "";
                    if (data != null) {
                        if (data.has("password")) {
                            password = data.getString("password");
                        }
                    }
                    // As in getEmailPwd, losing the key after a successful response sends an empty
                    // Message without the password.
                    PublicKey publicKey = getPasswordCer();
                    if (publicKey == null) {
                        MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                        handler.sendMessage(new Message());
                        return;
                    }
                    if (!Validator.isBlank(password)) {
                        password = Security.decryptByRsa(publicKey, password);
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = password;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code1;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            MBTipShowUtil.showTextDialog("找回密码失败，请重新尝试");
            handler.sendMessage(new Message());
        }
    }

    /**
     * 获取公钥执行rsa加密
     * @param password
     * @return
     */
    public static String getRsaPassword(String password) {
        // Encrypts one password with a freshly fetched key; null means getPasswordCer failed for
        // any of its reasons, so these cases cannot be told apart.
        PublicKey publicKey = getPasswordCer();
        if (publicKey == null) {
            return null;
        }
        return Security.encryptByRsa(publicKey, password);
    }

    /**
     * 给解绑邮箱发送验证码
     * @param email
     * @param handler
     */
    public static void getUnbindEmailCode(final String email, final Handler handler) {
        // Requests an unbind code. Success is sent with what 5 and, unlike getBindEmailCode, no
        // obj.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("binding.email", email);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/un-bind-email.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = 5;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("获取验证码失败，请重新尝试");
        }
    }

    /**
     * 给解绑手机号发送验证码
     * @param phone
     * @param handler
     */
    public static void getUnbindPhoneCode(final String phone, final Handler handler) {
        // Same as getUnbindEmailCode for a phone number, replying with what 3 and no obj.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("binding.phone", phone);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/un-bind-phone.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("获取验证码失败，请重新尝试");
        }
    }

    /**
     * 运营服登录请求
     * @param token
     * @param username
     * @param pwd
     * @param uid
     * @param grade
     * @param locked
     * @param handler
     * @param callback
     * @return
     */
    public static UserInfo login(String token, String username, String pwd, String uid, int grade, int locked, Handler handler, boolean callback) {
        // Second stage of login, driven by the token. It returns a UserInfo holding only sid, uid
        // and playerGrade, or null once the handler has been answered with an error.
        UserInfo userInfo = new UserInfo();
        String sid = "";
        int playerGrade = 0;
        // isOperated of 0 turns on the operations-server login. Otherwise no request is made: sid
        // stays empty, playerGrade stays 0 and the passed uid is kept.
        if (TelroliaConfig.isOperated == 0) {
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("token", token);
            params1.put("gameCode", TelroliaConfig.gameId);
            params1.put("channelCode", TelroliaConfig.channel);
            params1.put("clientVersion", TelroliaConfig.version);
            params1.put("clientType", TelroliaConfig.ctype);
            params1.put("mac", TelroliaConfig.mac);
            params1.put("imei", TelroliaConfig.imei);
            params1.put("pk", TelroliaConfig.pk);
            try {
                String result1 = HttpUtil.get(TelroliaConfig.grit + "/operation/player/login.action", params1);
                if (!Validator.isBlank(result1)) {
                    JSONObject jsonObject1 = new JSONObject(result1);
                    int code1 = jsonObject1.optInt("code", -10000);
                    if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                        JSONObject data1 = jsonObject1.getJSONObject("data");
                        if (data1.has("sessionId")) {
                            sid = data1.getString("sessionId");
                        }
                        if (data1.has("uid")) {
                            // The operations server's uid, when present, replaces the one from the
                            // account server.
                            uid = data1.getString("uid");
                        }
                        if (data1.has("playerGrade")) {
                            playerGrade = data1.getInt("playerGrade");
                        }
                    } else {
                        // An operations-server rejection ends the whole login: the handler gets
                        // the code, and the null return tells the caller to stop.
                        Message msg1 = new Message();
                        msg1.what = code1;
                        if (jsonObject1.has("message")) {
                            msg1.obj = jsonObject1.get("message");
                        }
                        handler.sendMessage(msg1);
                        return null;
                    }
                } else {
                    MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                    handler.sendMessage(new Message());
                    return null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                MBTipShowUtil.showTextDialog("登录失败，请重新尝试");
                handler.sendMessage(new Message());
                return null;
            }
        }
        // In this class, register and the guest branch of bind pass true. changeArea and
        // quickLogin pass false through the credential login and do storage, User state and
        // notifications themselves.
        if (callback) {
            MsgBundle mb = new MsgBundle();
            mb.put("unm", username);
            mb.put("pwd", pwd);
            mb.put("sid", sid);//运营服登录返回的sessionId
            mb.put("token", token);
            mb.put("grade", grade);
            mb.put("uid", uid);
            mb.put("playerGrade", playerGrade);//账号等级
            // The password is stored DES-encoded with the locked value as the third entry, the
            // layout bind reads back.
            GameboxAcc.setGameboxAcc(username, Security.desEncode(pwd), String.valueOf(locked));
            // The handler is told of success before the UI work and the SPCallback are dispatched,
            // so it cannot assume the dialog or float view exist yet.
            Message msg = new Message();
            msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
            handler.sendMessage(msg);
            final SPCallback spc = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_LOGIN_SUCCESS, "登录成功", mb);
            // The dialog and float view are posted to the UI thread; sendMSG below runs on the
            // current thread without waiting for them.
            TelroliaSDK.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MBTipShowUtil.showTextDialog("登录成功");
                    if (TelroliaConfig.needTool) {
                        FloatToolkit.createFloatView(TelroliaConfig.toolLocation, TelroliaConfig.toolLocation_x, TelroliaConfig.toolLocation_y, true);
                    }
                }
            });
            TelroliaSDK.getController().sendMSG(spc);
        }

        // Only these three are set here. The credential login adds token, name, password, grade
        // and quick, while register and bind ignore the return value.
        userInfo.setSid(sid);
        userInfo.setUid(uid);
        userInfo.setPlayerGrade(playerGrade);
        return userInfo;
    }

    /**
     * 登录请求
     * @param username
     * @param password
     * @param code 验证码
     * @param iKey
     * @param handler
     * @param callback 是否回调游戏登录成功
     * @return
     */
    public static UserInfo login(String username, String password, String code, String iKey, Handler handler, boolean callback) {
        // First stage of login: fetches the key, posts the RSA-encrypted password with the login
        // context to the account server, then passes the token to the token login.
        UserInfo userInfo = new UserInfo();
        PublicKey publicKey = getPasswordCer();
        if (publicKey == null) {
            MBTipShowUtil.showTextDialog("网络不给力，请重新登录。");
            handler.sendMessage(new Message());
            return null;
        }
        Map<String, String> params0 = new HashMap<String, String>();
        params0.put("model.userName", username);
        params0.put("model.password", Security.encryptByRsa(publicKey, password));
        params0.put("model.userName", username);
        params0.put("login.channelCode", TelroliaConfig.channel);
        params0.put("login.gameCode", TelroliaConfig.gameId);
        params0.put("login.clientCode", TelroliaConfig.ctype);
        params0.put("login.clientVersion", TelroliaConfig.version);
        params0.put("notifyPartner", TelroliaConfig.gameId);
        params0.put("notifyUrl", TelroliaConfig.mica + "/xu/player/login.action");
        // The captcha code and its image key are added together, and only when a code was entered.
        if (!Validator.isBlank(code)) {
            params0.put("code", code);
            params0.put("iKey", iKey);
        }
        if (TelroliaConfig.isOperated == 0) {
            params0.put("pushUserName", "1");
        }

        // Declared outside the try so they can be passed on after it. Every branch that leaves
        // them unassigned returns, which satisfies Java's definite-assignment rule at the call
        // below.
        String token;
        String uid;
        int grade;
        int quick;
        try {
            String result0 = HttpUtil.get(TelroliaConfig.marble + "/uc/player/login.action", params0);
            // 响应中含token，只记录是否收到响应
            Log.i(TAG, "登录1：" + !Validator.isBlank(result0));

            if (!Validator.isBlank(result0)) {
                JSONObject jsonObject0 = new JSONObject(result0);
                int code0 = jsonObject0.optInt("code", -10000);
                if (code0 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    JSONObject data0 = jsonObject0.getJSONObject("data");
                    token = "";
                    if (data0.has("token")) {
                        token = data0.getString("token");
                    }
                    uid = "";
                    if (data0.has("uid")) {
                        uid = data0.getString("uid");
                    }
                    quick = 0;
                    if (data0.has("quick")) {
                        quick = data0.getInt("quick");
                    }
                    grade = 0;
                    if (data0.has("grade")) {
                        grade = data0.getInt("grade");
                    }
                } else {
                    Message msg1 = new Message();
                    msg1.what = code0;
                    if (jsonObject0.has("message")) {
                        msg1.obj = jsonObject0.get("message");
                    }
                    handler.sendMessage(msg1);
                    return null;
                }
            } else {
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MBTipShowUtil.showTextDialog("登录失败，请重新尝试。");
            handler.sendMessage(new Message());
            return null;
        }
        // The callback flag passes through and decides whether the token login also stores the
        // account and notifies. Its null means the operations step refused or failed, and the
        // handler has already been answered.
        userInfo = login(token, username, password, uid, grade, quick, handler, callback);
        if (userInfo == null) {
            return null;
        }
        // The account-server fields are added on top of the sid, uid and playerGrade the token
        // login set.
        userInfo.setToken(token);
        userInfo.setUsername(username);
        userInfo.setPwd(password);
        userInfo.setGrade(grade);
        userInfo.setQuick(quick);
        return userInfo;
    }

    /**
     * 修改防沉迷信息
     * @param realName
     * @param idCardNo
     * @param handler
     */
    public static void modifyIndulgeIn(String realName, String idCardNo, final Handler handler) {
        // Submits the real name and ID number under the current session token; any exception shows
        // the real-name failure dialog and sends an empty Message.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("binding.realName", realName);
        params.put("binding.idCardNo", idCardNo);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/modify-indulge-in.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("实名认证失败，请重新尝试");
        }
    }

    /**
     * 快速登录游戏
     * @param username
     * @param password
     * @param areaId
     * @param code 验证码
     * @param iKey
     * @param handler
     */
    public static void quickLogin(String username, String password, String areaId, String code, String iKey, final Handler handler) {
        // Credential login without callback, then an area lookup. User and GameboxAcc are written
        // only once the area is open and the client version is high enough, so a blocked area
        // leaves them untouched even though the login succeeded.
        UserInfo userInfo = login(username, password, code, iKey, handler, false);
        if (userInfo == null) {
            return;
        }
        String clientUpdateUrl = "";
        int maxVersion = 0;
        int minVersion = 0;
        String resourceServerUrl = "";
        String areaName = "";
        byte state = 0;
        String gameServerUrl = "";
        String serverVersion = "";
        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("areaCode", areaId);
        // The lookup sends playerGrade from the operations-server login; that value is 0 when
        // isOperated is not 0.
        params1.put("playerGrade", userInfo.getPlayerGrade() + "");
        params1.put("channelCode", TelroliaConfig.channel);
        params1.put("clientType", TelroliaConfig.ctype);
        try {
            // The area lookup goes to the operations server (grit) whatever isOperated is.
            String result1 = HttpUtil.get(TelroliaConfig.grit + "/operation/area/area-info.action", params1);
            if (!Validator.isBlank(result1)) {
                JSONObject jsonObject1 = new JSONObject(result1);
                int code1 = jsonObject1.optInt("code", -10000);
                if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    JSONObject data1 = jsonObject1.getJSONObject("data");
                    if (data1.has("clientUpdateUrl")) {
                        clientUpdateUrl = data1.getString("clientUpdateUrl");
                    }
                    if (data1.has("maxVersion")) {
                        maxVersion = data1.getInt("maxVersion");
                    }
                    if (data1.has("minVersion")) {
                        minVersion = data1.getInt("minVersion");
                    }
                    if (data1.has("resourceServerUrl")) {
                        resourceServerUrl = data1.getString("resourceServerUrl");
                    }
                    if (data1.has("areaName")) {
                        areaName = data1.getString("areaName");
                    }
                    // state arrives as a string and is parsed to a byte; a non-numeric value
                    // throws NumberFormatException into the catch block below.
                    if (data1.has("state")) {
                        state = Byte.parseByte(data1.getString("state"));
                    }
                    if (data1.has("gameServerUrl")) {
                        gameServerUrl = data1.getString("gameServerUrl");
                    }
                    if (data1.has("serverVersion")) {
                        serverVersion = data1.getString("serverVersion");
                    }
                } else {
                    Message msg1 = new Message();
                    msg1.what = code1;
                    if (jsonObject1.has("message")) {
                        msg1.obj = jsonObject1.get("message");
                    }
                    handler.sendMessage(msg1);
                    return;
                }
            } else {
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            MBTipShowUtil.showTextDialog("获取分区信息失败，请重新尝试");
            handler.sendMessage(new Message());
            return;
        }
        // Values 0, 1 and 2 each block entry with their own dialog, and any other value continues.
        // A response without state keeps the default 0 and is blocked by the first case.
        if (state == 0) {
            MBTipShowUtil.showTextDialog("区服已关闭，请选择其他分区或查看最新公告相关信息。");
            handler.sendMessage(new Message());
            return;
        } else if (state == 1) {
            MBTipShowUtil.showTextDialog("区服正在维护中，请选择其他分区或查看最新公告相关信息。");
            handler.sendMessage(new Message());
            return;
        } else if (state == 2) {
            MBTipShowUtil.showTextDialog("区服已爆满，请选择其他分区或查看最新公告相关信息。");
            handler.sendMessage(new Message());
            return;
        }
        // A blank client version counts as 0; otherwise it must parse as an integer, and a
        // non-integer throws NumberFormatException out of this method because this check sits
        // outside the try. Example: version "5" with minVersion 7 shows the update dialog and
        // stops, while an absent minVersion stays 0 and lets any version pass.
        String version = TelroliaConfig.version;
        if (Validator.isBlank(version)) {
            version = "0";
        }
        if (Integer.parseInt(version) < minVersion) {
            MBTipShowUtil.showTextDialog("您的版本过低，请更新到V" + minVersion + "以上版本，更多详情请查看公告。");
            handler.sendMessage(new Message());
            return;
        }

        // From here the steps match changeArea: persist the account with its quick flag, fill
        // User, start the keeper and queue the float view.
        GameboxAcc.setGameboxAcc(username, Security.desEncode(password), String.valueOf(userInfo.getQuick()));

        User.setSid(userInfo.getSid());
        UserKeeper.getUserKeeper().start();
        User.setUsername(username);
        User.setUid(userInfo.getUid());
        User.setPwd(password);
        User.setToken(userInfo.getToken());
        User.setGrade(userInfo.getGrade());
        User.setPlayerGrade(userInfo.getPlayerGrade());
        if (TelroliaConfig.needTool) {
            TelroliaSDK.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatToolkit.createFloatView(TelroliaConfig.toolLocation, TelroliaConfig.toolLocation_x, TelroliaConfig.toolLocation_y, true);
                }
            });
        }
        // The area data goes to the SDK controller as a server-selection SPCallback. targetId and
        // clientType are sent empty, and the requested areaId travels as targetKey.
        MsgBundle mb = new MsgBundle();
        mb.put("targetId", "");//区服ID
        mb.put("targetName", areaName);//区服名称
        mb.put("targetURL", gameServerUrl);//区服地址
        mb.put("resourceURL", resourceServerUrl);//资源地址
        mb.put("targetVersion", serverVersion);//区服版本号
        mb.put("miniCleintVersion", minVersion);//最低版本号
        mb.put("clientType", "");//客户端类型
        mb.put("clientUpdateURL", clientUpdateUrl);//最新版本下载地址
        mb.put("targetState", state);//区服状态
        mb.put("lowestClientVersion", maxVersion);
        mb.put("targetKey", areaId);//区服Key
        final SPCallback spc = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_SERVER_SUCCESS, "区服选择成功", mb);
        // Success goes to the handler just before the controller message, the same order the token
        // login uses.
        Message msg = new Message();
        msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
        handler.sendMessage(msg);
        TelroliaSDK.getController().sendMSG(spc);
    }

    /**
     * 注册请求
     * @param username
     * @param password
     * @param type 注册方式 0普通注册，其他为快速注册
     * @param code 验证码
     * @param iKey
     * @param handler
     * @param realName 姓名，选填。
     * @param idCard 身份证号，选填
     */
    public static void register(String username, String password,
                                int type, String code, String iKey, final Handler handler, String realName, String idCard) {
        // The key both encrypts the chosen password and decodes the one returned for quick
        // registration, so it is fetched once, before any request.
        PublicKey publicKey = getPasswordCer();
        if (publicKey == null) {
            MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            handler.sendMessage(new Message());
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // type 0 sends the user's name and the password twice, encrypted; any other type sends
        // neither.
        if (type == 0) {
            params.put("model.userName", username);
            params.put("model.password", Security.encryptByRsa(publicKey, password));
            params.put("passwordRepeat", Security.encryptByRsa(publicKey, password));
        }
        params.put("register.channelCode", TelroliaConfig.channel);
        params.put("register.gameCode", TelroliaConfig.gameId);
        params.put("register.clientCode", TelroliaConfig.ctype);
        params.put("register.clientVersion", TelroliaConfig.version);
        params.put("notifyPartner", TelroliaConfig.gameId);
        params.put("notifyUrl", TelroliaConfig.mica + "/xu/player/login.action");
        if (TelroliaConfig.isOperated == 0) {
            params.put("pushUserName", "1");
        }
        if (!Validator.isBlank(code)) {
            params.put("code", code);
            params.put("iKey", iKey);
        }
        if (!Validator.isBlank(realName)) {
            params.put("realName",realName);
        }
        if(!Validator.isBlank(idCard)) {
            params.put("idCard",idCard);
        }

        // type also picks the endpoint: registerLogin for 0, quick-register-login for any other
        // value.
        String path = "";
        if (type == 0) {
            path = TelroliaConfig.marble + "/uc/player/registerLogin.action";
        } else {
            path = TelroliaConfig.marble + "/uc/player/quick-register-login.action";
        }
        // grade and quick default to 0 when absent. token and uid are assigned only on the success
        // branch, and the other branches leave by returning.
        String token, uid;
        int grade = 0;
        int quick = 0;
        try {
            // Both endpoints share the parsing below.
            String result = HttpUtil.get(path, params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code1 = jsonObject.optInt("code", -10000);
                if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    token = "";
                    if (data.has("token")) {
                        token = data.getString("token");
                    }
                    uid = "";
                    if (data.has("uid")) {
                        uid = data.getString("uid");
                    }
                    if (data.has("quick")) {
                        quick = data.getInt("quick");
                    }
                    if (data.has("grade")) {
                        grade = data.getInt("grade");
                    }
                    if (data != null) {
                        // When data.player is present, its user name and RSA-decoded password
                        // replace the arguments, so the stored account and the login below use the
                        // server's values.
                        if (data.has("player")) {
                            JSONObject obj = data.getJSONObject("player");
                            if (obj.has("userName")) {
                                username = obj.getString("userName");
                            }
                            if (obj.has("password")) {
                                password = obj.getString("password");
                                password = Security.decryptByRsa(publicKey, password);
                            }
                        }
                    }
                } else {
                    Message msg1 = new Message();
                    msg1.what = code1;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    // arg1 carries the registration type alongside the server code and message.
                    msg1.arg1 = type;
                    handler.sendMessage(msg1);
                    return;
                }
            } else {
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MBTipShowUtil.showTextDialog("注册失败，请重新尝试");
            handler.sendMessage(new Message());
            return;
        }

        // User.guest takes the server's quick value, whereas bind sets it to 0.
        User.username = username;
        User.pwd = password;
        User.guest = quick;
        // With callback true, the token login stores the account, sends the success message and
        // posts the login SPCallback.
        login(token, username, password, uid, grade, quick, handler, true);
    }

    /**
     * 重置密码
     * @param oldPassword
     * @param newPassword
     * @param newPasswordRepeat
     * @param handler
     */
    public static void resetPassword(String oldPassword, String newPassword, String newPasswordRepeat, Handler handler) {
        // All three passwords are RSA-encrypted. On success only the in-memory User password
        // changes; this method does not write GameboxAcc.
        PublicKey publicKey = getPasswordCer();
        if (publicKey != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("model.password", Security.encryptByRsa(publicKey, oldPassword));
            params.put("token", User.token);
            params.put("newPassword", Security.encryptByRsa(publicKey, newPassword));
            params.put("newPasswordRepeat", Security.encryptByRsa(publicKey, newPasswordRepeat));
            try {
                String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/modify-password.action", params);
                if (!Validator.isBlank(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", -10000);
                    if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                        User.setPwd(newPassword);
                        Message msg = new Message();
                        msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = code;
                        if (jsonObject.has("message")) {
                            msg1.obj = jsonObject.get("message");
                        }
                        handler.sendMessage(msg1);
                    }
                } else {
                    MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                    handler.sendMessage(new Message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                MBTipShowUtil.showTextDialog("修改密码失败，请重新尝试");
                handler.sendMessage(new Message());
            }
        } else {
            // A missing key is reported the same way as an empty response.
            MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            handler.sendMessage(new Message());
        }
    }

    /**
     * 广告数据上报
     * @param adId
     * @param type
     */
    public static void sendAdsData(final String adId, final int type) {
        // Fire-and-forget report on a new thread: nothing is returned or sent to a handler, and
        // the response is only printed, so failures never reach the caller.
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("channelCode", TelroliaConfig.channel);
                params.put("gameCode", TelroliaConfig.gameId);
                params.put("clientType", TelroliaConfig.ctype);
                params.put("clientVersion", TelroliaConfig.version);
                params.put("type", type + "");
                params.put("adId", adId);
                try {
                    String result = HttpUtil.get(TelroliaConfig.marble + "/uc/ad/records.action", params);
                    System.out.println("sendAdsData:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 提交角色信息
     * @param loginStatus
     */
    public static void submitData(final String loginStatus) {
        // The parameters are built inside run, so token, area and role are read from User when the
        // thread runs, not when submitData is called.
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", User.getToken());
                params.put("gameCode", TelroliaConfig.gameId);
                params.put("areaCode", User.getAreaKey());
                params.put("areaName", User.getAreaName());
                params.put("roleId", User.getRoleId());
                params.put("roleName", User.getRoleName());
                params.put("clientType", TelroliaConfig.ctype);
                params.put("loginStatus", loginStatus);
                try {
                    String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/submitData.action", params);
                    System.out.println("submitData:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 实名认证开关
     * @param handler
     */
    public static void switchRealName(final Handler handler) {
        // Queries the realname switch endpoint for this channel, game and client type; no session
        // token is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelCode", TelroliaConfig.channel);
        params.put("gameCode", TelroliaConfig.gameId);
        params.put("clientType", TelroliaConfig.ctype);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/realname/switch.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -10000);
                if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                    // Success with data sends what 3 with isOpen in arg1, which stays 0 when the
                    // field is absent; success without data sends an empty Message.
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int isOpen = 0;
                        if (data.has("isOpen")) {
                            isOpen = data.getInt("isOpen");
                        }
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = isOpen;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendMessage(new Message());
                    }
                } else {
                    Message msg1 = new Message();
                    msg1.what = code;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
                handler.sendMessage(new Message());
            }
        } catch (Exception e) {
            // Exceptions here only print and send an empty Message, with no dialog.
            e.printStackTrace();
            handler.sendMessage(new Message());
        }
    }

    /**
     * 解绑邮箱
     * @param code 验证码
     * @param handler
     */
    public static void unbindEmailCode(final String code, final Handler handler) {
        // Confirms an email unbind with only the code and User.token; no address is sent at this
        // step.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("code", code);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/un-bind-email-code.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code1 = jsonObject.optInt("code", -10000);
                if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code1;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("解绑邮箱失败，请重新尝试");
        }
    }

    /**
     * 解绑手机号
     * @param code 验证码
     * @param handler
     */
    public static void unbindPhoneCode(final String code, final Handler handler) {
        // Phone counterpart of unbindEmailCode, with the phone-unbind failure dialog on
        // exceptions.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", User.token);
        params.put("code", code);
        try {
            String result = HttpUtil.get(TelroliaConfig.marble + "/uc/player/un-bind-phone-code.action", params);
            if (!Validator.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int code1 = jsonObject.optInt("code", -10000);
                if (code1 == Constants.HTTP_LINK_CODE_SUCCESS) {
                    Message msg = new Message();
                    msg.what = Constants.HTTP_LINK_CODE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg1 = new Message();
                    msg1.what = code1;
                    if (jsonObject.has("message")) {
                        msg1.obj = jsonObject.get("message");
                    }
                    handler.sendMessage(msg1);
                }
            } else {
                handler.sendMessage(new Message());
                MBTipShowUtil.showTextDialog("网络不给力，请重新尝试");
            }
        } catch (Exception e) {
            handler.sendMessage(new Message());
            MBTipShowUtil.showTextDialog("解绑手机号失败，请重新尝试");
        }
    }
}
