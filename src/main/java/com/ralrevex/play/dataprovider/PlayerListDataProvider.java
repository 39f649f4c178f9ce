/*
 * Carries one player's name, role, salary, id and matches text, each settable after construction.
 */
package com.ralrevex.play.dataprovider;

/**
 * One player that a lineup slot can take, with the player's matches.
 */
public class PlayerListDataProvider {
    private String playerName, playerMatch, playerRole, playerId;
    /**
     * Salary is boxed, so it may be null, and unboxing a null salary throws NullPointerException.
     */
    private Integer playerSalary;

    /**
     * Arguments run name, role, salary, id, matches. The four Strings can be swapped without a
     * compile error, and matches is stored as a single String in playerMatch.
     */
    public PlayerListDataProvider(String name, String role, Integer salary, String id, String matches) {
        this.setPlayerName(name);
        this.setPlayerRole(role);
        this.setPlayerSalary(salary);
        this.setPlayerId(id);
        this.setPlayerMatch(matches);
    }

    public String getPlayerMatch() {
        return playerMatch;
    }

    public void setPlayerMatch(String playerMatch) {
        this.playerMatch = playerMatch;
    }

    public String getPlayerName(){
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public Integer getPlayerSalary(){
        return playerSalary;
    }

    public void setPlayerSalary(Integer playerSalary) {
        this.playerSalary = playerSalary;
    }

    public String getPlayerRole() {
        return playerRole;
    }

    public void setPlayerRole(String playerRole) {
        this.playerRole = playerRole;
    }

    public String getPlayerId(){
        return this.playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
}
