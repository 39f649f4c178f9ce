/*
 * Opens a top-level screen from the home layout. openScreen reads the id of the clicked view,
 * picks the activity class that matches it, and starts that activity with a plain intent. Any id
 * not matched falls through to the dug-out screen.
 */
package com.ralrevex.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralrevex.R;
import com.ralrevex.challenges.ChallengeActivity;
import com.ralrevex.friends.FriendsActivity;
import com.ralrevex.groups.GroupsActivity;
import com.ralrevex.play.LeaderboardActivity;
import com.ralrevex.play.PlayActivity;

/**
 * The home screen: one button for each top-level screen. Every screen's home menu item returns
 * here.
 */
public class MainHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
    }

    /**
     * Picks the screen from the view's id alone, so any view that routes its click here with an
     * unlisted id opens DugOutActivity.
     */
    public void openScreen(View view) {
        Class<?> screen;
        switch (view.getId()) {
            case R.id.playButton:
                screen = PlayActivity.class;
                break;
            case R.id.challengesButton:
                screen = ChallengeActivity.class;
                break;
            case R.id.friendsButton:
                screen = FriendsActivity.class;
                break;
            case R.id.gangsButton:
                screen = GroupsActivity.class;
                break;
            case R.id.leaderboardButton:
                screen = LeaderboardActivity.class;
                break;
            case R.id.howToPlayButton:
                screen = HowToPlayActivity.class;
                break;
            case R.id.feedbackButton:
                screen = FeedbackActivity.class;
                break;
            default:
                // The default branch is how the dug-out button is served, since it has no case of
                // its own.
                screen = DugOutActivity.class;
        }
        // No intent flags are set, so each tap starts a new instance on top of this one.
        startActivity(new Intent(this, screen));
    }
}
