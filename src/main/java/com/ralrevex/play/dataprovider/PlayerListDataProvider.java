package com.ralrevex.play.dataprovider;

/**
 * A player option tied to a match. The constructor's matchId is stored as playerMatch.
 */
public class PlayerListDataProvider {
    private String playerName, playerMatch, playerRole, playerId;
    /**
     * A boxed Integer, so it can be null, and unboxing a null salary throws.
     */
    private Integer playerSalary;

    public PlayerListDataProvider(String name, String role, Integer salary, String id, String matchId) {
        this.setPlayerName(name);
        this.setPlayerRole(role);
        this.setPlayerSalary(salary);
        // The id accessors are spelled with a lower-case "p" (setplayerId, getplayerId).
        this.setplayerId(id);
        this.setPlayerMatch(matchId);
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

    public String getplayerId(){
        return this.playerId;
    }

    public void setplayerId(String playerId) {
        this.playerId = playerId;
    }
}
