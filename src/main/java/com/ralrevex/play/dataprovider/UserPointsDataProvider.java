/*
 * Holds one user's name, id, points and payout as a mutable bean, with the constructor filling all
 * four fields through the public setters.
 */
package com.ralrevex.play.dataprovider;

public class UserPointsDataProvider {


    private String userId;
    private String userName;
    private String userPayout;
    /**
     * Typed as Number, so any numeric wrapper type can be stored here.
     */
    private Number userPoints;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPayout() {
        return this.userPayout;
    }

    public void setUserPayout(String userPayout) {
        this.userPayout = userPayout;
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

    /**
     * Argument order is name, id, points, payout; name and id are both Strings, so swapping them
     * still compiles.
     */
    public UserPointsDataProvider(String name, String id, Number userPoints, String payout) {
        this.setUserName(name);
        this.setUserId(id);
        this.setUserPoints(userPoints);
        this.setUserPayout(payout);

    }
}
