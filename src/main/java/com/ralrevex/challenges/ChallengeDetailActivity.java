/*
 * Shows one challenge's groups, using the challenge id and name passed in the starting Intent. It
 * asks the Parse cloud function "getGroupsForChallenge" for the groups and lists each as its name
 * followed by its member count. Tapping a group opens GroupChallengeActivity with the challenge
 * id, challenge name and that group's id. onContentChanged links an empty-state view to the list,
 * so that view shows while no groups are listed, including after a failed call.
 */
package com.ralrevex.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChallengeDetailActivity extends AppCompatActivity {

    String inChallengeId;
    String inChallengeName;

    /**
     * Filled in the same order per result, so index i in each list belongs to the same group.
     */
    ArrayList<String> groupNames = new ArrayList<String>();
    ArrayList<String> groupTotalMembers = new ArrayList<String>();
    ArrayList<String> groupObjectIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_detail);
        final TextView cnameTextView = (TextView) findViewById(R.id.cNameTextView);
        final ListView groupsForChallengeListView = (ListView) findViewById(R.id.groupsForChallengeListView);

        // Get Chalenge Id and name from previous Intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The Intent must carry an extras Bundle with these keys, as ChallengeActivity supplies;
        // without extras, getExtras returns null.
        inChallengeId = extras.getString("ChallengeId");
        inChallengeName = extras.getString("ChallengeName");

        // Get Groups from Parse Cloud Function
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("challengeId", inChallengeId);

        ParseCloud.callFunctionInBackground("getGroupsForChallenge", params, new FunctionCallback<List<HashMap>>() {

            @Override
            public void done(List<HashMap> results, ParseException e) {
                if (e == null) {

                    // Either branch sets the challenge name as the heading, whether or not any
                    // groups came back.
                    if (results.size() == 0) {
                        cnameTextView.setText(inChallengeName);
                    } else {
                        cnameTextView.setText(inChallengeName);
                    }

                    for (HashMap result : results) {
                        groupObjectIds.add(result.get("groupObjectId").toString());
                        // With groupName "Reds" and groupMembers 5 the row reads "Reds(5
                        // members)", with no space before the parenthesis.
                        groupNames.add(result.get("groupName").toString() + "(" + result.get("groupMembers").toString() + " members)");
                        groupTotalMembers.add(result.get("groupMembers").toString());
                    }
                } else {
                    // On failure nothing is added, so the adapter below gets an empty list and the
                    // empty view shows.
                    Log.i("Alex Debug", e.getMessage());
                }

                // The adapter wraps groupNames itself, whose row order matches groupObjectIds.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_list_view_cell,R.id.googlySimpleTextView,groupNames);
                groupsForChallengeListView.setAdapter(arrayAdapter);
            }
        });

        groupsForChallengeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toGroupChallengeIntent = new Intent(getApplicationContext(),GroupChallengeActivity.class);
                Bundle extras = new Bundle();
                extras.putString("ChallengeId",inChallengeId);
                extras.putString("ChallengeName",inChallengeName);
                // Position indexes groupObjectIds, which lines up with the displayed row because
                // both lists grew together.
                extras.putString("GroupId",groupObjectIds.get(position));

                toGroupChallengeIntent.putExtras(extras);
                startActivity(toGroupChallengeIntent);
            }
        });



    }

    @Override
    public void onContentChanged() {
        // Runs when setContentView installs the layout, so the empty view is in place before
        // onCreate sets up the list.
        super.onContentChanged();

        View empty = findViewById(R.id.empty);
        ListView list = (ListView) findViewById(R.id.groupsForChallengeListView);
        // The list hides itself and shows this view whenever its adapter has no items, or has none
        // yet.
        list.setEmptyView(empty);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_challenge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Main Googly Intent
        Intent toGooglyHome = new Intent(this,MainHomeActivity.class);

        // The superclass result is ignored; only the home item is handled and every other item
        // returns false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.googlyHome:
                startActivity(toGooglyHome);
                return true;
        }
        return false;
    }
}
