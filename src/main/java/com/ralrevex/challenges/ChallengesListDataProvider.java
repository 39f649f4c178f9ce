/*
 * Row model for the challenge list, holding two display strings and an int, all set through the
 * setters when it is built. ChallengeActivity passes the name-and-games line, the date-range line
 * and a drawable resource id.
 */
package com.ralrevex.challenges;

public class ChallengesListDataProvider {

    private String challengeName;
    /**
     * Holds the formatted start-to-end date line, not a single date.
     */
    private String challengeDate;
    /**
     * Holds a drawable resource id; ChallengeActivity passes R.drawable.white.
     */
    private int detailInd;

    public ChallengesListDataProvider(String challengeName, String challengeDate, int detailInd){
        setChallengeName(challengeName);
        setChallengeDate(challengeDate);
        setDetailInd(detailInd);
    }

    public String getChallengeName() {
        return challengeName;
    }

    public void setChallengeName(String challengeName) {
        this.challengeName = challengeName;
    }

    public String getChallengeDate() {
        return challengeDate;
    }

    public void setChallengeDate(String challengeDate) {
        this.challengeDate = challengeDate;
    }

    public int getDetailInd() {
        return detailInd;
    }

    public void setDetailInd(int detailInd) {
        this.detailInd = detailInd;
    }
}
