/*
 * Shows the players a user may pick for one lineup slot and hands the choice on to the selection
 * screen. The launching intent gives a slot index and a role label. onCreate turns the label into
 * a fixed role name, asks the getPlayerListForChallenge Parse cloud function for the challenge's
 * player pool in the background, and fills six parallel lists plus the adapter from the answer.
 * The item click reads those same lists by the clicked position, so list order and adapter order
 * must stay the same. The choice travels back through intent extras and a flag on the GlobalVar
 * singleton.
 */
package com.ralrevex.play;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.play.adapters.PlayerListAdapter;
import com.ralrevex.play.dataprovider.PlayerListDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PlayerListActivity extends AppCompatActivity {

    /**
     * Six parallel lists: index i in each list describes the same player, and the click handler
     * relies on that.
     */
    ArrayList<String> playerNames = new ArrayList<String>();
    ArrayList<String> playerRoles = new ArrayList<String>();
    ArrayList<Integer> playerSalaries = new ArrayList<Integer>();
    ArrayList<String> playerIds = new ArrayList<String>();
    ArrayList<String> playerMatches = new ArrayList<String>();
    ArrayList<String> playerTeamShort = new ArrayList<>();
    PlayerListAdapter adapter;
    String inPlayerRole;
    int detailInfoImg;
    Integer inPosition;

    SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);

        final ListView playerSelectListView = (ListView) findViewById(R.id.playerListView);

        detailInfoImg = R.drawable.white;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Position is the lineup slot index that PlayerSelectActivity later overwrites; it is
        // passed on unchanged.
        inPosition = extras.getInt("Position");
        inPlayerRole = extras.getString("PlayerRole");
        // Labels are mapped by prefix, so "Batsmen" and "Bats" both become "Batsman". A label that
        // matches none of the prefixes, such as "Flex", is kept as it is, and "Flex" later accepts
        // every role.
        if (inPlayerRole.startsWith("Bats"))
            inPlayerRole = "Batsman";
        else if (inPlayerRole.startsWith("Bowler"))
            inPlayerRole = "Bowler";
        else if (inPlayerRole.startsWith("All"))
            inPlayerRole = "Allrounder";
        else if (inPlayerRole.startsWith("Wicket"))
            inPlayerRole = "Wicketkeeper";

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("challengeId", GlobalVar.getInstance().getChallengeId());
        // The callback runs after onCreate has returned, so the list stays empty until the answer
        // arrives.
        ParseCloud.callFunctionInBackground("getPlayerListForChallenge", params, new FunctionCallback<List<HashMap>>() {
            public void done(List<HashMap> results, ParseException e) {
                if (e == null) {
                    for (HashMap result : results) {
                        // A row passes when the normalized role starts with its playingRole, or
                        // when the slot is Flex. For example, "Wicketkeeper" accepts a playingRole
                        // of "Wicket" or "Wicketkeeper".
                        if (inPlayerRole.startsWith(result.get("playingRole").toString()) || inPlayerRole.equals("Flex")) {
                            // Players already in the user's lineup in GlobalVar are left out, so
                            // one player cannot fill two slots.
                            if (!GlobalVar.getInstance().getPlayerIds().contains(result.get("playerId").toString())) {
                                playerNames.add(result.get("playerName").toString());
                                playerRoles.add(result.get("playingRole").toString());
                                playerSalaries.add((Integer) result.get("salary"));
                                playerIds.add(result.get("playerId").toString());
                                playerMatches.add(result.get("playerMatches").toString());
                                playerTeamShort.add(result.get("playerTeamShort").toString());
                            }
                        }
                    }
                }else{
                    // On failure the lists stay empty, and the code below still installs an empty
                    // adapter.
                    Log.i("Error", e.getMessage());
                }


                adapter = new PlayerListAdapter(getApplicationContext(), R.layout.player_list_view_cell);
                playerSelectListView.setAdapter(adapter);

                for(int i = 0; i < playerIds.size(); i++)
                {
                    // The team short name is added to the shown name, for example "Name (XYZ)".
                    // The click handler builds the same string for the next screen.
                    PlayerListDataProvider dataProvider = new PlayerListDataProvider(playerNames.get(i) + " (" + playerTeamShort.get(i) + ")", playerRoles.get(i), playerSalaries.get(i), playerIds.get(i), playerMatches.get(i));
                    adapter.add(dataProvider);
                }
            }
        });

        playerSelectListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // This flag makes PlayerSelectActivity write the picked player into slot
                        // Position instead of reloading the saved lineup from the server.
                        GlobalVar.getInstance().setICameFromPlayerList(true);
                        Intent toPlayerSelectIntent = new Intent(getApplicationContext(), PlayerSelectActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("PlayerId", playerIds.get(position));
                        extras.putString("PlayerName", (playerNames.get(position) + " (" + playerTeamShort.get(position) + ")"));
                        extras.putInt("PlayerSalary", playerSalaries.get(position));
                        extras.putInt("Position", inPosition);
                        toPlayerSelectIntent.putExtras(extras);
                        startActivity(toPlayerSelectIntent);
                    }
                });
    }
}
