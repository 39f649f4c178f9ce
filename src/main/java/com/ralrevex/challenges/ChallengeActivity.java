/*
 * Fetches active challenges from the Parse cloud function "getChallenges" and lists each as a row
 * of two lines: name with game count, and a date range. Each result is added once to every
 * parallel list in the same order, so list index i, adapter row i and a clicked position all refer
 * to the same challenge. A tap opens ChallengeDetailActivity with that challenge's id and name.
 * The click listener is attached before the data arrives, but rows exist only once the callback
 * has filled the adapter.
 */
package com.ralrevex.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChallengeActivity extends AppCompatActivity {

    /**
     * Parallel lists: entry i in each list, and in dispLine1 and dispLine2, describes the same
     * challenge.
     */
    ArrayList<String> challengeNames = new ArrayList<String>();
    ArrayList<String> challengeGames = new ArrayList<String>();
    ArrayList<Date> challengeStart = new ArrayList<Date>();
    ArrayList<Date> challengeEnd = new ArrayList<Date>();
    ArrayList<String> challengeIds = new ArrayList<String>();

    ArrayList<String> dispLine1 = new ArrayList<String>();
    ArrayList<String> dispLine2 = new ArrayList<String>();

    int detailInfoImg;
    ChallengesAdapter adapter;
    SimpleDateFormat sdf;

    {
        // Formats as weekday and month abbreviations, two-digit day and four-digit year, always in
        // English whatever the device locale.
        sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        final ListView challengeListView = (ListView) findViewById(R.id.challengeListView);

        // Every row gets this same drawable.
        detailInfoImg = R.drawable.white;

        // Get challenges from Parse Cloud Function
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Asks the cloud function for active challenges only.
        params.put("activeFlag", "Y");

        ParseCloud.callFunctionInBackground("getChallenges", params, new FunctionCallback<List<HashMap>>() {

            @Override
            public void done(List<HashMap> results, ParseException e) {
                if (e == null) {

                    // Each result map must contain all five keys; a missing key makes toString
                    // throw inside the callback.
                    for (HashMap result : results) {
                        challengeIds.add(result.get("objectId").toString());
                        challengeNames.add(result.get("challengeName").toString());
                        challengeGames.add(result.get("challengeGames").toString());
                        challengeStart.add((Date) result.get("challengeStartDate"));
                        challengeEnd.add((Date) result.get("challengeEndDate"));

                        dispLine1.add(result.get("challengeName").toString() + " (" + result.get("challengeGames").toString() + " game(s))");
                        // Both dates must be Date objects, because the format accepts only dates
                        // or numbers.
                        dispLine2.add(sdf.format(result.get("challengeStartDate")) + " - " + sdf.format(result.get("challengeEndDate")));
                    }

                } else {
                    // On failure the lists stay empty, yet the code below still installs an
                    // adapter, so the list shows no rows.
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try later.", Toast.LENGTH_LONG).show();
                }


                // Initiate the adapter
                adapter = new ChallengesAdapter(getApplicationContext(), R.layout.detail_list_view_cell);

                // Assign the adapter to the List View
                challengeListView.setAdapter(adapter);


                // Rows are added in the same order as challengeIds, keeping each row aligned with
                // its id for the click handler.
                for (int i = 0; i < dispLine1.size(); i++) {
                    ChallengesListDataProvider dataProvider = new ChallengesListDataProvider(dispLine1.get(i).toString(), dispLine2.get(i).toString(), detailInfoImg);
                    adapter.add(dataProvider);
                }

            }
        });

        challengeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toChallengeDetailIntent = new Intent(getApplicationContext(),ChallengeDetailActivity.class);
                Bundle extras = new Bundle();
                // Position indexes the parallel lists; tapping the third row sends
                // challengeIds.get(2) and challengeNames.get(2).
                extras.putString("ChallengeId",challengeIds.get(position));
                extras.putString("ChallengeName",challengeNames.get(position));
                toChallengeDetailIntent.putExtras(extras);
                startActivity(toChallengeDetailIntent);
            }
        });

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
