/*
 * Lets the user choose which accepted friends belong to a group and sends the choice to the
 * saveGroupSelection cloud function. onCreate reads the group name and, when present, the group
 * object id, current member names and icon bytes, then loads friends through getFriendsList.
 * friendsDictionary maps each accepted friend's object id to a checked flag, starts true for
 * friends whose username equals a passed member name, and is flipped by each row tap. submitGroup
 * builds the member id list from that map plus the current user and posts it with the name, id and
 * icon.
 */
package com.ralrevex.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupsAddRemove extends AppCompatActivity
{
    String inGroupName;
    String inGroupObjectId;
    /**
     * usernames and userObjectIds are parallel, one entry per accepted friend in result order, and
     * their index equals the row position in the list.
     */
    ArrayList<String> usernames;
    ArrayList<String> filteredFriends;
    ArrayList<String> userObjectIds;
    /**
     * Rebuilt from scratch on each submitGroup call.
     */
    ArrayList<String> selectedGroupMembers;
    ArrayList<String> inGroupMembers;
    /**
     * Object id to checked flag; this map, not the ListView's own checked state, is what
     * submitGroup reads.
     */
    HashMap<String,Boolean> friendsDictionary;
    /**
     * Icon bytes passed straight to the cloud call; null when the launching intent has no
     * byteArray extra.
     */
    byte[] byteArray;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_add_remove);

        mProgressBar = (ProgressBar)findViewById(R.id.groupsARProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        final ListView addRemoveLv = (ListView)findViewById(R.id.addRemListview);
        addRemoveLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        filteredFriends = new ArrayList<>();
        usernames = new ArrayList<>();
        userObjectIds = new ArrayList<>();
        selectedGroupMembers = new ArrayList<>();
        friendsDictionary = new HashMap<>();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        inGroupName = extras.getString("GroupName");

        // A missing GroupObjectId becomes an empty string rather than null, and that empty id is
        // what saveGroupSelection receives.
        if (getIntent().hasExtra("GroupObjectId"))
        {
            inGroupObjectId = extras.getString("GroupObjectId");
        }
        else
        {
            inGroupObjectId="";
        }
        // Without GroupMembers no friend starts checked.
        if (getIntent().hasExtra("GroupMembers"))
        {
            inGroupMembers = extras.getStringArrayList("GroupMembers");
        }
        else
        {
            inGroupMembers = new ArrayList<>();
        }

        Log.i("Current Group members",inGroupMembers.toString());

        if (getIntent().hasExtra("byteArray"))
        {

             byteArray = getIntent().getByteArrayExtra("byteArray");

        }
        else
        {
            byteArray =null;
        }



        HashMap<String,Object> params = new HashMap<>();

        // Called with no parameters; each result must hold handShakeFlag, objectId and username.
        ParseCloud.callFunctionInBackground("getFriendsList", params, new FunctionCallback<List<HashMap>>()
        {
            public void done(List<HashMap> results, ParseException e)
            {
                if (e==null)
                {
                    //Success
                    for (HashMap result : results)
                    {
                        // matches needs the whole flag to be Y: a flag of Y is listed, while N or
                        // YES is skipped.
                        if (result.get("handShakeFlag").toString().matches("Y"))
                        {
                            userObjectIds.add(result.get("objectId").toString());
                            usernames.add(result.get("username").toString());


                            //initially make all friends false, below it is made true for the current group members
                            friendsDictionary.put(result.get("objectId").toString(), false);

                            if (inGroupMembers!=null)
                            {
                                for (String mbr: inGroupMembers)
                                {
                                    // Plain equality, so a name with regex metacharacters still
                                    // matches only itself.
                                    if (result.get("username").toString().equals(mbr))
                                    {
                                        friendsDictionary.put(result.get("objectId").toString(), true);
                                    }
                                }

                            }


                        }

                    }

                    // Rows follow usernames, which was filled in the same order as userObjectIds.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.checbox_list_view_cell, R.id.googlyCheckBoxTextView, usernames);
                    addRemoveLv.setAdapter(adapter);

                    //loop through friends to check value of dictionary, based on which check/uncheck items
                    for (int i=0; i < userObjectIds.size(); i++)
                    {
                        // The Boolean from the map is unboxed; every id in userObjectIds has an
                        // entry because both are filled in the same step.
                        addRemoveLv.setItemChecked(i,friendsDictionary.get(userObjectIds.get(i)));
                    }

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mProgressBar.setVisibility(View.GONE);


                    // The listener is set only when the friend list loads; on failure rows never
                    // toggle.
                    addRemoveLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // The map, not the row's current checked state, decides the toggle, so
                            // the two stay in step only while every change goes through this
                            // listener.
                            String selectedItem = userObjectIds.get(position).toString();

                            //if dictionary value is true (item is checked), then uncheck it, and update dictionary value to false
                            if (friendsDictionary.get(selectedItem))
                            {
                                addRemoveLv.setItemChecked(position,false);
                                friendsDictionary.put(selectedItem,false);
                            }
                            else
                            //if dictionary value is false, then, check it and set dictionary value to true
                            {
                                addRemoveLv.setItemChecked(position,true);
                                friendsDictionary.put(selectedItem,true);
                            }

                        }
                    });

                }
                else
                {
                    Toast.makeText(GroupsAddRemove.this, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

        }

        /**
         * Offers the home item and the save item handled in onOptionsItemSelected.
         */
        public boolean onCreateOptionsMenu(Menu menu)
        {

            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_save_gang,menu);

            return true;

        }

        /**
         * Returns true only for the two handled ids; done_save starts the asynchronous submitGroup
         * and the super call's result is ignored.
         */
        public boolean onOptionsItemSelected(MenuItem item) {

            Intent toGooglyHome = new Intent(this, MainHomeActivity.class);

            //navigate to respective activites based on the menu item clicked
            boolean rtnStatus = false;

            super.onOptionsItemSelected(item);

            switch (item.getItemId()) {

                case R.id.googlyHome:
                    startActivity(toGooglyHome);
                    rtnStatus = true;
                    break;
                case R.id.done_save:
                    submitGroup();
                    rtnStatus = true;
                    break;
                default:
                    break;
            }
            return rtnStatus;

        }

    /**
     * Blocks touches until saveGroupSelection answers, so taps cannot reach the screen while the
     * save runs.
     */
    public void submitGroup()
    {
        mProgressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        final Intent toGroupsActivity = new Intent(this, GroupsActivity.class);

        // The current user is always included, whether checked or not. The other ids follow in
        // HashMap order, which is not fixed. A repeated save starts from an empty list.
        selectedGroupMembers.clear();
        selectedGroupMembers.add(ParseUser.getCurrentUser().getObjectId());
       for(String k:friendsDictionary.keySet())
       {
           // Each key maps to true or false, so the unboxing here cannot meet null.
           if(friendsDictionary.get(k))
           {
               selectedGroupMembers.add(k);
           }
       }

        HashMap<String,Object> params = new HashMap<>();

        // groupImage may be null and groupObjectId may be empty, depending on the launching
        // intent.
        params.put("groupImage",byteArray);
        params.put("groupName", inGroupName);
        params.put("groupMembers",selectedGroupMembers);
        params.put("groupObjectId", inGroupObjectId);

        // On success the app starts GroupsActivity, whose onCreate loads the group list again; on
        // failure the user stays here with the selections intact.
        ParseCloud.callFunctionInBackground("saveGroupSelection", params, new FunctionCallback<String>()
        {
            public void done(String results, ParseException e)
            {
                if (e==null)
                {
                    //Success
                    startActivity(toGroupsActivity);
                    Toast.makeText(GroupsAddRemove.this, "Group Created Successfully", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    //Fail
                    Toast.makeText(GroupsAddRemove.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                }

                // Released on both outcomes, after the navigation or the error toast.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });



    }
    }
