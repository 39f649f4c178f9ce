/*
 * Drives PlayerSelectActivity under Robolectric on me's lineup in the challenge to come, covering
 * the position and salary totals, the countdown, picking a player through PlayerListActivity and
 * coming back, emptying a slot and submitting, the salary cap, a lineup that cannot load, and
 * cancel. The screen takes its entry from GlobalVar, so open sets GlobalVar and then builds the
 * activity. Robolectric records screens the activity starts without launching them, so tests read
 * those intents through Backend.nextStarted and build the next activity from them by hand.
 */
package com.ralrevex.play;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.ralrevex.Backend;
import com.ralrevex.GlobalVar;
import com.ralrevex.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.ralrevex.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerSelectActivityTest extends PlayFixture {

    /**
     * Replaced on each open, which can run more than once in one test.
     */
    ActivityController<PlayerSelectActivity> controller;
    PlayerSelectActivity activity;
    ListView slots;

    /** Opens team selection for the user's gang entry in the challenge to come, as its lists do. */
    private void open(Intent intent) throws Exception {
        // Set before setup() because the activity is built from these values; they point at me's
        // lineup in the future challenge.
        GlobalVar.getInstance().setGroupChallengeId(futureEntry);
        GlobalVar.getInstance().setChallengeId(future);
        GlobalVar.getInstance().setChallengeStartDate(futureStart);
        controller = Robolectric.buildActivity(PlayerSelectActivity.class, intent).setup();
        activity = controller.get();
        slots = (ListView) activity.findViewById(R.id.playerSelectListView);
        // The lineup arrives after setup returns, so the test waits for all eight ROLES slots in
        // the adapter.
        Backend.await(() -> slots.getAdapter().getCount() == 8);
    }

    private String totals() {
        View screen = activity.getWindow().getDecorView();
        // Joins the three header texts with ", " so one assertion checks them all.
        return text(screen, R.id.positions) + ", " + text(screen, R.id.availableSalary) + ", " + text(screen, R.id.averageSalary);
    }

    /** Taps the icon of slot, opens the player list it asks for and returns that list. */
    private PlayerListActivity playerList(int slot) throws Exception {
        // On an empty slot this icon starts PlayerListActivity. On a filled one it empties the
        // slot in place, as emptyingASlotRefundsItAndSubmitSaves shows.
        Backend.row(slots, slot).findViewById(R.id.playerAddRemove).performClick();
        // The started intent is only recorded, so the list is built from it here. The assertion
        // checks that the icon asked for the player list.
        Intent intent = Backend.nextStarted();
        assertEquals(PlayerListActivity.class.getName(), intent.getComponent().getClassName());
        final PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class, intent).setup().get();
        Backend.await(() -> ((ListView) list.findViewById(R.id.playerListView)).getAdapter() != null);
        return list;
    }

    @Test
    public void picksPlayersForEmptySlotsAndOpensAgain() throws Exception {
        open(new Intent());
        // Only slot 0 is filled (rohit, 9000). Available 31000 implies a cap of 40000, and the
        // average spreads it over seven empty slots: 31000 / 7 = 4428.57, shown as 4428.
        assertEquals("Positions: 1/8, Available Salary: 31000, Average Salary: 4428", totals());
        assertEquals("Rohit (MI)", text(Backend.row(slots, 0), R.id.playerName));
        // Slot 7 is stored as "Flex"; the screen adds " (x2)".
        assertEquals("Flex (x2)", text(Backend.row(slots, 7), R.id.playerName));
        final Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The timer title is filled after the menu is created, so the test waits for the "1 day
        // hh:mm:ss" form.
        Backend.await(() -> menu.findItem(R.id.timer).getTitle().toString().matches("1 day \\d\\d:\\d\\d:\\d\\d"));
        String countdown = menu.findItem(R.id.timer).getTitle().toString();
        // Two seconds of main-looper time after destroy must leave the title unchanged, showing
        // that the countdown stopped with the screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(countdown, menu.findItem(R.id.timer).getTitle().toString());

        // Slot 2 is a Bowler slot, and bumrah is the only Bowler, hence one row.
        PlayerListActivity bowlers = playerList(2);
        ListView players = (ListView) bowlers.findViewById(R.id.playerListView);
        assertEquals(1, players.getAdapter().getCount());
        assertEquals("Bumrah (MI)", text(Backend.row(players, 0), R.id.playerNameTextView));
        assertEquals("8500", text(Backend.row(players, 0), R.id.playerSalaryTextView));
        // Tapping a player starts PlayerSelectActivity again with the choice in its intent, and
        // open builds the screen from that intent.
        Backend.tap(players, 0);
        open(Backend.nextStarted());
        assertEquals("Bumrah (MI)", text(Backend.row(slots, 2), R.id.playerName));
        // bumrah's 8500 comes off: 31000 - 8500 = 22500, then 22500 / 6 empty slots = 3750.
        assertEquals("Positions: 2/8, Available Salary: 22500, Average Salary: 3750", totals());

        ListView flex = (ListView) playerList(7).findViewById(R.id.playerListView);
        assertEquals(3, flex.getAdapter().getCount());

        // The pick was never submitted, so a plain intent brings back the stored lineup at 1/8.
        open(new Intent());
        assertEquals("Positions: 1/8, Available Salary: 31000, Average Salary: 4428", totals());
    }

    @Test
    public void emptyingASlotRefundsItAndSubmitSaves() throws Exception {
        open(new Intent());
        View rohit = Backend.row(slots, 0);
        rohit.findViewById(R.id.playerAddRemove).performClick();
        assertEquals("Batsman", text(rohit, R.id.playerName));
        // Emptying refunds rohit's 9000: 31000 + 9000 = 40000 over eight empty slots, or 5000
        // each.
        assertEquals("Positions: 0/8, Available Salary: 40000, Average Salary: 5000", totals());
        assertEquals("Batsman", text(Backend.row(slots, 0), R.id.playerName));

        // Submit saves and then starts PlayActivity. The saved row keeps the emptied slot as an
        // empty id with its role name.
        shadowOf(activity).clickMenuItem(R.id.submitPlayers);
        assertEquals(PlayActivity.class.getName(), Backend.awaitStarted());
        JSONObject saved = Backend.find("UserSelection", new JSONObject().put("groupChallengeId", futureEntry).put("userId", me))
                .getJSONObject(0);
        assertEquals("", saved.getJSONArray("playerIds").getString(0));
        assertEquals("Batsman", saved.getJSONArray("playerNames").getString(0));
    }

    @Test
    public void submitPastTheSalaryCapIsRefused() throws Exception {
        String lineup = Backend.find("UserSelection", new JSONObject().put("groupChallengeId", futureEntry).put("userId", me))
                .getJSONObject(0).getString("objectId");
        // Only salaries change; playerIds still hold rohit alone. They sum to 48000, so available
        // is 40000 - 48000 = -8000. Positions read 6/8, so they follow the six non-zero salaries,
        // and -8000 over two open slots gives -4000.
        Backend.update("UserSelection", lineup, "playerSalaries", new JSONArray("[9000,6000,8500,9500,7000,0,8000,0]"));
        open(new Intent());
        assertEquals("Positions: 6/8, Available Salary: -8000, Average Salary: -4000", totals());
        shadowOf(activity).clickMenuItem(R.id.submitPlayers);
        // The refusal is a toast. await(() -> true) lets queued work run before the check that no
        // screen was started.
        assertEquals("Salary cap exceeded!", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> true);
        assertNull(Backend.nextStarted());
    }

    @Test
    public void aLineupThatFailsToLoadIsReportedAndLeft() throws Exception {
        // A new public entry with no lineup rows at all, so me's lineup cannot be loaded; the
        // screen must toast and finish.
        GlobalVar.getInstance().setGroupChallengeId(entry(future, "Open Ten", null));
        GlobalVar.getInstance().setChallengeStartDate(futureStart);
        activity = Robolectric.buildActivity(PlayerSelectActivity.class).setup().get();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAsksThenOpensPlay() throws Exception {
        open(new Intent());
        // Cancel opens a confirm dialog, and its positive button leads to PlayActivity.
        shadowOf(activity).clickMenuItem(R.id.cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PlayActivity.class.getName(), Backend.awaitStarted());
    }
}
