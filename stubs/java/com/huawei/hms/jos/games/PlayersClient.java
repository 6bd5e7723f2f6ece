/*
 * Stand-in for HMS Games' com.huawei.hms.jos.games.PlayersClient: the signed-in player, play-session
 * events and the player's real-name and play-time record.
 */
package com.huawei.hms.jos.games;

import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import priteRa.TaskResult;

public interface PlayersClient {
    TaskResult<Player> getCurrentPlayer();

    TaskResult<String> submitPlayerEvent(String playerId, String eventId, String eventType);

    TaskResult<PlayerExtraInfo> getPlayerExtraInfo(String transactionId);
}
