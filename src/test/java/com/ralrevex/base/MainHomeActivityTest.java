/*
 * Checks the app's navigation: each home button opens its screen, the home menu item on each
 * listed screen returns to MainHomeActivity, and the dug-out screen shows its layout. Started
 * activities are read from Robolectric's queue of started intents through Backend.nextStarted.
 * Each call takes one intent from that queue, so each check sees only the intent from the click
 * just made.
 */
package com.ralrevex.base;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ralrevex.Backend;
import com.ralrevex.R;
import com.ralrevex.challenges.ChallengeActivity;
import com.ralrevex.challenges.ChallengeDetailActivity;
import com.ralrevex.challenges.GroupChallengeActivity;
import com.ralrevex.friends.FriendDetailActivity;
import com.ralrevex.friends.FriendsActivity;
import com.ralrevex.friends.UsersListActivity;
import com.ralrevex.groups.GroupDetailActivity;
import com.ralrevex.groups.GroupsActivity;
import com.ralrevex.groups.GroupsAddRemove;
import com.ralrevex.play.LeaderboardActivity;
import com.ralrevex.play.PlayActivity;
import com.ralrevex.play.UserPointsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // buttons and screens are parallel arrays: the button at index i must open the class at
        // index i.
        int[] buttons = {R.id.playButton, R.id.challengesButton, R.id.friendsButton, R.id.gangsButton,
                R.id.leaderboardButton, R.id.howToPlayButton, R.id.feedbackButton, R.id.dugOutButton};
        Class<?>[] screens = {PlayActivity.class, ChallengeActivity.class, FriendsActivity.class, GroupsActivity.class,
                LeaderboardActivity.class, HowToPlayActivity.class, FeedbackActivity.class, DugOutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), Backend.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void everyScreensHomeItemReturnsHome() throws Exception {
        // Some of these screens query the backend as the current user, so the data is emptied and
        // a user is signed in first.
        Backend.reset();
        Backend.signIn("gavaskar");
        // A single intent carries every extra that any of the listed screens reads, so the same
        // intent can start all of them. GroupAdminId is set to the signed-in user.
        Intent extras = new Intent().putExtra("ChallengeId", "c").putExtra("ChallengeName", "Cup").putExtra("GroupId", "g")
                .putExtra("FriendUserName", "gavaskar").putExtra("GroupName", "Gang").putExtra("GroupObjectId", "g")
                .putExtra("GroupAdminId", ParseUser.getCurrentUser().getObjectId());
        Class<?>[] screens = {FeedbackActivity.class, ChallengeActivity.class, ChallengeDetailActivity.class,
                GroupChallengeActivity.class, FriendsActivity.class, UsersListActivity.class, FriendDetailActivity.class,
                GroupsActivity.class, GroupDetailActivity.class, GroupsAddRemove.class, LeaderboardActivity.class,
                UserPointsActivity.class};
        for (Class<?> screen : screens) {
            // The cast is unchecked; every class in screens must be an Activity, or the build
            // fails here.
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen, extras).setup().get();
            // The screen's name is the failure message, so a failing assert names the screen that
            // lacks the item.
            assertTrue(screen.getName(), shadowOf(activity).clickMenuItem(R.id.googlyHome));
            assertEquals(MainHomeActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void dugOutShowsItsLayout() {
        DugOutActivity dugOut = Robolectric.buildActivity(DugOutActivity.class).setup().get();
        ViewGroup content = (ViewGroup) dugOut.findViewById(android.R.id.content);
        // Expects the layout's first top-level child to be a TextView reading "Dug out".
        assertEquals("Dug out", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
