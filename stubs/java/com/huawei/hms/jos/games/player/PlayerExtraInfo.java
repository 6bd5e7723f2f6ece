/*
 * Stand-in for HMS Games' com.huawei.hms.jos.games.player.PlayerExtraInfo: the player's real-name
 * and age record and the minutes played today.
 */
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
    private final boolean realName;
    private final boolean adult;
    private final String playerId;
    private final int playerDuration;

    public PlayerExtraInfo(boolean realName, boolean adult, String playerId, int playerDuration) {
        this.realName = realName;
        this.adult = adult;
        this.playerId = playerId;
        this.playerDuration = playerDuration;
    }

    public boolean getIsRealName() {
        return realName;
    }

    public boolean getIsAdult() {
        return adult;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getPlayerDuration() {
        return playerDuration;
    }
}
