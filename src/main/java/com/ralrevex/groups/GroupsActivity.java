/*
 * Lists the groups the current user belongs to and opens a group's detail screen on tap. onCreate
 * calls the getUserGroupsInfo cloud function and copies each result's name, object id, admin id
 * and icon file into parallel lists that share one index per group. Icon bytes are then downloaded
 * into groupImageBitmaps at that same index, so a tap can pass the icon on to GroupDetailActivity
 * as PNG bytes. The options menu leads to the home screen, to GroupNewActivity or to sign-out.
 */
package com.ralrevex.groups;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.ralrevex.friends.FriendsAdapter;
import com.ralrevex.friends.FriendsListDataProvider;
import com.ralrevex.main.SignInActivity;
import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupsActivity extends AppCompatActivity
{
    ListView gangsListView;
    /**
     * groupNames, groupObjectIds, groupAdminIds, groupImageFiles and groupImageBitmaps are
     * parallel: index i in each describes the same group and equals that group's row position in
     * the list.
     */
    ArrayList<String> groupNames;
    ArrayList<String> groupObjectIds;
    ArrayList<String> groupAdminIds;
    FriendsAdapter adapter;
    /**
     * Drawable id handed to every row as its detail image.
     */
    int detailInfoImg;
    ProgressBar mProgressBar;
    ParseFile pFile;
    ArrayList<ParseFile> groupImageFiles;
    /**
     * Holds null for a group until its icon download succeeds; a null entry means a tap sends no
     * icon.
     */
    ArrayList<Bitmap> groupImageBitmaps;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        mProgressBar = (ProgressBar)findViewById(R.id.groupsProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        // Touches stay blocked until the first icon download answers, or at once when the call
        // fails or returns no groups.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        groupNames = new ArrayList<>();
        groupObjectIds = new ArrayList<>();
        groupImageFiles = new ArrayList<>();
        groupImageBitmaps = new ArrayList<>();
        groupAdminIds = new ArrayList<>();

        gangsListView = (ListView)findViewById(R.id.gangsListView);
        detailInfoImg = R.drawable.white;

        HashMap<String,Object> params = new HashMap<>();

        // The parameter map is empty, so the function is called with no group or user argument.
        ParseCloud.callFunctionInBackground("getUserGroupsInfo", params, new FunctionCallback<List<HashMap>>()
        {
            public void done(final List<HashMap> results, ParseException e)
            {
                if (e == null)
                {
                    //Success

                    if(results.size() > 0)
                    {
                        for (HashMap result : results)
                        {

                            groupNames.add(result.get("groupName").toString());
                            groupObjectIds.add(result.get("objectId").toString());
                            groupAdminIds.add(result.get("groupAdminUserObjectId").toString());

                            // The same icon file is kept for the list rows and used just below for
                            // the download.
                            groupImageFiles.add((ParseFile)result.get("groupIcon"));

                            ParseFile file = (ParseFile)result.get("groupIcon");

                            //placeholder keeps the bitmaps in the same order as the groups while they load
                            final int imageIndex = groupImageBitmaps.size();
                            groupImageBitmaps.add(null);

                            // Downloads can finish in any order; the captured imageIndex, not
                            // arrival order, decides the slot. Example: with three groups, slots
                            // 0, 1 and 2 are reserved before any callback runs, so a bitmap for
                            // the third group arriving first still lands in slot 2.
                            file.getDataInBackground(new GetDataCallback() {
                                public void done(byte[] data, ParseException e) {
                                    if (e == null && data != null) {
                                        //Success
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        groupImageBitmaps.set(imageIndex, bitmap);

                                    } else {
                                        //Failed
                                        Log.i("Image Error", String.valueOf(e));
                                    }

                                    // Each download callback clears these, so the first one to
                                    // finish, success or failure, unblocks the screen while others
                                    // may still be loading.
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    mProgressBar.setVisibility(View.GONE);
                                }


                            });


                        }

                    }
                    else
                    {

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        mProgressBar.setVisibility(View.GONE);
                    }


                }
                else
                {
                    //Fail


                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mProgressBar.setVisibility(View.GONE);
                }


                // Runs on every path, success or failure, so the list always gets an adapter,
                // possibly empty.
                adapter = new FriendsAdapter(getApplicationContext(), R.layout.friends_list_view_cell);
                gangsListView.setAdapter(adapter);

                // results is null-checked because the error path reaches this code too; rows are
                // added in result order, so row i matches index i of the parallel lists.
                if(results != null && results.size()>0)
                {
                    for(int i=0; i<results.size(); i++)
                    {
                        FriendsListDataProvider dataProvider = new FriendsListDataProvider(groupImageFiles.get(i), groupNames.get(i), detailInfoImg);
                        adapter.add(dataProvider);

                    }
                }

            }
        });





        gangsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped position indexes straight into the parallel lists, which hold one
                // entry per row.
                Intent toGroupDetailIntent = new Intent(getApplicationContext(), GroupDetailActivity.class);

                Bundle extras = new Bundle();

                extras.putString("GroupName",groupNames.get(position));
                extras.putString("GroupObjectId", groupObjectIds.get(position));
                extras.putString("GroupAdminId", groupAdminIds.get(position));


                Bitmap bitmap = groupImageBitmaps.get(position);
                if (bitmap != null)
                {
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    // The quality of 25 has no effect for lossless PNG; GroupDetailActivity
                    // decodes these bytes back into a bitmap.
                    bitmap.compress(Bitmap.CompressFormat.PNG,25,bs);
                    extras.putByteArray("byteArray", bs.toByteArray());
                }

                toGroupDetailIntent.putExtras(extras);

                startActivity(toGroupDetailIntent);

            }
        });


    }


    public boolean onCreateOptionsMenu(Menu menu)
    {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_gang,menu);

        return true;

    }


    /**
     * Returns true only for the three handled ids; the result of the super call is ignored.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent toSignInIntent = new Intent(this, SignInActivity.class);
        Intent toGooglyHome = new Intent(this, MainHomeActivity.class);
        Intent toGroupNewIntent = new Intent(this, GroupNewActivity.class);


        //navigate to respective activites based on the menu item clicked
        boolean rtnStatus = false;

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.googlyHome:
                startActivity(toGooglyHome);
                rtnStatus = true;
                break;
            case R.id.newGang:
                startActivity(toGroupNewIntent);
                rtnStatus = true;
                break;
            case R.id.signOut:
                // Logs out before starting the sign-in screen, so that screen starts with no
                // current user.
                ParseUser.logOut();
                startActivity(toSignInIntent);
                rtnStatus = true;
                break;
            default:
                break;
        }
        return rtnStatus;

    }
}
