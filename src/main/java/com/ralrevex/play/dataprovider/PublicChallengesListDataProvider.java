/*
 * Holds one open challenge offered to a group: names, ids, three dates, three counts and a status
 * string. The constructor routes its eleven arguments through the setters, and every value stays
 * replaceable later.
 */
package com.ralrevex.play.dataprovider;

import java.util.Date;

public class PublicChallengesListDataProvider {
    /**
     * userAlreadyPresent is filled from the constructor's last argument, status, and is kept as a
     * String rather than a boolean.
     */
    private String groupName, groupChallengeId, challengeId, challengeName, userAlreadyPresent;
    /**
     * Nothing here checks that cutoff, start and end are in order or non-null.
     */
    private Date challengeCutoff, challengeStartDate, challengeEndDate;
    /**
     * Count, total and bet are boxed Integers, so any may be null, and unboxing a null one throws
     * NullPointerException. No relation between count and total is enforced here.
     */
    private Integer groupChallengeCount, groupChallengeTotal, groupChallengeBet;

    /**
     * Argument order differs from the field order: gname, gcid, chalId, name, then cutoff, start,
     * end, then count, total, bet, status. Neighbours of the same type, such as the three Dates or
     * the three Integers, swap without a compile error.
     */
    public PublicChallengesListDataProvider(String gname, String gcid, String chalId, String name, Date cutoff, Date startDate, Date endDate, Integer count, Integer total, Integer bet, String status) {
        this.setGroupName(gname);
        this.setGroupChallengeId(gcid);
        this.setChallengeId(chalId);
        this.setChallengeName(name);
        this.setChallengeCutoff(cutoff);
        this.setChallengeStartDate(startDate);
        this.setChallengeEndDate(endDate);
        this.setGroupChallengeCount(count);
        this.setGroupChallengeTotal(total);
        this.setGroupChallengeBet(bet);
        this.setUserAlreadyPresent(status);
    }

    public Date getChallengeCutoff() {
        return challengeCutoff;
    }

    public void setChallengeCutoff(Date challengeCutoff) {
        this.challengeCutoff = challengeCutoff;
    }

    public Integer getGroupChallengeBet() {
        return groupChallengeBet;
    }

    public void setGroupChallengeBet(Integer groupChallengeBet) {
        this.groupChallengeBet = groupChallengeBet;
    }

    public Integer getGroupChallengeCount() {
        return groupChallengeCount;
    }

    public void setGroupChallengeCount(Integer groupChallengeCount) {
        this.groupChallengeCount = groupChallengeCount;
    }

    public Date getChallengeEndDate() {
        return challengeEndDate;
    }

    public void setChallengeEndDate(Date challengeEndDate) {
        this.challengeEndDate = challengeEndDate;
    }

    public Date getChallengeStartDate() {
        return challengeStartDate;
    }

    public void setChallengeStartDate(Date challengeStartDate) {
        this.challengeStartDate = challengeStartDate;
    }

    public String getChallengeName() {
        return challengeName;
    }

    public void setChallengeName(String challengeName) {
        this.challengeName = challengeName;
    }

    public String getUserAlreadyPresent() {
        return userAlreadyPresent;
    }

    public void setUserAlreadyPresent(String userAlreadyPresent) {
        this.userAlreadyPresent = userAlreadyPresent;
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

    public Integer getGroupChallengeTotal() {
        return groupChallengeTotal;
    }

    public void setGroupChallengeTotal(Integer groupChallengeTotal) {
        this.groupChallengeTotal = groupChallengeTotal;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
