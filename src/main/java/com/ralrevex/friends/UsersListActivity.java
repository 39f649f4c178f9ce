/*
 * Lets the user search other users by username prefix and opens FriendDetailActivity for the
 * chosen one. The search listener is installed only inside the "getUsers" callback, so typing does
 * nothing until that call returns, whether it succeeded or failed. Each text change replaces the
 * list's adapter with a ParseQueryAdapter for usernames starting with the typed text. A tap reads
 * the ParseUser at the tapped position.
 */
package com.ralrevex.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;

public class UsersListActivity extends AppCompatActivity {

    ListView usersListView;
    SearchView userSearchView;
    /**
     * Filled from the getUsers result. The search below queries Parse directly and does not read
     * it.
     */
    String[] userNames;
    ArrayAdapter<String> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);

        usersListView = (ListView) findViewById(R.id.usersListView);
        userSearchView = (SearchView) findViewById(R.id.searchView1);

        HashMap<String, Object> params = new HashMap<String, Object>();
        ParseCloud.callFunctionInBackground("getUsers", params, new FunctionCallback<List<HashMap>>() {
            public void done(List<HashMap> results, ParseException e) {
                if (e == null) {
                    // userNames is sized to the results, so i runs from 0 to size minus one.
                    int i = 0;

                    userNames = new String[results.size()];

                    for(HashMap result: results){
                        userNames[i] = result.get("username").toString();
                        i++;
                    }

                } else {
                    // the cloud function failed.
                    Log.i("ErrorTag: ", e.getMessage());
                }

                // Set outside both branches, so search works even when getUsers failed.
                userSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting only logs the text. Returning false leaves the SearchView's
                        // default handling in place.
                        Log.i("ErrorTag: ", query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(final String queryText) {
                        // A new adapter and query are made on each text change. For example,
                        // typing "ab" lists users whose username starts with "ab", sorted A to Z.
                        ParseQueryAdapter<ParseObject> userAdapter;

                        userAdapter = new ParseQueryAdapter<ParseObject>(getApplicationContext(), new ParseQueryAdapter.QueryFactory<ParseObject>() {
                            @Override
                            public ParseQuery<ParseObject> create() {
                                ParseQuery query = ParseUser.getQuery();
                                query.whereStartsWith("username", queryText);
                                query.orderByAscending("username");
                                return query;
                            }
                        });

                        // Each row shows the "username" field of its result.
                        userAdapter.setTextKey("username");

                        usersListView.setAdapter(userAdapter);
                        return true;
                    }
                });
            }
        });


        usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast holds because rows come from a ParseQueryAdapter over
                // ParseUser.getQuery(). Before any search the list has no adapter and so no rows
                // to tap.
                ParseUser selectedRow = (ParseUser) usersListView.getItemAtPosition(position);

                Intent toFriendDetailIntent = new Intent(getApplicationContext(), FriendDetailActivity.class);
                toFriendDetailIntent.putExtra("FriendUserName", selectedRow.get("username").toString());
                startActivity(toFriendDetailIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friend_add, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent toGooglyHome = new Intent(this, MainHomeActivity.class);

        super.onOptionsItemSelected(item);

        // handled becomes true only for the home item; other items return false.
        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.googlyHome:
                startActivity(toGooglyHome);
                handled = true;
                break;

            default:
        }

        return handled;
    }

}
