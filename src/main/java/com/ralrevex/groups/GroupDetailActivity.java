/*
 * Shows one group's name, icon and member list, and lets the user change the icon, delete the
 * group or leave it. onCreate reads the group name, object id, admin id and an optional PNG byte
 * array from the launching intent, decides whether the current user is the leader, and asks the
 * getGroupMembers cloud function for the member list. The single action button does one of three
 * jobs in deleteGang: saving a newly picked icon, deleting the group through the deleteGroup cloud
 * function, or removing the user's GroupMembers row. Picking an icon runs saveImgClicked, getPhoto
 * and onActivityResult in that order, which sets bitmap and photoSelected for deleteGang to read.
 * Each network call blocks touches and shows the progress bar until its callback clears both.
 */
package com.ralrevex.groups;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevex.R;
import com.ralrevex.RoundImage;
import com.ralrevex.base.MainHomeActivity;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupDetailActivity extends AppCompatActivity
{
    ImageView dispGroupIcon;
    TextView dispGroupName;
    ListView dispMembersListView;
    Button deleteButton;
    /**
     * Display strings for the member list, filled by the getGroupMembers callback; the leader's
     * entry carries an extra line, and these same strings are passed on to GroupsAddRemove as
     * GroupMembers.
     */
    ArrayList<String> groupMembersUsernames;
    ArrayList<String> groupMembersObjectIds;
    ProgressBar mProgressBar;
    /**
     * Full-size image picked from the gallery, set in onActivityResult; deleteGang reads it only
     * when photoSelected is true.
     */
    Bitmap bitmap;
    /**
     * Starts false in onCreate and turns true once a picked image decodes; while true, the action
     * button saves the icon instead of deleting or leaving.
     */
    Boolean photoSelected;
    ParseFile inGroupImage;
    String inGroupName;
    String inGroupObjectId;
    String inGroupAdminObjectId;
    /**
     * Set in onCreate by comparing the admin id with the current user's object id; it decides both
     * the button label and whether the leader menu is inflated.
     */
    Boolean isGroupLeader;




    /**
     * Handler for the action button. Branches are checked in order, so a picked photo wins over
     * leadership: a leader who has picked an icon saves it rather than deleting the group. Each
     * branch starts GroupsActivity on success and stays on this screen on failure.
     */
    public void deleteGang(View view)
    {
        // Built here because inside the anonymous callbacks below, this refers to the callback
        // object, not the activity.
        final Intent toGroupIntent = new Intent(this, GroupsActivity.class);

        mProgressBar.setVisibility(View.VISIBLE);
        // Touches stay blocked until the chosen branch's callback runs; each callback path below
        // clears the flag and hides the bar, otherwise the screen would stay frozen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        if (photoSelected)
        {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 is ignored and the whole bitmap is encoded at
            // its full size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            // The file is attached to the Group row below under groupIcon and stored when that row
            // is saved.
            final ParseFile file = new ParseFile(byteArray,"image.png");


            //Save the new icon on the group's ParseObject
            ParseQuery<ParseObject> saveQuery = new ParseQuery<>("Group");
            // Fetches the Group row by the id from the intent; the fetch and the save then run one
            // after the other in nested callbacks.
            saveQuery.getInBackground(inGroupObjectId, new GetCallback<ParseObject>()
            {
                public void done(ParseObject object, ParseException e)
                {
                    if (e == null)
                    {
                        //Success
                        object.put("groupIcon",file);
                        object.saveInBackground(new SaveCallback()
                        {
                            public void done(ParseException e)
                            {
                                if (e == null)
                                {
                                    //Success
                                    startActivity(toGroupIntent);
                                    Toast.makeText(GroupDetailActivity.this, "Gang icon updated!", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    //Fail
                                    Toast.makeText(GroupDetailActivity.this, "Something went wrong, please try later." + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                // Reached on both success and failure of the save, so the screen
                                // is always released once the save answers.
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                mProgressBar.setVisibility(View.GONE);

                            }
                        });

                    }
                    else
                    {
                        // The fetch failed, so no save is attempted; the controls are released
                        // here because the inner save callback never runs.
                        Toast.makeText(GroupDetailActivity.this, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });

        }

        else if (isGroupLeader)
        {
            // Only the group id is sent; the removal is left to the deleteGroup cloud function,
            // and its String result is not read.
            HashMap<String,Object> params = new HashMap<>();
            params.put("groupId", inGroupObjectId);
            ParseCloud.callFunctionInBackground("deleteGroup", params, new FunctionCallback<String>()
            {
                public void done(String results, ParseException e)
                {
                    if (e==null)
                    {
                        //Success
                        Toast.makeText(GroupDetailActivity.this, "Gang Deleted Successfully", Toast.LENGTH_SHORT).show();
                        startActivity(toGroupIntent);
                    }
                    else
                    {
                        //Fail
                        Toast.makeText(GroupDetailActivity.this, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                    }

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mProgressBar.setVisibility(View.GONE);

                }
            });


        }
        else
        {
            // A non-leader leaves by deleting the membership row that matches both their own user
            // id and this group id; getFirstInBackground takes the first match and reports an
            // error when no row matches.
            ParseQuery<ParseObject> leaveQuery = ParseQuery.getQuery("GroupMembers");
            leaveQuery.whereEqualTo("memberUserObjectId", ParseUser.getCurrentUser().getObjectId());
            leaveQuery.whereEqualTo("groupObjectId", inGroupObjectId);
            leaveQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        //Success
                        try {
                            // delete() is the blocking call, run inside the callback; the success
                            // toast and the move to GroupsActivity happen only if it returns
                            // without throwing.
                            object.delete();
                            Toast.makeText(GroupDetailActivity.this, "Left Gang Successfully", Toast.LENGTH_SHORT).show();
                            startActivity(toGroupIntent);
                        }catch (ParseException e1)
                        {
                            e1.printStackTrace();
                            Toast.makeText(GroupDetailActivity.this, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                        }
                        object.saveInBackground();
                    } else {
                        //Fail
                        Toast.makeText(GroupDetailActivity.this, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }




    /**
     * Expects the extras GroupsActivity puts in: GroupName, GroupObjectId, GroupAdminId and, only
     * when that list had a loaded icon, byteArray.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        // The screen stays untouchable until the getGroupMembers call answers.
        mProgressBar = (ProgressBar)findViewById(R.id.groupDetailsProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        // Only the username list is created here; it is filled asynchronously and read later by
        // onOptionsItemSelected.
        groupMembersUsernames = new ArrayList<>();

        dispGroupName = (TextView)findViewById(R.id.gangNameTextView);
        dispGroupIcon = (ImageView)findViewById(R.id.gangImageView);
        dispMembersListView = (ListView)findViewById(R.id.gangMbrsListView);
        deleteButton = (Button)findViewById(R.id.deleteButton);
        photoSelected = false;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        inGroupName = extras.getString("GroupName");
        inGroupObjectId = extras.getString("GroupObjectId");
        inGroupAdminObjectId = extras.getString("GroupAdminId");

        dispGroupName.setText(inGroupName);

        // The icon arrives as PNG bytes rather than a Bitmap; when the extra is missing, the image
        // view keeps whatever the layout gives it.
        if (getIntent().hasExtra("byteArray"))
        {
            Bitmap b= BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byteArray"),0,getIntent().getByteArrayExtra("byteArray").length);
            RoundImage roundedImage = new RoundImage(b);
            dispGroupIcon.setImageDrawable(roundedImage);


        }


        // matches treats the admin id as a regular expression over the whole user id; for ids with
        // no regex metacharacters it behaves like equals.
        if(inGroupAdminObjectId.matches(ParseUser.getCurrentUser().getObjectId()))
        {
            deleteButton.setText("Delete Gang");
           // Must be assigned here in onCreate, because onCreateOptionsMenu unboxes this Boolean
           // afterwards and would throw on null.
           isGroupLeader = true;
        }
        else
        {
            deleteButton.setText("Leave Gang");
            isGroupLeader = false;
        }


        HashMap<String,Object> params = new HashMap<>();
        params.put("groupId",inGroupObjectId);
        // Each result map must hold objectId and username; a missing key would throw at toString
        // inside the loop.
        ParseCloud.callFunctionInBackground("getGroupMembers", params, new FunctionCallback<List<HashMap>>()
        {
            public void done(List<HashMap> results, ParseException e)
            {
                if (e==null)
                {
                    //Success
                    for (HashMap result : results)
                    {
                        String dispUsername;

                        // The leader's entry gets a second line. Example: admin id abc and a row
                        // with objectId abc and username sam shows as sam, a line break, then "  -
                        // Gang Leader"; any other member shows the bare username.
                        if (inGroupAdminObjectId.matches(result.get("objectId").toString()))
                        {
                            dispUsername = result.get("username").toString() + "\n  - Gang Leader";
                        }
                        else
                        {
                            dispUsername = result.get("username").toString();
                        }


                        // These strings, suffix included, are exactly what GroupsAddRemove later
                        // receives as the current members.
                        groupMembersUsernames.add(dispUsername);

                    }

                    // The adapter is built only after the loop, so the list is complete when it is
                    // first shown.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_view_cell, R.id.googlySimpleTextView, groupMembersUsernames);

                    dispMembersListView.setAdapter(arrayAdapter);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                else
                {
                    Toast.makeText(GroupDetailActivity.this, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Returns true in both cases so the menu is shown; a non-leader gets an empty menu with no
     * add/remove entry.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {


        if(isGroupLeader)
        {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_gang_details, menu);
        }

        return true;
    }

    /**
     * Both intents are built on every selection, but only the one for the tapped item is started;
     * the result of the super call is ignored, and true is returned only for the two handled ids.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {

        Intent toGooglyHome = new Intent(this, MainHomeActivity.class);
        Intent toGroupsAddRemove = new Intent(this, GroupsAddRemove.class);
        Bundle extras = new Bundle();
        extras.putString("GroupName",inGroupName);
        extras.putString("GroupObjectId",inGroupObjectId);
        // Passes the display names with any leader suffix; GroupsAddRemove pre-checks only friends
        // whose username equals one of these strings exactly.
        extras.putStringArrayList("GroupMembers",groupMembersUsernames);


        toGroupsAddRemove.putExtras(extras);




        //navigate to respective activites based on the menu item clicked
        boolean rtnStatus = false;

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.googlyHome:
                startActivity(toGooglyHome);
                rtnStatus = true;
                break;
            case R.id.addRemove:
                startActivity(toGroupsAddRemove);
                rtnStatus = true;
                break;

            default:
                break;
        }
        return rtnStatus;

    }

    /**
     * Request code 1 here must match the check in onActivityResult.
     */
    public void getPhoto() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent,1);

    }

    public void saveImgClicked(View view) {
        // Below API 23 the picker opens at once. From 23, when the permission is not yet granted,
        // this call only requests it; the picker opens on a tap made after the grant.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//runtime permission is needed from API level 23
        {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1);
            }
            else
            {
                getPhoto();
            }
        }
        else
        {
            getPhoto();
        }

    }

    /**
     * Only a successful pick with request code 1 and non-null data is handled; a cancelled pick
     * leaves bitmap, photoSelected and the button label unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK && data != null)
        {
            Uri selectedImage = data.getData();

            try
            {
                // Decodes the picked image at its stored size; on IOException the old icon, flag
                // and label all stay as they were.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                RoundImage roundedImage = new RoundImage(bitmap);
                dispGroupIcon.setImageDrawable(roundedImage);
                photoSelected = true;
                // Relabelled because deleteGang now takes its save branch first.
                deleteButton.setText("Save");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
    }
}
