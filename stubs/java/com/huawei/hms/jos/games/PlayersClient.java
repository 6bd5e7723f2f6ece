/*
 * Stand-in for HMS Games' com.huawei.hms.jos.games.PlayersClient: play-session events and the
 * player's real-name and play-time record.
 */
package com.huawei.hms.jos.games;

import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import priteRa.TaskResult;

public interface PlayersClient {
    TaskResult<String> submitPlayerEvent(String playerId, String eventId, String eventType);

    TaskResult<PlayerExtraInfo> getPlayerExtraInfo(String transactionId);
}
