/*
 * Lists the members of one group for a challenge and lets the user submit that group for the
 * challenge. The challenge id, challenge name and group id come from the starting Intent. Member
 * usernames and ids arrive from the Parse cloud function "getGroupMembers". The submit menu item
 * sends the challenge id, group id and collected member ids to "saveGroupChallenge", and only on
 * success opens PlayActivity. The member id list is shared between the load callback and the
 * submit call, so what gets submitted depends on what has loaded by the time of the tap.
 */
package com.ralrevex.challenges;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.ralrevex.play.PlayActivity;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupChallengeActivity extends AppCompatActivity {

    String inChallengeId;
    String inChallengeName;
    String inGroupId;
    Bitmap bitmap;

    /**
     * Both lists are filled in the same order per result, so index i in each belongs to the same
     * member.
     */
    ArrayList<String> groupMemberNames = new ArrayList<String>();
    ArrayList<String> groupMemberObjectIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_challenge_detail);
        final TextView cnameTextView = (TextView) findViewById(R.id.cNameTextView1);
        final ListView groupMembersForChallengeListView = (ListView) findViewById(R.id.groupMembersForChallengeListView);


        // Get Chalenge Id and name from previous Intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Needs the extras Bundle that ChallengeDetailActivity supplies; getExtras returns null if
        // none was sent.
        inChallengeId = extras.getString("ChallengeId");
        inChallengeName = extras.getString("ChallengeName");
        inGroupId = extras.getString("GroupId");


        // Set right away, before the members load, so the heading shows while the list is still
        // empty.
        cnameTextView.setText(inChallengeName);


        // Get group members from Parse Cloud Function
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", inGroupId);

        ParseCloud.callFunctionInBackground("getGroupMembers", params, new FunctionCallback<List<HashMap>>() {

            @Override
            public void done(List<HashMap> results, ParseException e) {
                if (e == null) {

                    // Each result must contain "username" and "objectId"; a missing key makes
                    // toString throw inside the callback.
                    for (HashMap result : results) {
                        groupMemberNames.add(result.get("username").toString());
                        groupMemberObjectIds.add(result.get("objectId").toString());
                    }
                } else {
                    // On failure the lists stay empty, so a later submit sends an empty member
                    // list.
                    Log.i("Alex Debug", e.getMessage());
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_list_view_cell,R.id.googlySimpleTextView,groupMemberNames);
                groupMembersForChallengeListView.setAdapter(arrayAdapter);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_submit_challenge, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Main Googly Intent
        Intent toGooglyHome = new Intent(this,MainHomeActivity.class);

        super.onOptionsItemSelected(item);
        // Stays true for the two handled items and becomes false only in the default branch.
        boolean returnVal = true;

        switch (item.getItemId()) {
            case R.id.googlyHome:
                startActivity(toGooglyHome);
                break;
            case R.id.submitChallenge:
                submitGroupChallenge();
                break;
            default:
                returnVal = false;
        }

        return returnVal;

    }

    public void submitGroupChallenge(){
        // Built up front and declared final so the asynchronous callback can start it.
        final Intent toPlayActivity = new Intent(this,PlayActivity.class);
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("challengeId",inChallengeId);
        // Passes the live list, so submitting before the members finish loading sends fewer ids or
        // none at all.
        params.put("members",groupMemberObjectIds);
        params.put("groupId",inGroupId);

        ParseCloud.callFunctionInBackground("saveGroupChallenge", params, new FunctionCallback<String>() {
            @Override
            public void done(String results, ParseException e) {
                if (e == null) {
                    // PlayActivity starts only after the save succeeds; on failure the user stays
                    // here and can submit again.
                    startActivity(toPlayActivity);
                    Toast.makeText(GroupChallengeActivity.this, "Group Challenge submitted Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GroupChallengeActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
