/*
 * Stand-in for HMS Games' players client (com.huawei.hms.jos.games.player.PlayersClientImpl), with
 * the games server's record kept in the process: GAMEBEGIN opens a session (transaction id),
 * GAMEEND closes it and adds its minutes to today's; the player's age is as set here (adult
 * unless a test sets otherwise) and the minutes played today are minutesToday plus the open
 * session's.
 */
package com.huawei.hms.jos.games.player;

import android.util.Base64;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import priteRa.TaskCompletionSource;
import priteRa.TaskResult;

public class PlayersClientImpl implements PlayersClient {
    public static boolean adult = true;
    public static int minutesToday;
    private static final Map<String, Long> sessionStart = new HashMap<>();
    private static final Map<String, String> sessionPlayer = new HashMap<>();

    private final AuthHuaweiId account;

    public PlayersClientImpl(AuthHuaweiId account) {
        this.account = account;
    }

    @Override
    public TaskResult<Player> getCurrentPlayer() {
        TaskCompletionSource<Player> source = new TaskCompletionSource<>();
        if (account == null) {
            source.setException(new ApiException(7400, "not signed in"));
            return source.getTask();
        }
        String ts = String.valueOf(System.currentTimeMillis());
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((account.openId + ts).getBytes(StandardCharsets.UTF_8));
            source.setResult(new Player(account.displayName, account.openId, 1, ts,
                    Base64.encodeToString(digest, Base64.NO_WRAP)));
        } catch (NoSuchAlgorithmException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    @Override
    public TaskResult<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        try {
            synchronized (PlayersClientImpl.class) {
                if ("GAMEBEGIN".equals(eventType)) {
                    String transactionId = UUID.randomUUID().toString();
                    sessionStart.put(transactionId, System.currentTimeMillis());
                    sessionPlayer.put(transactionId, playerId);
                    source.setResult(new JSONObject().put("transactionId", transactionId).toString());
                } else if ("GAMEEND".equals(eventType)) {
                    Long begin = sessionStart.remove(eventId);
                    sessionPlayer.remove(eventId);
                    if (begin != null) {
                        minutesToday += (int) ((System.currentTimeMillis() - begin) / 60000);
                    }
                    source.setResult(new JSONObject().put("transactionId", eventId).toString());
                } else {
                    source.setException(new ApiException(7006, "unknown event type " + eventType));
                }
            }
        } catch (JSONException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    @Override
    public TaskResult<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        TaskCompletionSource<PlayerExtraInfo> source = new TaskCompletionSource<>();
        synchronized (PlayersClientImpl.class) {
            Long begin = sessionStart.get(transactionId);
            if (begin == null) {
                source.setException(new ApiException(7022, "no open session " + transactionId));
            } else {
                int minutes = minutesToday + (int) ((System.currentTimeMillis() - begin) / 60000);
                source.setResult(new PlayerExtraInfo(true, adult, sessionPlayer.get(transactionId), minutes));
            }
        }
        return source.getTask();
    }
}
