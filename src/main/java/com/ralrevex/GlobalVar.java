/*
 * Holds app-wide state in one shared instance, created eagerly when the class loads and reached
 * through getInstance because the constructor is private. It stores a web address, a salary budget
 * that starts at 40000, a player count, challenge and group ids, a challenge start date, a flag
 * for where navigation came from, and four lists of player names, roles, salaries and ids. The
 * getters return the live lists, so any caller that adds to one changes what every other caller
 * sees. The setters swap in a new list reference rather than copying elements, so a caller that
 * set a list keeps sharing it.
 */
package com.ralrevex;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

public class GlobalVar {

    /**
     * Built once during class initialisation, so every call to getInstance returns this same
     * object until the process ends.
     */
    private static GlobalVar instance = new GlobalVar();

    private URI webUri;
    /**
     * Starts at 40000 for each new process, because nothing here persists the value.
     */
    private Integer availableSalary = 40000;

    public URI getWebUri() {
        return webUri;
    }

    public void setWebUri(URI webUri) {
        this.webUri = webUri;
    }

    public Integer getAvailableSalary() {
        return availableSalary;
    }

    public void setAvailableSalary(Integer availableSalary) {
        this.availableSalary = availableSalary;
    }

    /**
     * Private so no other class can make a second instance.
     */
    private GlobalVar() {
    }

    private Integer totalPlayers = 0;



    public Integer getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(Integer totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    private String challengeId;

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }



    private Date challengeStartDate;

    public Date getChallengeStartDate() {
        return challengeStartDate;
    }

    public void setChallengeStartDate(Date challengeStartDate) {
        this.challengeStartDate = challengeStartDate;
    }

    /**
     * Boxed, so the setter accepts null, and getICameFromPlayerList then returns null instead of
     * false.
     */
    private Boolean iCameFromPlayerList = false;

    public Boolean getICameFromPlayerList() {
        return iCameFromPlayerList;
    }

    public void setICameFromPlayerList(Boolean iCameFromPlayerList) {
        this.iCameFromPlayerList = iCameFromPlayerList;
    }

    /**
     * Package-private with no modifier, so classes in com.ralrevex can reach these lists directly
     * as well as through the getters.
     */
    ArrayList<String> playerNames = new ArrayList<String>();
    ArrayList<String> playerRoles = new ArrayList<String>();
    ArrayList<Integer> playerSalaries = new ArrayList<Integer>();
    ArrayList<String> playerIds = new ArrayList<String>();


    public ArrayList<String> getPlayerNames() {
        return playerNames;
    }

    public void setPlayerNames(ArrayList<String> playerNames) {
        this.playerNames = playerNames;
    }

    public ArrayList<String> getPlayerRoles() {
        return playerRoles;
    }

    public void setPlayerRoles(ArrayList<String> playerRoles) {
        this.playerRoles = playerRoles;
    }

    public ArrayList<Integer> getPlayerSalaries() {
        return playerSalaries;
    }

    public void setPlayerSalaries(ArrayList<Integer> playerSalaries) {
        this.playerSalaries = playerSalaries;
    }

    public ArrayList<String> getPlayerIds() {
        return playerIds;
    }

    public void setPlayerIds(ArrayList<String> playerIds) {
        this.playerIds = playerIds;
    }

    /**
     * Returns the eagerly built instance, so no null check or lazy construction is needed.
     */
    public static GlobalVar getInstance() {
        return instance;
    }

    private String groupChallengeId;

    public String getGroupChallengeId() {
        return groupChallengeId;
    }

    public void setGroupChallengeId(String groupChallengeId) {
        this.groupChallengeId = groupChallengeId;
    }
}
