/*
 * Shows a leaderboard of members from the cloud function getLeaderboard and refreshes it each time
 * the activity resumes. updateUserPoints refills parallel lists in step, one entry per result, and
 * then rebuilds the adapter rows from them in the same order. Because of that order, index i in
 * every list describes row i of the list view. A row tap reads that index to pass the member's id
 * and name as intent extras and to store the challenge ids in GlobalVar before opening
 * UserPlayersActivity.
 */
package com.ralrevex.play;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.ralrevex.play.adapters.LeaderboardAdapter;
import com.ralrevex.play.dataprovider.LeaderboardDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LeaderboardActivity extends AppCompatActivity {

    ListView userPointsListView;
    /**
     * Parallel lists: entry i of each list belongs to the same leaderboard result and to row i on
     * screen.
     */
    ArrayList<String> userids = new ArrayList<String>();
    ArrayList<String> usernames = new ArrayList<String>();
    ArrayList<Number> userpoints = new ArrayList<Number>();
    ArrayList<String> userpayout = new ArrayList<String>();
    ArrayList<String> userGroupChallengeIds = new ArrayList<String>();
    ArrayList<String> userChallengeIds = new ArrayList<String>();
    ArrayList<String> userChallengeNames = new ArrayList<String>();

    /**
     * Formats dates as day-of-week, month abbreviation, two-digit day and four-digit year;
     * Locale.ENGLISH keeps the names English on any device locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);

    LeaderboardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        userPointsListView = (ListView)findViewById(R.id.leaderboardListView);
        // The adapter is made once per activity and is later only cleared and refilled, so the
        // list view keeps this one adapter across refreshes.
        adapter = new LeaderboardAdapter(getApplicationContext(), R.layout.leaderboard_view_cell);
        userPointsListView.setAdapter(adapter);
        userPointsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toUserPlayersIntent = new Intent(getApplicationContext(), UserPlayersActivity.class);
                Bundle extras = new Bundle();
                // position indexes the parallel lists directly, which holds because adapter rows
                // are added in the same order the lists are filled.
                extras.putString("UserId",userids.get(position));
                extras.putString("UserName",usernames.get(position));

                // The group challenge and challenge ids go through the GlobalVar singleton rather
                // than the intent, and are set before startActivity so they are in place when
                // UserPlayersActivity opens.
                GlobalVar.getInstance().setGroupChallengeId(userGroupChallengeIds.get(position));
                GlobalVar.getInstance().setChallengeId(userChallengeIds.get(position));

                toUserPlayersIntent.putExtras(extras);
                startActivity(toUserPlayersIntent);
            }
        });
    }

    /**
     * Every list is cleared when the answer arrives. Without this, each resume would append a
     * second copy of every row; until then the lists still match the rows on screen.
     */
    private void updateUserPoints() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The call takes no parameters and answers later, so the lists and the adapter change only
        // inside done.
        ParseCloud.callFunctionInBackground("getLeaderboard", params, new FunctionCallback<List<HashMap>>() {
            public void done(List<HashMap> results, ParseException e) {
                userids.clear();
                usernames.clear();
                userpoints.clear();
                userpayout.clear();
                userGroupChallengeIds.clear();
                userChallengeIds.clear();
                userChallengeNames.clear();

                // On an error the lists stay empty, so the loop below adds no rows and the list
                // view ends up blank.
                if (e == null) {
                    // Each result map needs every key read here, since get returns null for a
                    // missing key and toString on null throws.
                    for (HashMap result : results) {
                        userids.add(result.get("memberId").toString());
                        usernames.add(result.get("memberUserName").toString());
                        // Points stay a Number, whatever numeric type the answer carries.
                        userpoints.add((Number) result.get("memberPoints"));
                        userGroupChallengeIds.add(result.get("memberGroupChallengeId").toString());
                        userChallengeIds.add(result.get("memberChallengeId").toString());
                        // The label reads name (start - end), with both dates in sdf's format; the
                        // date values must be of a type SimpleDateFormat can format.
                        userChallengeNames.add(result.get("memberChallengeName").toString()+" ("+sdf.format(result.get("memberChallengeStartDate"))+" - "+sdf.format(result.get("memberChallengeEndDate"))+")");
                    }
                }

                // Rows are rebuilt from scratch so their order matches the freshly filled lists
                // that onItemClick indexes.
                adapter.clear();
                for(int i=0; i<userids.size(); i++) {
                    LeaderboardDataProvider dataProvider = new LeaderboardDataProvider(usernames.get(i),userids.get(i),userpoints.get(i),userChallengeNames.get(i),userGroupChallengeIds.get(i));
                    adapter.add(dataProvider);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void onPause()
    {
        super.onPause();
    }
    public void onResume()
    {
        super.onResume();
        // Every resume, including the first one after onCreate, starts a new fetch, so coming back
        // from UserPlayersActivity shows current points.
        updateUserPoints();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_points, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays false unless the home item is handled; any other item returns false after the
        // superclass has seen it.
        boolean returnVal = false;
        Intent toGooglyHome = new Intent(this,MainHomeActivity.class);

        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case R.id.googlyHome:
                returnVal = true;
                startActivity(toGooglyHome);
                break;
        }
        return returnVal;
    }

}
