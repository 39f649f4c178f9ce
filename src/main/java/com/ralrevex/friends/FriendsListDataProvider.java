/*
 * Holds one friends-list row, set through the constructor and read by FriendsAdapter: the picture
 * file, the username and the status drawable id.
 */
package com.ralrevex.friends;

import com.parse.ParseFile;

public class FriendsListDataProvider {
    private String username;
    /**
     * A drawable resource id, not a flag value; FriendsActivity passes alreadyfriend or confirm.
     */
    private int friendStatus;
    /**
     * Null when the user has no picture; FriendsAdapter checks for that.
     */
    private ParseFile friendPP;

    public FriendsListDataProvider(ParseFile friendPP, String username, int friendStatus){
        this.setFriendPP(friendPP);
        this.setUsername(username);
        this.setFriendStatus(friendStatus);
    }

    public ParseFile getFriendPP() {
        return friendPP;
    }

    public void setFriendPP(ParseFile friendPP) {
        this.friendPP = friendPP;
    }

    public String getUsername() {
        return username;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }
}
