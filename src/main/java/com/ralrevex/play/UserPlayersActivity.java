/*
 * Shows the players one user has picked for the current group challenge, with each player's points
 * and the user's total. The starting intent supplies the user id. onResume fetches the selection
 * through the getUserSelection cloud function and subscribes to live updates, so each server-side
 * user points change triggers a fresh fetch; onPause ends that subscription. Fetched rows are held
 * in parallel lists whose indexes match the list rows, and the click handler uses them to open the
 * scoreboard for one player.
 */
package com.ralrevex.play;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.play.adapters.UserPlayersAdapter;
import com.ralrevex.play.dataprovider.UserPlayersDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SubscriptionHandling;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserPlayersActivity extends AppCompatActivity {

    /**
     * Built anew in each onResume, and onPause passes this same object to unsubscribe.
     */
    ParseQuery<ParseObject> parseQuery;
    ParseLiveQueryClient parseLiveQueryClient;

    ListView userPlayersListView;
    UserPlayersAdapter adapter;
    TextView userTotalPointsTextView;

    /**
     * Parallel lists: index i in each describes the same player, in the order the cloud function
     * returned them, and that order is also the adapter's row order, so a row position indexes
     * straight into them.
     */
    ArrayList<String> playerIds = new ArrayList<>();
    ArrayList<String> playerNames = new ArrayList<>();
    ArrayList<String> playerRoles = new ArrayList<>();
    ArrayList<Number> playerPoints = new ArrayList<>();
    ArrayList<Number> playerSalaries = new ArrayList<>();
    /**
     * Sum of the current playerPoints; reset to the integer 0 on each reload and held as a
     * BigDecimal after the first addition.
     */
    Number totalPoints;

    String inUserId;
    String inUserName;
    /**
     * Up to two decimals with no trailing zeros; onCreate sets rounding up, so 12.341 shows as
     * 12.35, 12.3 as 12.3 and 10 as 10.
     */
    final DecimalFormat df = new DecimalFormat("#.##");


    Thread userPlayersThread = new Thread(new Runnable() {
        public void run () {
            try{
                parseLiveQueryClient.unsubscribe(parseQuery);
                parseLiveQueryClient.disconnect();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
        }
    });

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_players);

        userPlayersListView = (ListView) findViewById(R.id.userPlayersListView);
        userTotalPointsTextView = (TextView) findViewById(R.id.userTotalPoints);
        adapter = new UserPlayersAdapter(getApplicationContext(), R.layout.user_players_view_cell);
        userPlayersListView.setAdapter(adapter);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The starting intent must carry these extras. Android runs onResume after onCreate, so
        // this id is set before updatePlayerPoints first sends it.
        inUserId = extras.getString("UserId");
        inUserName = extras.getString("UserName");

        df.setRoundingMode(RoundingMode.CEILING);

        userPlayersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent toScoreboardIntent = new Intent(getApplicationContext(),ScoreboardActivity.class);
                Bundle extras = new Bundle();

                // position indexes the parallel lists, which hold the rows in adapter order; the
                // challenge id comes from the shared GlobalVar instance, not from this screen.
                extras.putString("PlayerId",playerIds.get(position));
                extras.putString("ChallengeId",GlobalVar.getInstance().getChallengeId());
                extras.putString("PlayerName",playerNames.get(position));
                toScoreboardIntent.putExtras(extras);
                startActivity(toScoreboardIntent);

            }
        });

    }

    /**
     * Asks the cloud function for this user's selection in the group challenge and rebuilds the
     * lists, the adapter and the total from the answer. The call returns at once and all work
     * happens in the callback. On an error the lists stay empty, so the list goes blank and the
     * total reads Total Points: 0.
     */
    private void updatePlayerPoints() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", inUserId);
        params.put("groupChallengeId", GlobalVar.getInstance().getGroupChallengeId());

        ParseCloud.callFunctionInBackground("getUserSelection", params, new FunctionCallback<List<HashMap>>() {
            @Override
            public void done(List<HashMap> result, ParseException e) {

                // Cleared when the answer arrives, so the rows on screen keep their entries until
                // then and two reloads never add to each other.
                playerIds.clear();
                playerNames.clear();
                playerRoles.clear();
                playerPoints.clear();
                playerSalaries.clear();
                totalPoints = 0;

                if (e == null) {

                    // Each map needs non-null playerId, playerName and playerRole values, since
                    // toString is called on them, and numbers in playerSalary and playerPoints.
                    for (HashMap playerObject: result) {

                        playerIds.add(playerObject.get("playerId").toString());
                        playerNames.add(playerObject.get("playerName").toString());
                        playerRoles.add(playerObject.get("playerRole").toString());
                        playerSalaries.add((Number) playerObject.get("playerSalary"));
                        playerPoints.add((Number) playerObject.get("playerPoints"));

                    }
                }

                adapter.clear();

                for (int i = 0; i < playerIds.size(); i++) {

                    UserPlayersDataProvider data = new UserPlayersDataProvider(playerIds.get(i), playerNames.get(i), playerRoles.get(i), playerPoints.get(i));
                    adapter.add(data);
                    // Summed as decimals from the numbers' text, so 12.3 stays 12.3 before the
                    // rounding up below.
                    totalPoints = new BigDecimal(totalPoints.toString()).add(new BigDecimal(playerPoints.get(i).toString()));

                }

                adapter.notifyDataSetChanged();
                // For example, points of 4.5 and 7.8 add up to 12.3 and show as Total Points:
                // 12.3.
                userTotalPointsTextView.setText("Total Points: " + df.format(totalPoints));
            }




        });

    }


    /**
     * Undoes the subscription made in onResume; Android runs onResume before each onPause, so both
     * fields are set by now.
     */
    public void onPause() {
        parseLiveQueryClient.unsubscribe(parseQuery);
        parseLiveQueryClient.disconnect();

        super.onPause();
    }



    public void onResume() {
        super.onResume();

        // Loads on every return to the screen rather than only in onCreate, so points that changed
        // while another screen was in front show up.
        updatePlayerPoints();

        // reload the points whenever the server signals a user points update
        parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        // Matches only UpdateFrequencyCounter records whose UpdateType is UserPoints. The handler
        // ignores the record and refetches, so the fetch always reads the server's current points.
        parseQuery = ParseQuery.getQuery("UpdateFrequencyCounter");
        parseQuery.whereEqualTo("UpdateType", "UserPoints");

        SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, ParseObject eventRecord) {
                updatePlayerPoints();
            }
        });


    }

}
