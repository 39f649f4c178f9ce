package com.ralrevex.base;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevex.Backend;
import com.ralrevex.R;
import com.ralrevex.challenges.ChallengeActivity;
import com.ralrevex.friends.FriendsActivity;
import com.ralrevex.groups.GroupsActivity;
import com.ralrevex.play.LeaderboardActivity;
import com.ralrevex.play.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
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
    public void dugOutShowsItsLayout() {
        DugOutActivity dugOut = Robolectric.buildActivity(DugOutActivity.class).setup().get();
        ViewGroup content = (ViewGroup) dugOut.findViewById(android.R.id.content);
        assertEquals("Dug out", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
