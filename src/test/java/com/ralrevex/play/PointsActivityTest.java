/*
 * Tests, under Robolectric, the screens that show points in the running challenge.
 * UserPointsActivity ranks a public entry's members with the payout and reorders them on a live
 * score update. UserPlayersActivity lists one member's eight picks with role icons, points and
 * total. The two adapters bind recycled rows, ScoreboardActivity shows a player's match row, and
 * LeaderboardActivity ranks entries and opens a member. JUnit runs PlayFixture's @Before first;
 * setUp then points GlobalVar at the live gang entry, and tests that need another entry replace
 * it.
 */
package com.ralrevex.play;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrevex.Backend;
import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.play.adapters.UserPlayersAdapter;
import com.ralrevex.play.adapters.UserPointsAdapter;
import com.ralrevex.play.dataprovider.UserPlayersDataProvider;
import com.ralrevex.play.dataprovider.UserPointsDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import static com.ralrevex.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsActivityTest extends PlayFixture {

    @Before
    public void setUp() {
        // Runs after setUpGame, so liveEntry and live already exist.
        GlobalVar.getInstance().setGroupChallengeId(liveEntry);
        GlobalVar.getInstance().setChallengeId(live);
    }

    /**
     * Waits until the adapter is set and holds exactly the given number of rows, since the lists
     * fill after setup.
     */
    private ListView list(final android.app.Activity activity, int listId, final int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(listId);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void pointsRankMembersWithPayoutAndReloadOnNewScores() throws Exception {
        // A public entry paying groupChallengeTotal 10. me picks rohit (50 points) and friend
        // picks raina (5).
        String publicEntry = entry(live, "Live Ten", null, "groupChallengeTotal", 10, "groupChallengeBet", 5);
        lineup(publicEntry, me, rohit);
        lineup(publicEntry, friend, raina);
        GlobalVar.getInstance().setGroupChallengeId(publicEntry);
        ActivityController<UserPointsActivity> controller = Robolectric.buildActivity(UserPointsActivity.class).setup();
        final ListView list = list(controller.get(), R.id.userPointsListView, 2);
        // First place carries the "$10" payout from groupChallengeTotal and second place shows
        // none; points print with two decimals.
        assertEquals("1. sachin ($10)", text(Backend.row(list, 0), R.id.userName));
        assertEquals("50.00", text(Backend.row(list, 0), R.id.userPoints));
        assertEquals("2. kohli", text(Backend.row(list, 1), R.id.userName));

        // A second score row lifts raina to 5 + 100 = 105 against rohit's 50, so the order must
        // flip once the UserPoints live update arrives.
        score(raina, liveMatch, 100, "N");
        Backend.awaitLiveUpdate("UserPoints", () -> text(Backend.row(list, 0), R.id.userName).equals("1. kohli ($10)"));

        controller.pause().resume();
        // Row 0 is now friend, so UserPlayersActivity gets friend's id and name as extras.
        Backend.tap(list, 0);
        Intent players = Backend.nextStarted();
        assertEquals(UserPlayersActivity.class.getName(), players.getComponent().getClassName());
        assertEquals(friend, players.getStringExtra("UserId"));
        assertEquals("kohli", players.getStringExtra("UserName"));
    }

    @Test
    public void memberPlayersShowRolePointsAndTotalAndReload() throws Exception {
        // The extras name the member, and the entry comes from GlobalVar, which setUp set to
        // liveEntry.
        Intent intent = new Intent().putExtra("UserId", me).putExtra("UserName", "sachin");
        ActivityController<UserPlayersActivity> controller = Robolectric.buildActivity(UserPlayersActivity.class, intent).setup();
        final UserPlayersActivity activity = controller.get();
        ListView list = list(activity, R.id.userPlayersListView, 8);
        // Row 7 is the Flex slot, which holds dhoni.
        View first = Backend.row(list, 0), flex = Backend.row(list, 7);
        assertEquals("Rohit (MI)", text(first, R.id.userPlayerName));
        // Worked total: 50 + 30 + 20.5 + dhoni's 10 doubled in flex (20.00) = 120.5. Slot 0 must
        // show the bat icon.
        assertEquals("50.00", text(first, R.id.userPlayerPoints));
        assertEquals(R.drawable.bat, shadowOf(((ImageView) first.findViewById(R.id.playerRole)).getDrawable()).getCreatedFromResId());
        assertEquals("20.00", text(flex, R.id.userPlayerPoints));
        assertEquals(R.drawable.flex, shadowOf(((ImageView) flex.findViewById(R.id.playerRole)).getDrawable()).getCreatedFromResId());
        assertEquals("Total Points: 120.5", text(activity.getWindow().getDecorView(), R.id.userTotalPoints));

        // Another 0.4 for dhoni doubles to 0.8 in flex, moving the total from 120.5 to 121.3.
        score(dhoni, liveMatch, 0.4, "N");
        Backend.awaitLiveUpdate("UserPoints",
                () -> text(activity.getWindow().getDecorView(), R.id.userTotalPoints).equals("Total Points: 121.3"));

        controller.pause().resume();
        // Tapping a pick opens its scoreboard with the player id and GlobalVar's challenge id.
        Backend.tap(list, 0);
        Intent scoreboard = Backend.nextStarted();
        assertEquals(ScoreboardActivity.class.getName(), scoreboard.getComponent().getClassName());
        assertEquals(rohit, scoreboard.getStringExtra("PlayerId"));
        assertEquals(live, scoreboard.getStringExtra("ChallengeId"));
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewItemsPoints() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(context);
        // One view is recycled: member is bound to friend's 5, then reused for friend's 105, and
        // last for me's 50.
        UserPointsAdapter members = new UserPointsAdapter(context, R.layout.user_points_view_cell);
        members.add(new UserPointsDataProvider("kohli", friend, 5, ""));
        View member = members.getView(0, null, parent);
        members.clear();
        members.add(new UserPointsDataProvider("kohli", friend, 105, ""));
        members.add(new UserPointsDataProvider("sachin", me, 50, ""));
        members.getView(0, member, parent);
        members.getView(1, member, parent);

        UserPlayersAdapter players = new UserPlayersAdapter(context, R.layout.user_players_view_cell);
        // Likewise, player is bound to 10, then 20, then raina's 5.
        players.add(new UserPlayersDataProvider(rohit, "Rohit (MI)", "Batsman", 10));
        players.add(new UserPlayersDataProvider(rohit, "Rohit (MI)", "Batsman", 20));
        players.add(new UserPlayersDataProvider(raina, "Raina (CSK)", "Batsman", 5));
        View player = players.getView(0, null, parent);
        players.getView(1, player, parent);
        players.getView(2, player, parent);

        // Two seconds of main-looper time let any delayed work on the rows run. Each row must then
        // show only its last item, 50.00 and 5.00, not a value left from an earlier bind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("50.00", text(member, R.id.userPoints));
        assertEquals("5.00", text(player, R.id.userPlayerPoints));
    }

    private View scoreboardRow(String player) throws Exception {
        // PlayerName is the same on every call; only the id decides which scores appear.
        Intent intent = new Intent().putExtra("PlayerId", player).putExtra("ChallengeId", live).putExtra("PlayerName", "Rohit (MI)");
        ScoreboardActivity activity = Robolectric.buildActivity(ScoreboardActivity.class, intent).setup().get();
        // One row, because the player is scored only in the live match.
        return Backend.row(list(activity, R.id.scoreboardListView, 1), 0);
    }

    @Test
    public void scoreboardShowsOneRowAMatch() throws Exception {
        View row = scoreboardRow(rohit);
        // Built from PlayFixture.score's fixed figures: runs(balls), fours and sixes,
        // wickets/runs, overs and maidens, catches, run outs and stumpings, MOM because rohit's
        // isMom is "Y", and 50 points printed without decimals.
        String[] expected = {"1. MI vs CSK", "42(30)", "4x4 2x6", "2/21", "3.4(O) 1(M)", "1(c)0(r)0(s)", "MOM", "50"};
        int[] views = {R.id.gameDescTextView, R.id.batTextView, R.id.bat1TextView, R.id.bowlTextView, R.id.bowl1TextView,
                R.id.othersTextView, R.id.momTextView, R.id.pointsTextView};
        for (int i = 0; i < views.length; i++) {
            assertEquals(expected[i], text(row, views[i]));
        }
        // bumrah's isMom is "N", which leaves a single space.
        assertEquals(" ", text(scoreboardRow(bumrah), R.id.momTextView));
    }

    @Test
    public void leaderboardRanksEntriesAndOpensAMembersPlayers() throws Exception {
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class).setup();
        ListView list = list(controller.get(), R.id.leaderboardListView, 5);
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);
        View top = Backend.row(list, 0);
        assertEquals("1. sachin", text(top, R.id.userNameLeaderboard));
        assertEquals("120.50", text(top, R.id.userPointsLeaderboard));
        // The date range uses the live challenge's start and end in the "E MMM dd, yyyy" form.
        assertEquals("Live Cup (" + sdf.format(liveStart) + " - " + sdf.format(liveEnd) + ")", text(top, R.id.challengeNameLeaderboard));
        assertEquals("2. kohli", text(Backend.row(list, 1), R.id.userNameLeaderboard));

        // The entry id is cleared first, so the asserts below prove that the tap itself puts back
        // liveEntry and live, along with me's id in the intent.
        GlobalVar.getInstance().setGroupChallengeId(null);
        controller.pause().resume();
        Backend.tap(list, 0);
        assertEquals(me, Backend.nextStarted().getStringExtra("UserId"));
        assertEquals(liveEntry, GlobalVar.getInstance().getGroupChallengeId());
        assertEquals(live, GlobalVar.getInstance().getChallengeId());
    }
}
