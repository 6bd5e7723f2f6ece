/*
 * Stand-in for HMS Games' com.huawei.hms.jos.games.player.Player: the signed-in player and the
 * signature of its id with a time stamp, which the game server checks.
 */
package com.huawei.hms.jos.games.player;

public class Player {
    private final String displayName;
    private final String playerId;
    private final int level;
    private final String signTs;
    private final String playerSign;

    public Player(String displayName, String playerId, int level, String signTs, String playerSign) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.level = level;
        this.signTs = signTs;
        this.playerSign = playerSign;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getLevel() {
        return level;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        return playerSign;
    }
}
