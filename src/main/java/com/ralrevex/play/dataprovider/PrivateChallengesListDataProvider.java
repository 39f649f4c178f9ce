/*
 * Holds one private challenge for a list: name, date text, start Date, group challenge id and
 * challenge id. It has the same fields and constructor shape as HistoryChallengesListDataProvider.
 */
package com.ralrevex.play.dataprovider;

import java.util.Date;

public class PrivateChallengesListDataProvider {
    private String challengeName, challengeDate, challengeId, groupChallengeId;
    /**
     * The start date is held as a Date next to the String date; the two are set separately and
     * nothing ties them together.
     */
    private Date challengeStartDate;

    public Date getChallengeStartDate() {
        return challengeStartDate;
    }

    public void setChallengeStartDate(Date challengeStartDate) {
        this.challengeStartDate = challengeStartDate;
    }

    /**
     * gcid comes before challId and both are Strings, so a swap compiles and only shows up later
     * as wrong ids.
     */
    public PrivateChallengesListDataProvider(String name, String date, Date startDate, String gcid, String challId) {
        this.setChallengeName(name);
        this.setChallengeDate(date);
        this.setChallengeStartDate(startDate);
        this.setGroupChallengeId(gcid);
        this.setChallengeId(challId);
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

    public String getGroupChallengeId() {
        return groupChallengeId;
    }

    public void setGroupChallengeId(String groupChallengeId) {
        this.groupChallengeId = groupChallengeId;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }
}
