/*
 * Carries the same name, role, salary and id as PlayerListDataProvider, without the matches text,
 * and every value can be replaced after construction.
 */
package com.ralrevex.play.dataprovider;

/**
 * One lineup slot: its player, or its role when the slot is empty.
 */
public class PlayerSelectListDataProvider {
    private String playerName, playerRole, playerId;
    /**
     * Boxed, so it may be null, and unboxing a null salary throws NullPointerException.
     */
    private Integer playerSalary;

    /**
     * The three String arguments can be swapped without a compile error.
     */
    public PlayerSelectListDataProvider(String name, String role, Integer salary, String id) {
        this.setPlayerName(name);
        this.setPlayerRole(role);
        this.setPlayerSalary(salary);
        this.setPlayerId(id);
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
