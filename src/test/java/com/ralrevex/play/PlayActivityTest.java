/*
 * Exercises the three-tab play screen under Robolectric, on data built by PlayFixture: the future,
 * live and past challenges, their entries, and user ids such as me and friend. tab() builds
 * PlayActivity and hands off to show(). show() turns the ViewPager and polls until that tab's list
 * exists and has at least one row. rowOf() then finds a row by its name text. The public-tab tests
 * cover labels, button states, the countdown, view recycling and joining. The private and history
 * tabs are checked for which screen each button opens and which ids it stores in GlobalVar.
 */
package com.ralrevex.play;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralrevex.Backend;
import com.ralrevex.GlobalVar;
import com.ralrevex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import static com.ralrevex.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest extends PlayFixture {

    /**
     * Kept so that a test can drive the lifecycle after tab() has built the screen, as
     * pause().resume() does.
     */
    ActivityController<PlayActivity> controller;
    PlayActivity activity;

    /** Opens the play screen on tab and waits for that tab's list. */
    private ListView tab(int tab, final int listId) throws Exception {
        controller = Robolectric.buildActivity(PlayActivity.class).setup();
        activity = controller.get();
        return show(tab, listId);
    }

    /** Turns the play screen to tab and waits for that tab's list. */
    private ListView show(int tab, final int listId) throws Exception {
        ((ViewPager) activity.findViewById(R.id.playViewPager)).setCurrentItem(tab, false);
        // The list can be null until its page is created, and an empty adapter counts as not
        // loaded, so show() cannot wait for a tab that is expected to be empty.
        Backend.await(() -> {
            ListView list = (ListView) activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (ListView) activity.findViewById(listId);
    }

    /**
     * Scans rows for an exact name label and throws AssertionError rather than returning -1. The
     * live-update test catches that error as meaning not yet.
     */
    private int rowOf(ListView list, String line) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(Backend.row(list, i), R.id.challengeNamesTextView).equals(line)) {
                return i;
            }
        }
        throw new AssertionError("no row " + line);
    }

    @Test
    public void showsThePublicPrivateAndHistoryTabs() {
        activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.playViewPager);
        // Three pages with these titles are expected, and the first page must be the
        // PlayPublicActivity fragment.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Public Private History", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1)
                + " " + pager.getAdapter().getPageTitle(2));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof PlayPublicActivity);
    }

    /** Loads the public groups and returns the id of the open one, "Open Ten". */
    private String publicGroups() throws Exception {
        // Each row label is the name plus (entrants/total). Open Ten, with friend lined up, reads
        // (1/10). Full House is full at (1/1). Late Group, under the live challenge, has nobody at
        // (0/10). me is lined up in one future and one live entry.
        String open = entry(future, "Open Ten", null, "groupChallengeTotal", 10, "groupChallengeBet", 5,
                "groupChallengePayout", "Winner takes all");
        lineup(open, friend);
        lineup(entry(future, "Full House", null, "groupChallengeTotal", 1, "groupChallengeBet", 5), friend);
        entry(live, "Late Group", null, "groupChallengeTotal", 10, "groupChallengeBet", 5);
        lineup(entry(future, "Mine Soon", null, "groupChallengeTotal", 10, "groupChallengeBet", 5), me);
        lineup(entry(live, "Mine Live", null, "groupChallengeTotal", 10, "groupChallengeBet", 5), me);
        return open;
    }

    @Test
    public void publicRowsShowFillDatesCountdownAndState() throws Exception {
        publicGroups();
        ListView list = tab(0, R.id.publicChallengeListView);
        // The dates use an English pattern, so the expected text does not depend on the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);
        final View open = Backend.row(list, rowOf(list, "Open Ten (1/10)"));
        assertEquals("Future Cup (" + sdf.format(futureStart) + " - " + sdf.format(futureEnd) + ")",
                text(open, R.id.challengeDatesTextView));
        // The countdown is awaited because a timer writes it. The pattern accepts only 23 or 24
        // hours left.
        Backend.await(() -> text(open, R.id.deadLineTimer).matches("(23|24):\\d\\d:\\d\\d"));
        assertEquals("Enter", text(open, R.id.enterBtn));
        // A full entry and a live entry not joined are both closed and disabled. Entries that me
        // has joined read Edit before the start and Live after it.
        for (String closed : new String[]{"Full House (1/1)", "Late Group (0/10)"}) {
            Button button = (Button) Backend.row(list, rowOf(list, closed)).findViewById(R.id.enterBtn);
            assertEquals("Closed", button.getText().toString());
            assertFalse(button.isEnabled());
        }
        assertEquals("Edit", text(Backend.row(list, rowOf(list, "Mine Soon (1/10)")), R.id.enterBtn));
        assertEquals("Live", text(Backend.row(list, rowOf(list, "Mine Live (1/10)")), R.id.enterBtn));

        // This checks recycling. Binding the Full House row into Open Ten's view and idling two
        // seconds must leave the countdown empty, so the old timer no longer writes into it.
        // Rebinding Open Ten must re-enable the button that the closed row disabled.
        int position = rowOf(list, "Open Ten (1/10)");
        list.getAdapter().getView(rowOf(list, "Full House (1/1)"), open, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", text(open, R.id.deadLineTimer));
        list.getAdapter().getView(position, open, list);
        assertTrue(open.findViewById(R.id.enterBtn).isEnabled());

        // After a pause and resume, tapping the row shows Open Ten's payout text, and a second tap
        // hides it again.
        controller.pause().resume();
        list.performItemClick(open, position, position);
        assertEquals(View.VISIBLE, open.findViewById(R.id.payoutStructure).getVisibility());
        assertEquals("Winner takes all", text(open, R.id.payoutStructure));
        list.performItemClick(open, position, position);
        assertEquals(View.GONE, open.findViewById(R.id.payoutStructure).getVisibility());
    }

    /**
     * Taps Enter on the named row, then accepts the confirmation dialog that follows.
     */
    private void tapEnterAndConfirm(ListView list, String line) {
        Backend.row(list, rowOf(list, line)).findViewById(R.id.enterBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void enterAsksThenJoinsAndOpensTeamSelection() throws Exception {
        String open = publicGroups();
        ListView list = tab(0, R.id.publicChallengeListView);
        tapEnterAndConfirm(list, "Open Ten (1/10)");
        // Joining stores the entry id in GlobalVar and adds one UserSelection row for me.
        assertEquals(PlayerSelectActivity.class.getName(), Backend.awaitStarted());
        assertEquals(open, GlobalVar.getInstance().getGroupChallengeId());
        assertEquals(1, Backend.find("UserSelection", new JSONObject().put("groupChallengeId", open).put("userId", me)).length());
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        String open = publicGroups();
        ListView list = tab(0, R.id.publicChallengeListView);
        // The total is cut to 1 after the list has loaded, so the row still offers Enter. friend
        // already holds the only place, and the refusal message must be toasted.
        Backend.update("GroupChallenge", open, "groupChallengeTotal", 1);
        tapEnterAndConfirm(list, "Open Ten (1/10)");
        Backend.await(() -> "Sorry, this challenge is full.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void publicListReloadsOnServerUpdate() throws Exception {
        String open = publicGroups();
        final ListView list = tab(0, R.id.publicChallengeListView);
        // dravid joins after the load. The row must change to (2/10) through the
        // PublicGroupChallenge live update.
        lineup(open, Backend.user("dravid"));
        Backend.awaitLiveUpdate("PublicGroupChallenge", () -> {
            try {
                return rowOf(list, "Open Ten (2/10)") >= 0;
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }

    @Test
    public void privateEditOpensTeamSelectionAndLiveOpensPoints() throws Exception {
        // me also joins Late Room, yet the private tab must still show only its two Lions entries,
        // each labelled Lions (2).
        lineup(entry(live, "Late Room", null, "groupChallengeTotal", 10, "groupChallengeBet", 5), me);
        ListView list = tab(1, R.id.privateChallengeListView);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not fixed, so each row's dates text decides whether its challenge has
        // started. Live opens points and stores liveEntry; Edit opens team selection and stores
        // futureEntry.
        for (int i = 0; i < 2; i++) {
            View row = Backend.row(list, i);
            assertEquals("Lions (2)", text(row, R.id.challengeNamesTextView));
            boolean started = text(row, R.id.challengeDatesTextView).startsWith("Live Cup");
            assertEquals(started ? "Live" : "Edit", text(row, R.id.enterBtn));
            row.findViewById(R.id.enterBtn).performClick();
            assertEquals((started ? UserPointsActivity.class : PlayerSelectActivity.class).getName(),
                    Backend.nextStarted().getComponent().getClassName());
            assertEquals(started ? liveEntry : futureEntry, GlobalVar.getInstance().getGroupChallengeId());
        }
    }

    @Test
    public void historyViewOpensThePointsOfAPastChallenge() throws Exception {
        ListView list = tab(2, R.id.historyChallengeListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = Backend.row(list, 0);
        assertEquals("Lions", text(row, R.id.challengeNamesTextView));
        assertEquals("View", text(row, R.id.enterBtn));
        // View must store both the entry id and the challenge id before the points screen opens.
        row.findViewById(R.id.enterBtn).performClick();
        assertEquals(UserPointsActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
        assertEquals(pastEntry, GlobalVar.getInstance().getGroupChallengeId());
        assertEquals(past, GlobalVar.getInstance().getChallengeId());

        // After the challenge is renamed, the pager moves to tab 0 and waits until the history
        // list has left the view tree. Returning to tab 2 then rebuilds the list, which must show
        // the new name.
        Backend.update("Challenge", past, "challengeName", "Old Cup");
        ((ViewPager) activity.findViewById(R.id.playViewPager)).setCurrentItem(0, false);
        Backend.await(() -> activity.findViewById(R.id.historyChallengeListView) == null);
        list = show(2, R.id.historyChallengeListView);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(Backend.row(list, 0), R.id.challengeDatesTextView).startsWith("Old Cup"));
    }
}
