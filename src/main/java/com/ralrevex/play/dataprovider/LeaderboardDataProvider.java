/*
 * Holds one user's leaderboard entry: name, id, points, challenge name and group challenge id, set
 * through the constructor and changeable afterwards.
 */
package com.ralrevex.play.dataprovider;

public class LeaderboardDataProvider {
    private String userChallengeName, userName, userId, userGroupChallengeId;
    /**
     * Points may be any Number subclass; equals on two Numbers of different types is false even
     * for the same value, for example Integer 5 and Double 5.0.
     */
    private Number userPoints;

    /**
     * Arguments come in a different order from the field declarations, and four of them are
     * Strings, so a swap still compiles.
     */
    public LeaderboardDataProvider(String name, String id, Number points, String challName, String userGroupChallId) {
        this.setUserName(name);
        this.setUserId(id);
        this.setUserPoints(points);
        this.setUserChallengeName(challName);
        this.setUserGroupChallengeId(userGroupChallId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public  String getUserChallengeName() {
        return userChallengeName;
    }

    public void setUserChallengeName(String challName) {
        this.userChallengeName = challName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Number getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(Number userPoints) {
        this.userPoints = userPoints;
    }

    public String getUserGroupChallengeId() {
        return userGroupChallengeId;
    }

    public void setUserGroupChallengeId(String userGroupChallengeId) {
        this.userGroupChallengeId = userGroupChallengeId;
    }
}
