/*
 * Builds one backend world before every test of its subclasses: three challenges (cutoff ahead,
 * running, ended and inactive), a match in each, six players scored only in the live match, a gang
 * run by the signed-in user with an entry in each challenge, and lineups for me and friend.
 * setUpGame calls the helpers in an order the data needs: scores need the live match id, entries
 * need the gang, and lineups need entries and players. The ids land in fields the tests read.
 */
package com.ralrevex.play;

import com.ralrevex.Backend;
import com.ralrevex.GlobalVar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

import java.util.Arrays;
import java.util.Date;

import static com.ralrevex.Backend.create;
import static com.ralrevex.Backend.days;

/**
 * A game on the backend for the play screens: a challenge to come, a live one and a past one, with
 * players, a gang entered in each, public groups, lineups and scores.
 */
public abstract class PlayFixture {

    /**
     * Eight slots in screen order. lineup writes one entry per slot, so every stored lineup has
     * eight ids, names and salaries, and an empty slot is named by its role from here.
     */
    static final String[] ROLES = {"Batsman", "Batsman", "Bowler", "Bowler", "All Rounder", "All Rounder", "Wicket Keeper", "Flex"};

    /**
     * Ids returned by Backend.create; lineup uses a player id in the path classes/Player/<id>, and
     * tests pass these ids into GlobalVar and intent extras.
     */
    String me, friend, gang, liveMatch, future, live, past, futureEntry, liveEntry, pastEntry, rohit, raina, bumrah, jadeja, dhoni;
    /**
     * Kept as fields because tests reuse them: futureStart goes to GlobalVar before a screen
     * opens, and liveStart and liveEnd appear formatted in the expected leaderboard text.
     */
    Date futureStart = days(2), futureEnd = days(9), liveStart = days(-1), liveEnd = days(5);

    @Before
    public void setUpGame() throws Exception {
        Backend.reset();
        // The select tests expect the screen to load me's lineup (rohit in slot 0), so me must be
        // the account that is signed in after setup.
        friend = Backend.user("kohli");
        me = Backend.signIn("sachin");
        future = challenge("Future Cup", days(1), futureStart, futureEnd, "Y");
        live = challenge("Live Cup", days(-2), liveStart, liveEnd, "Y");
        past = challenge("Past Cup", days(-20), days(-19), days(-10), "N");
        // Only the live match id is kept, since every score row below points at it.
        liveMatch = create("Match", "challengeId", live, "matchNumber", 1, "homeTeamNameShort", "MI", "visitingTeamNameShort", "CSK");
        create("Match", "challengeId", future, "matchNumber", 1, "homeTeamNameShort", "MI", "visitingTeamNameShort", "CSK");
        create("Match", "challengeId", past, "matchNumber", 1, "homeTeamNameShort", "RCB", "visitingTeamNameShort", "KKR");
        rohit = player("Rohit", "Batsman", 9000, "MI");
        raina = player("Raina", "Batsman", 6000, "CSK");
        bumrah = player("Bumrah", "Bowler", 8500, "MI");
        jadeja = player("Jadeja", "Allrounder", 7000, "CSK");
        dhoni = player("Dhoni", "Wicketkeeper", 8000, "CSK");
        player("Kallis", "Allrounder", 9500, "RCB");
        // Fixed points let totals be worked by hand: me's live lineup gives 50 + 30 + 20.5 + 2 ×
        // 10 (dhoni sits in the doubled flex slot) = 120.5. Only rohit is man of the match.
        score(rohit, liveMatch, 50, "Y");
        score(bumrah, liveMatch, 30, "N");
        score(jadeja, liveMatch, 20.5, "N");
        score(dhoni, liveMatch, 10, "N");
        score(raina, liveMatch, 5, "N");

        gang = create("Group", "groupName", "Lions", "groupAdminUserObjectId", me);
        futureEntry = entry(future, "Lions", gang);
        lineup(futureEntry, me, rohit, null, null, null, null, null, null, null);
        lineup(futureEntry, friend);
        liveEntry = entry(live, "Lions", gang);
        // Arguments go slot by slot, so dhoni lands in slot 7, the Flex slot, and slots 1, 3, 5
        // and 6 stay empty.
        lineup(liveEntry, me, rohit, null, bumrah, null, jadeja, null, null, dhoni);
        lineup(liveEntry, friend, raina, null, null, null, null, null, null, null);
        pastEntry = entry(past, "Lions", gang);
        lineup(pastEntry, me);
        // Counter rows for two update types, each starting at 0. PointsActivityTest passes the
        // name UserPoints to Backend.awaitLiveUpdate.
        create("UpdateFrequencyCounter", "UpdateType", "PublicGroupChallenge", "count", 0);
        create("UpdateFrequencyCounter", "UpdateType", "UserPoints", "count", 0);
        // GlobalVar is a shared instance, so this flag is set back to false here rather than
        // keeping a value left by an earlier step.
        GlobalVar.getInstance().setICameFromPlayerList(false);
    }

    String challenge(String name, Date cutoff, Date start, Date end, String active) throws Exception {
        return create("Challenge", "challengeName", name, "challengeActive", active, "challengeCutoff", cutoff,
                "challengeStartDate", start, "challengeEndDate", end);
    }

    String player(String name, String role, int salary, String team) throws Exception {
        return create("Player", "playerName", name, "playingRole", role, "salary", salary, "playerTeamShort", team);
    }

    /**
     * Each call adds a new PlayerScore row with the same batting, bowling and fielding figures;
     * only points and the man-of-the-match flag vary. A second call for the same player and match
     * adds to the first: 10 then 0.4 for dhoni counts as 10.4.
     */
    void score(String player, String match, double points, String mom) throws Exception {
        create("PlayerScore", "playerId", player, "match", Backend.pointer("Match", match), "battingBalls", 30, "battingRuns", 42,
                "battingFours", 4, "battingSixers", 2, "bowlingOvers", 3.4, "bowlingMaidens", 1, "bowlingRuns", 21,
                "bowlingWickets", 2, "fieldingCatches", 1, "fieldingRunOuts", 0, "fieldindStumps", 0, "isMom", mom,
                "totalPoints", points);
    }

    /** A group challenge of challenge: gang's entry, or a public group's when gang is null. */
    String entry(String challenge, String groupName, String gang, Object... more) throws Exception {
        // create takes alternating names and values. isPublic is true exactly when gang is null,
        // and groupId is then stored as null.
        Object[] fields = {"challengeId", challenge, "groupName", groupName, "isPublic", gang == null, "groupId", gang};
        // Extra pairs follow the eight fixed values. For example, groupChallengeTotal, 10,
        // groupChallengeBet, 5 gives twelve values, so more must hold whole pairs.
        Object[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return create("GroupChallenge", all);
    }

    /** user's lineup in groupChallenge: player ids slot by slot, a missing or null one empty. */
    void lineup(String groupChallenge, String user, String... players) throws Exception {
        JSONArray ids = new JSONArray(), names = new JSONArray(), salaries = new JSONArray();
        for (int slot = 0; slot < ROLES.length; slot++) {
            // Slots past the given players are empty: lineup(x, me, rohit) fills slot 0 and leaves
            // slots 1 to 7 empty.
            String player = slot < players.length ? players[slot] : null;
            // The row is fetched only for a filled slot; otherwise it stays null, and it is read
            // only under player != null.
            JSONObject row = player == null ? null : Backend.call("GET", "classes/Player/" + player, null);
            // An empty slot is stored as an empty id string.
            ids.put(player == null ? "" : player);
            // A filled slot is named "playerName (team)", e.g. "Rohit (MI)"; an empty one takes
            // its ROLES name.
            names.put(player == null ? ROLES[slot] : row.getString("playerName") + " (" + row.getString("playerTeamShort") + ")");
            // Empty slots cost 0, so the array sums to the filled players' salaries only.
            salaries.put(player == null ? 0 : row.getInt("salary"));
        }
        create("UserSelection", "groupChallengeId", groupChallenge, "userId", user, "playerIds", ids, "playerNames", names,
                "playerSalaries", salaries);
    }
}
