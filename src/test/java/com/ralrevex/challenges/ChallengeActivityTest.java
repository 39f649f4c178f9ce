/*
 * Drives the challenge flow against the stub backend: the list of active challenges, a challenge's
 * detail screen listing the user's gangs, and the gang entry screen. setUp stores one active and
 * one inactive challenge, two matches for the active one, and a gang administered by the signed-in
 * user with two members. Lists fill from asynchronous queries, so each test waits for an adapter
 * before reading rows. Taps are checked through the intent each one starts. The entry tests also
 * read the rows that a submission writes.
 */
package com.ralrevex.challenges;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseCloud;
import com.ralrevex.Backend;
import com.ralrevex.R;
import com.ralrevex.play.PlayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import static com.ralrevex.Backend.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {

    String me, friend, challengeId, gangId;
    /**
     * JUnit makes a new instance for each test, so these dates are taken afresh per test, relative
     * to the current time.
     */
    Date start = days(2), end = days(9);

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        friend = Backend.user("kohli");
        // The friend is created first, then a second user is created and signed in; me is the
        // signed-in user's objectId.
        me = Backend.signIn("rohit");
        challengeId = Backend.create("Challenge", "challengeName", "Summer Cup", "challengeActive", "Y",
                "challengeCutoff", days(1), "challengeStartDate", start, "challengeEndDate", end);
        // The inactive challenge lies wholly in the past; listsActiveChallengesAndOpensOne expects
        // it to be left out.
        Backend.create("Challenge", "challengeName", "Old Cup", "challengeActive", "N",
                "challengeCutoff", days(-9), "challengeStartDate", days(-8), "challengeEndDate", days(-1));
        Backend.create("Match", "challengeId", challengeId, "matchNumber", 1, "homeTeamNameShort", "MI", "visitingTeamNameShort", "CSK");
        Backend.create("Match", "challengeId", challengeId, "matchNumber", 2, "homeTeamNameShort", "RCB", "visitingTeamNameShort", "MI");
        // The signed-in user administers the gang and is also stored as one of its two members
        // below.
        gangId = Backend.create("Group", "groupName", "Lions", "groupAdminUserObjectId", me);
        Backend.create("GroupMembers", "memberUserObjectId", me, "groupObjectId", gangId);
        Backend.create("GroupMembers", "memberUserObjectId", friend, "groupObjectId", gangId);
    }

    @Test
    public void listsActiveChallengesAndOpensOne() throws Exception {
        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.challengeListView);
        // The adapter is set only after the query returns, so a non-null adapter marks the list as
        // loaded.
        Backend.await(() -> list.getAdapter() != null);

        // One row, because the challenge marked "N" is excluded.
        assertEquals(1, list.getAdapter().getCount());
        View row = Backend.row(list, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);
        // The "2 game(s)" count comes from the two Match rows created for this challenge.
        assertEquals("Summer Cup (2 game(s))", Backend.text(row, R.id.challengeName));
        // Dates are formatted like "Sat Jun 01, 2024", and the start and end dates are joined by "
        // - ".
        assertEquals(sdf.format(start) + " - " + sdf.format(end), Backend.text(row, R.id.challengeDate));

        Backend.tap(list, 0);
        Intent detail = Backend.nextStarted();
        assertEquals(ChallengeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(challengeId, detail.getStringExtra("ChallengeId"));
        assertEquals("Summer Cup", detail.getStringExtra("ChallengeName"));
    }

    /**
     * Starts the detail screen with the two extras it reads.
     */
    private ChallengeDetailActivity detail() {
        Intent intent = new Intent().putExtra("ChallengeId", challengeId).putExtra("ChallengeName", "Summer Cup");
        return Robolectric.buildActivity(ChallengeDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailListsTheUsersGangsAndOpensOne() throws Exception {
        ChallengeDetailActivity activity = detail();
        final ListView list = (ListView) activity.findViewById(R.id.groupsForChallengeListView);
        Backend.await(() -> list.getAdapter() != null);

        assertEquals("Summer Cup", Backend.text(activity.getWindow().getDecorView(), R.id.cNameTextView));
        // The gang's row shows its name and its count of GroupMembers rows: 2.
        assertEquals("Lions(2 members)", Backend.text(Backend.row(list, 0), R.id.googlySimpleTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        Backend.tap(list, 0);
        Intent entry = Backend.nextStarted();
        assertEquals(GroupChallengeActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(gangId, entry.getStringExtra("GroupId"));
        assertEquals(challengeId, entry.getStringExtra("ChallengeId"));
    }

    @Test
    public void detailShowsEmptyViewWithoutGangs() throws Exception {
        // With no GroupMembers rows, the user belongs to no gang, so the list should come back
        // empty.
        Backend.call("DELETE", "purge/GroupMembers", null);
        final ChallengeDetailActivity activity = detail();
        Backend.await(() -> ((ListView) activity.findViewById(R.id.groupsForChallengeListView)).getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    /**
     * Starts the entry screen for the gang and returns only once its member list has loaded.
     */
    private GroupChallengeActivity entry() throws Exception {
        Intent intent = new Intent().putExtra("ChallengeId", challengeId).putExtra("ChallengeName", "Summer Cup")
                .putExtra("GroupId", gangId);
        GroupChallengeActivity activity = Robolectric.buildActivity(GroupChallengeActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.groupMembersForChallengeListView);
        Backend.await(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void entryListsMembersAndEntersTheGang() throws Exception {
        GroupChallengeActivity activity = entry();
        ListView list = (ListView) activity.findViewById(R.id.groupMembersForChallengeListView);
        // Compared as sets because the members' order in the list is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("rohit", "kohli")),
                new HashSet<>(Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1))));

        // Submitting is expected to open PlayActivity asynchronously, so the test waits for the
        // start instead of reading it at once.
        shadowOf(activity).clickMenuItem(R.id.submitChallenge);
        assertEquals(PlayActivity.class.getName(), Backend.awaitStarted());
        String groupChallengeId = Backend.find("GroupChallenge", new JSONObject().put("groupId", gangId))
                .getJSONObject(0).getString("objectId");
        // One UserSelection row is expected for each of the gang's two members.
        assertEquals(2, Backend.find("UserSelection", new JSONObject().put("groupChallengeId", groupChallengeId)).length());
        // Called directly from the test as the signed-in user, to show that the new entry appears
        // in that user's private challenges.
        List<Map<String, Object>> privateList = ParseCloud.callFunction("getPrivateGroupChallengeInfo", new HashMap<String, Object>());
        assertEquals(groupChallengeId, privateList.get(0).get("groupChallengeId"));
        assertEquals("Lions", privateList.get(0).get("groupName"));
    }

    @Test
    public void failedEntryShowsToastAndStays() throws Exception {
        // With a GroupChallenge already saved for this challenge and gang, the submission is
        // expected to fail.
        Backend.create("GroupChallenge", "challengeId", challengeId, "groupId", gangId, "isPublic", false);
        GroupChallengeActivity activity = entry();
        shadowOf(activity).clickMenuItem(R.id.submitChallenge);
        Backend.await(() -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A failed entry must start no activity.
        assertNull(Backend.nextStarted());
    }
}
