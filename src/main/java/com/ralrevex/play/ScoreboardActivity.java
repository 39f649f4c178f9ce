/*
 * Shows one player's match-by-match scoreboard within a challenge. onCreate takes the player id,
 * name and challenge id from the intent, titles the screen with the name, and calls the
 * getPlayerScoreboard cloud function in the background. Each returned row is split into fifteen
 * parallel lists, one per stat. A second pass joins index i of every list into display strings for
 * one ScoreboardDataProvider row.
 */
package com.ralrevex.play;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.ralrevex.R;
import com.ralrevex.play.adapters.ScoreboardAdapter;
import com.ralrevex.play.dataprovider.ScoreboardDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScoreboardActivity extends AppCompatActivity {

    /**
     * All fifteen lists are filled in the same loop, so index i in each list belongs to the same
     * match row.
     */
    ArrayList<Number> balls = new ArrayList<Number>();
    ArrayList<Number> runs = new ArrayList<Number>();
    ArrayList<Number> fours = new ArrayList<Number>();
    ArrayList<Number> sixes = new ArrayList<Number>();
    ArrayList<Number> overs = new ArrayList<Number>();
    ArrayList<Number> maidens = new ArrayList<Number>();
    ArrayList<Number> bowlingRuns = new ArrayList<Number>();
    ArrayList<Number> wickets = new ArrayList<Number>();
    ArrayList<Number> catches = new ArrayList<Number>();
    ArrayList<Number> runOuts = new ArrayList<Number>();
    ArrayList<Number> stumps = new ArrayList<Number>();
    ArrayList<String> mom = new ArrayList<String>();
    ArrayList<Number> matches = new ArrayList<Number>();
    ArrayList<Number> points = new ArrayList<Number>();
    /**
     * The match objects supply the short team names for each row's heading.
     */
    ArrayList<ParseObject> matchDesc = new ArrayList<ParseObject>();
    String playerIdViaIntent;
    String playerNameViaIntent;
    String challengeIdViaIntent;
    ScoreboardAdapter adapter;
    ListView scoreboardListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreboard);

        scoreboardListView = (ListView) findViewById(R.id.scoreboardListView);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        playerIdViaIntent = extras.getString("PlayerId");
        playerNameViaIntent = extras.getString("PlayerName");
        challengeIdViaIntent = extras.getString("ChallengeId");

        setTitle(playerNameViaIntent);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("playerId", playerIdViaIntent);
        params.put("challengeId", challengeIdViaIntent);

        ParseCloud.callFunctionInBackground("getPlayerScoreboard", params, new FunctionCallback<List<HashMap>>() {
            public void done(List<HashMap> results, ParseException e) {
                if (e == null) {
                    for (HashMap result : results) {
                        // Values are kept as Number so that whole or decimal answers both fit;
                        // toString later prints them as received, such as 3.2 overs.
                        balls.add((Number) result.get("battingBalls"));
                        runs.add((Number) result.get("battingRuns"));
                        fours.add((Number) result.get("battingFours"));
                        sixes.add((Number) result.get("battingSixers"));
                        overs.add((Number) result.get("bowlingOvers"));
                        maidens.add((Number) result.get("bowlingMaidens"));
                        bowlingRuns.add((Number) result.get("bowlingRuns"));
                        wickets.add((Number) result.get("bowlingWickets"));
                        catches.add((Number) result.get("fieldingCatches"));
                        runOuts.add((Number) result.get("fieldingRunOuts"));
                        stumps.add((Number) result.get("fieldindStumps"));
                        // isMom is stored as text and checked against "Y" below.
                        mom.add(result.get("isMom").toString());
                        matches.add((Number) result.get("matchNumber"));
                        points.add((Number) result.get("totalPoints"));
                        matchDesc.add((ParseObject) result.get("match"));
                    }
                }

                // This runs after the loop even on failure, which leaves an empty list on screen.
                adapter = new ScoreboardAdapter(getApplicationContext(), R.layout.sboard_list_view_cell);
                scoreboardListView.setAdapter(adapter);

                for (int i = 0; i < balls.size(); i++) {
                    // The heading is the match number and both short team names, such as "12. AAA
                    // vs BBB".
                    String gameDesc = matches.get(i).toString() + ". " + matchDesc.get(i).get("homeTeamNameShort") + " vs " + matchDesc.get(i).get("visitingTeamNameShort");
                    // Example row: 45 runs off 30 balls, 4 fours, 1 six, 2 wickets for 28 in 4
                    // overs with 1 maiden, and 1 catch give "45(30)", "4x4 1x6", "2/28", "4(O)
                    // 1(M)" and "1(c)0(r)0(s)".
                    String bat = runs.get(i).toString() + "(" + balls.get(i).toString() + ")";
                    String bat1 = fours.get(i).toString() + "x4 " + sixes.get(i).toString() + "x6";
                    String bowl = wickets.get(i).toString() + "/" + bowlingRuns.get(i).toString();
                    String bowl1 = overs.get(i).toString() + "(O) " + maidens.get(i).toString() + "(M)";
                    String others = catches.get(i).toString() + "(c)" + runOuts.get(i).toString() + "(r)" + stumps.get(i).toString() + "(s)";
                    String playerPoints = points.get(i).toString();
                    String finalMom;

                    // matches treats its argument as a regex over the whole string, so only
                    // exactly "Y" shows MOM; any other value gets a single space.
                    if (mom.get(i).matches("Y")) {
                        finalMom = "MOM";
                    } else
                        finalMom = " ";

                    // Each stat group (batting, bowling, other and points) gets a fixed tile image
                    // next to its strings.
                    ScoreboardDataProvider dataProvider = new ScoreboardDataProvider(gameDesc, R.drawable.battingtile, bat, bat1, R.drawable.bowlingtile, bowl, bowl1, R.drawable.otherstile, others, finalMom, R.drawable.pointstile, playerPoints);
                    adapter.add(dataProvider);
                }
            }
        });
    }
}
