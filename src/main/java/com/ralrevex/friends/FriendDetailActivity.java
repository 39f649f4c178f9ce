/*
 * Shows one user's name and picture and lets the current user add, confirm or remove them as a
 * friend, using rows of the Parse "Friends" class where userId is the sender, friendId the
 * receiver, and handShakeFlag "Y" means accepted while other values mean pending. onCreate reads
 * the username from the "FriendUserName" extra, loads that user, then chains two lookups, one per
 * direction, that set the status flags and the button label. addAction reads those flags to choose
 * which change to make. The flags are written only in background callbacks, so addAction acts on
 * whatever they hold at the moment it runs.
 */
package com.ralrevex.friends;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevex.R;
import com.ralrevex.RoundImage;
import com.ralrevex.base.MainHomeActivity;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendDetailActivity extends AppCompatActivity {

    /**
     * Username of the user shown. It is read from the "FriendUserName" extra in onCreate and used
     * as the other side of every Friends query and write.
     */
    String userViaIntent;
    /**
     * Suffix 1 is the row the current user sent (current user is userId). Suffix 2 is the row
     * received from this user (current user is friendId). The flags start false and are set in
     * the lookup callbacks in onCreate.
     */
    Boolean isFriend1 = false, isFriendRequest1 = false, isAdd1 = false, isFriend2 = false, isFriendRequest2 = false, isAdd2 = false;
    ProgressBar mProgressBar;
    /**
     * handShakeFlag values read from the sent row (1) and the received row (2). Both are reset to
     * "" before each pair of lookups.
     */
    String lHandShakeFlag1, lHandShakeFlag2;

    /**
     * Picks one action from the flags in a fixed order. An accepted row in either direction is
     * deleted, a pending sent request only gets a toast, a pending received request is set to "Y",
     * and with no row a new pending request is created. For example, if isFriend1 and
     * isFriendRequest2 were both set, only the sent row would be deleted, because the first
     * matching branch wins.
     */
    public void addAction(View view){
        // Built once here so every callback below can open the friends screen with it.
        final Intent toFriendsActivity = new Intent(this, FriendsActivity.class);
        if(isFriend1) {
            ParseQuery<ParseObject> deleteFriendQuery = ParseQuery.getQuery("Friends");
            // Matches the rows the current user sent to this user. Every match is deleted, not
            // just the first.
            deleteFriendQuery.whereEqualTo("userId", ParseUser.getCurrentUser().getUsername());
            deleteFriendQuery.whereEqualTo("friendId", userViaIntent);
            deleteFriendQuery.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> temp, ParseException e) {
                    if (e == null) {
                        // The friends screen opens once the rows are gone, so it no longer lists
                        // this user.
                        ParseObject.deleteAllInBackground(temp, new DeleteCallback() {
                            public void done(ParseException e) {
                                // The delete's exception is not checked, so the screen opens
                                // either way.
                                startActivity(toFriendsActivity);
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong, please try later.", Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
        else if(isFriend2){
            ParseQuery<ParseObject> deleteFriendQuery = ParseQuery.getQuery("Friends");
            // Same as the branch above, but for the row this user sent to the current user, so
            // userId and friendId swap roles.
            deleteFriendQuery.whereEqualTo("friendId", ParseUser.getCurrentUser().getUsername());
            deleteFriendQuery.whereEqualTo("userId", userViaIntent);
            deleteFriendQuery.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> temp, ParseException e) {
                    if (e == null) {
                        ParseObject.deleteAllInBackground(temp, new DeleteCallback() {
                            public void done(ParseException e) {
                                startActivity(toFriendsActivity);
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong, please try later.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        else if(isFriendRequest1){
            // Nothing is written here; the request stays pending until the other user confirms it
            // from their side.
            Toast.makeText(getApplicationContext(), "Please wait for your friend to accept your invite!", Toast.LENGTH_LONG).show();

        }
        else if(isFriendRequest2){
            ParseQuery<ParseObject> updateFriend = ParseQuery.getQuery("Friends");
            // Finds the pending request this user sent to the current user. Only the first match
            // is updated.
            updateFriend.whereEqualTo("friendId", ParseUser.getCurrentUser().getUsername() );
            updateFriend.whereEqualTo("userId",userViaIntent);
            updateFriend.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(e == null && object!= null){
                        // Marking the existing row "Y" makes it a friendship without adding a
                        // second row in the other direction.
                        object.put("handShakeFlag","Y");
                        object.saveInBackground();
                        // The save runs in the background with no callback, so FriendsActivity may
                        // start before the change reaches the server.
                        startActivity(toFriendsActivity);
                    }

                }
            });

        }
        else if(isAdd1 || isAdd2){
            // New row with the current user as sender and flag "N". The receiver's own lookup sees
            // it as a pending received request.
            ParseObject addFriend = new ParseObject("Friends");
            addFriend.put("userId",ParseUser.getCurrentUser().getUsername());
            addFriend.put("friendId", userViaIntent);
            addFriend.put("handShakeFlag","N");
            // The push target list holds only the user shown.
            final ArrayList<String> usernames = new ArrayList<String>();
            usernames.add(userViaIntent);
            addFriend.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null){
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("usernames", usernames);
                        params.put("message", "You got a new friend request");

                        // Asks the "sendPush" cloud function to notify the new friend. Its result
                        // is only logged on failure, and it does not hold up opening
                        // FriendsActivity.
                        ParseCloud.callFunctionInBackground("sendPush", params, new FunctionCallback<String>() {
                            public void done(String results, ParseException e) {
                                if (e != null) {
                                    // the cloud function failed.
                                    Log.i("ErrorTag: ", e.getMessage());
                                }
                            }
                        });
                        // Reached only after the save succeeded; a failed save leaves the user on
                        // this screen with no message.
                        startActivity(toFriendsActivity);
                    }

                }
            });
        }
        else {
            // Reached when no flag is set, for example when the status lookups have not returned
            // yet or the user lookup failed.
            Toast.makeText(getApplicationContext(), "Something went wrong, please try later.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);

        final TextView unameTextView = (TextView) findViewById(R.id.fdUnameTextView);
        final ImageView ppImageView = (ImageView) findViewById(R.id.fdPPImageView);
        final Button addActionButton = (Button) findViewById(R.id.addActionButton);
        mProgressBar = (ProgressBar) findViewById(R.id.friendDetProgressBar);
        // Blocks touches on the whole window until the user lookup below returns.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        userViaIntent = getIntent().getStringExtra("FriendUserName");
        setTitle(userViaIntent + " - Details");
        unameTextView.setText(userViaIntent);
        // Looks up the user by exact username. If the lookup fails, the error goes to the toast
        // branch below.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", userViaIntent);
        query.getFirstInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser object, ParseException e) {
                if (e == null) {
                    // A user with no stored picture keeps whatever image the layout gives the
                    // view.
                    if (object.get("profilePic") != null) {

                        ParseFile pf = (ParseFile) object.get("profilePic");

                        pf.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, ParseException e) {
                                if (e == null && data != null) {
                                    // The downloaded bytes are decoded into a Bitmap and wrapped
                                    // in RoundImage for display.
                                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    RoundImage roundedImage = new RoundImage(bm);
                                    ppImageView.setImageDrawable(roundedImage);
                                } else {
                                    Log.i("Image Error", String.valueOf(e));
                                }
                            }
                        });
                    }

                    // All flags are cleared before the lookups start, so the label depends only on
                    // this pass.
                    isFriend1 = false;
                    isFriendRequest1 = false;
                    isAdd1 = false;
                    lHandShakeFlag1 = "";
                    isFriend2 = false;
                    isFriendRequest2 = false;
                    isAdd2 = false;
                    lHandShakeFlag2 = "";

                    // First lookup: the row the current user sent. The second lookup starts only
                    // inside this callback, so both results are known when the label is chosen.
                    final ParseQuery<ParseObject> getFriendsQuery1 = ParseQuery.getQuery("Friends");
                    getFriendsQuery1.whereEqualTo("userId", ParseUser.getCurrentUser().getUsername());
                    getFriendsQuery1.whereEqualTo("friendId", userViaIntent);
                    getFriendsQuery1.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if(e == null || object!=null) {
                                lHandShakeFlag1 = object.getString("handShakeFlag");

                                // matches("Y") is a whole-string regex match, so only exactly "Y"
                                // counts as accepted. "N" or any other value counts as a pending
                                // sent request.
                                if (lHandShakeFlag1.matches("Y"))
                                    isFriend1 = true;
                                else
                                    isFriendRequest1 = true;
                            }
                            else{
                                isAdd1 = true;
                            }

                            final ParseQuery<ParseObject> getFriendsQuery2 = ParseQuery.getQuery("Friends");
                            getFriendsQuery2.whereEqualTo("friendId", ParseUser.getCurrentUser().getUsername());
                            getFriendsQuery2.whereEqualTo("userId", userViaIntent);
                            getFriendsQuery2.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    if(e == null || object != null) {
                                        // A received row overrides the "Add" state that the first
                                        // lookup may have set.
                                        isAdd1 = false;
                                        lHandShakeFlag2 = object.getString("handShakeFlag");

                                        if (lHandShakeFlag2.matches("Y")) {
                                            isFriend2 = true;
                                        } else {
                                            isFriendRequest2 = true;
                                        }
                                    }
                                    else{
                                        // Reached when the received row is missing. isAdd2 is set
                                        // only if the sent row was missing too, so both isAdd
                                        // flags end up set when neither row exists.
                                        if(!isFriend1 && !isFriendRequest1) {
                                            isAdd2 = true;
                                        }
                                    }

                                    // The label follows the same priority as addAction: Remove,
                                    // Waiting, Confirm, Add. For example, a sent row with "N" and
                                    // no received row sets isFriendRequest1, which gives
                                    // "Waiting".
                                    if(isFriend1 || isFriend2){
                                        addActionButton.setText("Remove");
                                    }
                                    else if(isFriendRequest1){
                                        addActionButton.setText("Waiting");
                                    }
                                    else if(isFriendRequest2){
                                        addActionButton.setText("Confirm");
                                    }else if(isAdd1 || isAdd2){
                                        addActionButton.setText("Add");
                                    }


                                }
                            });
                        }
                    });

                } else {
                    Toast.makeText(getApplicationContext(), "Fetch Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs when the user lookup returns, failed or not. The two Friends lookups
                // started above can finish later and set the button label on their own.
                mProgressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friend_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent toGooglyHome = new Intent(this, MainHomeActivity.class);

        // The superclass result is ignored; this method returns true only for the home item.
        super.onOptionsItemSelected(item);

        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.googlyHome:
                // Opens MainHomeActivity.
                startActivity(toGooglyHome);
                handled = true;
                break;

            default:
        }

        return handled;
    }
}
