/*
 * Lists the current user's friends and requests returned by the "getFriendsList" cloud function,
 * each row with a picture and a status icon, and opens FriendDetailActivity for a tapped name. The
 * callback fills three parallel collections indexed alike, then wraps each index in a
 * FriendsListDataProvider and adds it to a FriendsAdapter. The window takes no touches until that
 * callback has run, whether it succeeded or failed.
 */
package com.ralrevex.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsActivity extends AppCompatActivity {

    ListView friendsListView;
    FriendsAdapter adapter;
    /**
     * usernamesList, profilePics and friendStatusImgs share indices: entry i of each describes the
     * same row. The click handler relies on usernamesList matching adapter positions.
     */
    ArrayList<String> usernamesList = new ArrayList<String>();
    ArrayList<ParseFile> profilePics = new ArrayList<ParseFile>();
    ProgressBar mProgressBar;

    /**
     * Holds drawable ids. It is sized to the result count in the callback and stays null if the
     * call fails; the loop below then reads nothing from it because usernamesList is empty.
     */
    int[] friendStatusImgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        mProgressBar = (ProgressBar) findViewById(R.id.friendsProgressBar);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        friendsListView = (ListView)findViewById(R.id.friendsListView);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Sends no parameters. Each result map is read for the keys "username", "handShakeFlag"
        // and "profilePic".
        ParseCloud.callFunctionInBackground("getFriendsList", params, new FunctionCallback<List<HashMap>>() {
            public void done(List<HashMap> results, ParseException e) {
                if (e == null) {
                    int i=0;
                    friendStatusImgs = new int[results.size()];
                    for(HashMap result: results){

                        usernamesList.add(result.get("username").toString());
                        // Only an exact "Y" shows the already-friend icon; any other flag shows
                        // the confirm icon.
                        if(result.get("handShakeFlag").toString().matches("Y")){
                            friendStatusImgs[i] = R.drawable.alreadyfriend;
                        }
                        else{
                            friendStatusImgs[i] = R.drawable.confirm;
                        }

                        // Adds null when a result has no picture; FriendsAdapter then shows the
                        // default image for that row.
                        profilePics.add((ParseFile) result.get("profilePic"));

                        i++;
                    }
                } else {
                    // the cloud function failed.
                    Log.i("ErrorTag: ", "Got Error", e);
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try later.", Toast.LENGTH_LONG).show();
                }

                // The adapter is set even after a failed call. usernamesList is then empty, so the
                // loop below adds nothing and the list shows empty, under the failure toast.
                adapter = new FriendsAdapter(getApplicationContext(), R.layout.friends_list_view_cell);
                friendsListView.setAdapter(adapter);

                for (int i = 0; i<usernamesList.size();i++) {
                    // Builds each row from entry i of the three collections, so they must all be
                    // the same length.
                    FriendsListDataProvider friendsDataProvider = new FriendsListDataProvider(profilePics.get(i), usernamesList.get(i).toString(), friendStatusImgs[i]);
                    adapter.add(friendsDataProvider);
                }

                // Touch and the progress bar are restored only here, after the list is filled or
                // the failure toast is shown.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                Intent toFriendDetailIntent = new Intent(getApplicationContext(), FriendDetailActivity.class);
                // position maps straight into usernamesList because rows were added to the adapter
                // in that same order.
                toFriendDetailIntent.putExtra("FriendUserName", usernamesList.get(position));
                startActivity(toFriendDetailIntent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handled starts true, and only the default branch clears it.
        boolean handled = true;

        Intent toGooglyHome = new Intent(this, MainHomeActivity.class);
        Intent toUserList = new Intent(this, UsersListActivity.class);

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.googlyHome:
                startActivity(toGooglyHome);
                break;
            case R.id.addFriend:
                // Opens UsersListActivity to search for someone to add.
                startActivity(toUserList);
                break;
            default:
                handled = false;
        }

        return handled;
    }
}
