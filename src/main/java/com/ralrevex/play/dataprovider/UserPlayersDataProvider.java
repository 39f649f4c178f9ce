/*
 * Holds one picked player's id, name, role and points. All four are fixed at construction and have
 * no setters.
 */
package com.ralrevex.play.dataprovider;

/**
 * One of a member's picked players, with the points it scored.
 */
public class UserPlayersDataProvider {
    private String playerId, playerName, playerRole;
    /**
     * Kept as Number so any numeric type from the backend can be stored without conversion.
     */
    private Number playerPoints;

    public UserPlayersDataProvider(String playerId, String playerName, String playerRole, Number playerPoints) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.playerRole = playerRole;
        this.playerPoints = playerPoints;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerRole() {
        return playerRole;
    }

    public Number getPlayerPoints() {
        return playerPoints;
    }
}
