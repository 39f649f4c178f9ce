/*
 * Lists the members of the current group challenge with their points and payout, taken from the
 * getUserChallengePoints cloud function for the group challenge id held in GlobalVar. onResume
 * loads the list and subscribes to live updates of the UserPoints counter, so every server-side
 * change reloads it, and onPause ends that subscription. Tapping a member opens
 * UserPlayersActivity with that member's id and name. The menu's home item opens MainHomeActivity.
 */
package com.ralrevex.play;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.ralrevex.play.adapters.UserPointsAdapter;
import com.ralrevex.play.dataprovider.UserPointsDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SubscriptionHandling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserPointsActivity extends AppCompatActivity {

    ParseQuery<ParseObject> innerQuery;
    /**
     * Built anew in each onResume, and onPause passes this same object to unsubscribe.
     */
    ParseQuery<ParseObject> parseQuery;
    ParseLiveQueryClient parseLiveQueryClient;

    ListView userPointsListView;
    UserPointsAdapter adapter;

    /**
     * Parallel lists filled in result order: index i in each is the same member and also row i of
     * the adapter, which the click handler relies on.
     */
    ArrayList<String> userids = new ArrayList<>();
    ArrayList<String> usernames = new ArrayList<>();
    ArrayList<Number> userpoints = new ArrayList<>();
    /**
     * Payout is kept as the text of whatever value the result holds, while points stay numbers.
     */
    ArrayList<String> userpayout = new ArrayList<>();

    Thread userPointsThread = new Thread(new Runnable() {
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
        setContentView(R.layout.activity_user_points);


        userPointsListView = (ListView) findViewById(R.id.userPointsListView);
        adapter = new UserPointsAdapter(getApplicationContext(), R.layout.user_points_view_cell);
        userPointsListView.setAdapter(adapter);


        userPointsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent toUserPlayersIntent = new Intent(getApplicationContext(),UserPlayersActivity.class);
                Bundle extras = new Bundle();

                // These are the two extras UserPlayersActivity reads in its onCreate; it sends
                // UserId to its own cloud call.
                extras.putString("UserId",userids.get(position));
                extras.putString("UserName",usernames.get(position));
                toUserPlayersIntent.putExtras(extras);
                startActivity(toUserPlayersIntent);

            }
        });

    }

    /**
     * Rebuilds the list from the cloud function. The lists are emptied when the result arrives, so
     * until then they still match the rows on screen.
     */
    private void updateUserPoints() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupChallengeId", GlobalVar.getInstance().getGroupChallengeId());

        // Returns at once, and the callback does all the work. On an error the lists stay cleared,
        // so the adapter is emptied and no members are shown.
        ParseCloud.callFunctionInBackground("getUserChallengePoints", params, new FunctionCallback<List<HashMap>>() {
            @Override
            public void done(List<HashMap> result, ParseException e) {

                // clear the stored arrays to refresh data from Parse
                userids.clear();
                usernames.clear();
                userpoints.clear();
                userpayout.clear();

                if (e == null) {

                    // Each map needs non-null memberId, memberUserName and memberPayout values,
                    // since toString is called on each, and a number in memberPoints.
                    for (HashMap groupObject: result) {

                        userids.add(groupObject.get("memberId").toString());
                        usernames.add(groupObject.get("memberUserName").toString());
                        userpoints.add((Number) groupObject.get("memberPoints"));
                        userpayout.add(groupObject.get("memberPayout").toString());

                    }
                }

                adapter.clear();

                for (int i = 0; i < userids.size(); i++) {

                    // The data provider takes the name before the id, the reverse of the order the
                    // lists are filled in.
                    UserPointsDataProvider data = new UserPointsDataProvider(usernames.get(i),userids.get(i),userpoints.get(i),userpayout.get(i));
                    adapter.add(data);

                }

                adapter.notifyDataSetChanged();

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

        // Reloads on every return to the screen, so points that changed while another screen was
        // in front show up.
        updateUserPoints();

        // reload the points whenever the server signals a user points update
        parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        // Matches only UpdateFrequencyCounter records whose UpdateType is UserPoints. Each update
        // refetches the whole list rather than reading the event record.
        parseQuery = ParseQuery.getQuery("UpdateFrequencyCounter");
        parseQuery.whereEqualTo("UpdateType", "UserPoints");

        SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, ParseObject eventRecord) {
                updateUserPoints();
            }
        });


    }



    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_points, menu);

        // Returning true lets the inflated menu be shown.
        return true;
    }


    /**
     * Only the googlyHome item is handled and returns true; any other item returns false, and the
     * base class result is not used.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent toGooglyHome;
        boolean result = false;

        toGooglyHome = new Intent(this, MainHomeActivity.class);

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.googlyHome:
                startActivity(toGooglyHome);
                result = true;
                break;
        }


        return result;
    }




}
