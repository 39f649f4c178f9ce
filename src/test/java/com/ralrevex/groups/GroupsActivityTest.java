/*
 * Exercises the gang screens under Robolectric: the gang list, sign-out, gang creation, the member
 * editor, and the detail screen as seen by a leader and by a member. setUp creates yuvraj, zaheer
 * and sreesanth, then signs in dhoni. It links dhoni by accepted Friends rows to yuvraj (sent by
 * dhoni) and zaheer (sent by zaheer), but only by a pending row to sreesanth. A gang is a Group
 * row with a name, an admin id and an icon file, plus one GroupMembers row per member. gang()
 * seeds these and records gangId, which members() and memberIds() then query. Loads and saves that
 * finish later are awaited through Backend before asserting.
 */
package com.ralrevex.groups;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseUser;
import com.ralrevex.Backend;
import com.ralrevex.R;
import com.ralrevex.RoundImage;
import com.ralrevex.main.SignInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {

    /**
     * These hold the user object ids returned by Backend, and the id of the gang made by gang() or
     * read back after a save. members() filters on gangId, so gangId must be set first.
     */
    String me, yuvraj, zaheer, gangId;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        yuvraj = Backend.user("yuvraj");
        zaheer = Backend.user("zaheer");
        Backend.user("sreesanth");
        me = Backend.signIn("dhoni");
        Backend.create("Friends", "userId", "dhoni", "friendId", "yuvraj", "handShakeFlag", "Y");
        Backend.create("Friends", "userId", "zaheer", "friendId", "dhoni", "handShakeFlag", "Y");
        Backend.create("Friends", "userId", "dhoni", "friendId", "sreesanth", "handShakeFlag", "N");
    }

    /**
     * Creates a Tigers gang led by leader, with one GroupMembers row per listed member. The leader
     * is a member only if also passed among members, as in gang(me, me, yuvraj).
     */
    private void gang(String leader, String... members) throws Exception {
        gangId = Backend.create("Group", "groupName", "Tigers", "groupAdminUserObjectId", leader, "groupIcon", Backend.file("flex"));
        for (String member : members) {
            Backend.create("GroupMembers", "memberUserObjectId", member, "groupObjectId", gangId);
        }
    }

    private JSONArray members() throws Exception {
        return Backend.find("GroupMembers", new JSONObject().put("groupObjectId", gangId));
    }

    /**
     * Collects member ids into a set so that assertions ignore row order. Duplicate rows would
     * collapse here, so duplicate checks use members().length() instead.
     */
    private HashSet<String> memberIds() throws Exception {
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < members().length(); i++) {
            ids.add(members().getJSONObject(i).getString("memberUserObjectId"));
        }
        return ids;
    }

    @Test
    public void listsGangsWithIconsAndOpensOne() throws Exception {
        gang(me, me, yuvraj);
        final GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.gangsListView);
        // Waits for both the adapter and the first gang's decoded icon bitmap, because the tap
        // below is expected to pass non-empty icon bytes in the intent.
        Backend.await(() -> list.getAdapter() != null && activity.groupImageBitmaps.get(0) != null);
        assertEquals("Tigers", Backend.text(Backend.row(list, 0), R.id.userNameTextView));
        final ImageView icon = (ImageView) Backend.row(list, 0).findViewById(R.id.friendPPImageView);
        Backend.await(() -> icon.getDrawable() instanceof RoundImage);

        // The detail intent must carry the gang's name, object id, admin id and icon bytes;
        // detail() below builds the same extras by hand, without the icon.
        Backend.tap(list, 0);
        Intent detail = Backend.nextStarted();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Tigers", detail.getStringExtra("GroupName"));
        assertEquals(gangId, detail.getStringExtra("GroupObjectId"));
        assertEquals(me, detail.getStringExtra("GroupAdminId"));
        assertTrue(detail.getByteArrayExtra("byteArray").length > 0);

        shadowOf(activity).clickMenuItem(R.id.newGang);
        assertEquals(GroupNewActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
    }

    @Test
    public void signOutLogsOutAndOpensSignIn() {
        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        // Signing out must clear the Parse current user, not only switch screens.
        shadowOf(activity).clickMenuItem(R.id.signOut);
        assertNull(ParseUser.getCurrentUser());
        assertEquals(SignInActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
    }

    /**
     * Builds the member editor from the given intent and waits until its list has an adapter.
     */
    private GroupsAddRemove addRemove(Intent intent) throws Exception {
        final GroupsAddRemove activity = Robolectric.buildActivity(GroupsAddRemove.class, intent).setup().get();
        Backend.await(() -> ((ListView) activity.findViewById(R.id.addRemListview)).getAdapter() != null);
        return activity;
    }

    @Test
    public void newGangSavesTheCheckedFriendsWithTheCallerAsLeader() throws Exception {
        GroupNewActivity name = Robolectric.buildActivity(GroupNewActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.groupNameEditText)).setText("Eagles");
        // Next passes the name and an icon on even though no icon was picked. The first four bytes
        // 0x89 P N G are the PNG file signature, so the icon travels as PNG data.
        name.findViewById(R.id.nextButton).performClick();
        Intent next = Backend.nextStarted();
        assertEquals("Eagles", next.getStringExtra("GroupName"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(next.getByteArrayExtra("byteArray"), 4));

        GroupsAddRemove activity = addRemove(next);
        ListView list = (ListView) activity.findViewById(R.id.addRemListview);
        // Only accepted friends are offered, in this order. sreesanth's pending row keeps him out.
        assertEquals(Arrays.asList("yuvraj", "zaheer"), activity.usernames);
        // Each tap toggles a check mark. One tap on yuvraj checks him, and two taps on zaheer
        // check and then uncheck him, leaving true and false.
        Backend.tap(list, 0);
        Backend.tap(list, 1);
        Backend.tap(list, 1);
        assertEquals(Arrays.asList(true, false), Arrays.asList(list.isItemChecked(0), list.isItemChecked(1)));

        shadowOf(activity).clickMenuItem(R.id.done_save);
        assertEquals(GroupsActivity.class.getName(), Backend.awaitStarted());
        JSONObject gang = Backend.find("Group", new JSONObject().put("groupName", "Eagles")).getJSONObject(0);
        gangId = gang.getString("objectId");
        assertEquals(me, gang.getString("groupAdminUserObjectId"));
        // The creator becomes admin and a member even though the picker never listed him, so the
        // members are exactly dhoni and yuvraj.
        assertEquals(new HashSet<>(Arrays.asList(me, yuvraj)), memberIds());
        assertTrue(gang.has("groupIcon"));
    }

    /**
     * Opens a Tigers detail screen for gangId with the given admin id and waits for its member
     * list. gang() must have run first.
     */
    private GroupDetailActivity detail(String leader) throws Exception {
        Intent intent = new Intent().putExtra("GroupName", "Tigers").putExtra("GroupObjectId", gangId).putExtra("GroupAdminId", leader);
        final GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        Backend.await(() -> ((ListView) activity.findViewById(R.id.gangMbrsListView)).getAdapter() != null);
        return activity;
    }

    @Test
    public void leaderEditsMembersThenDeletesTheGang() throws Exception {
        gang(me, me, yuvraj);
        GroupDetailActivity activity = detail(me);
        // The leader's entry gets a Gang Leader suffix after a newline, and a leader's button
        // reads Delete Gang.
        assertEquals(new HashSet<>(Arrays.asList("dhoni\n  - Gang Leader", "yuvraj")), new HashSet<>(activity.groupMembersUsernames));
        Button button = (Button) activity.findViewById(R.id.deleteButton);
        assertEquals("Delete Gang", button.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.addRemove);
        GroupsAddRemove edit = addRemove(Backend.nextStarted());
        ListView list = (ListView) edit.findViewById(R.id.addRemListview);
        // The editor pre-checks current members: yuvraj at index 0 is checked and zaheer at index
        // 1 is not. Tapping both swaps them, so saving leaves dhoni and zaheer.
        assertEquals(Arrays.asList(true, false), Arrays.asList(list.isItemChecked(0), list.isItemChecked(1)));
        Backend.tap(list, 0);
        Backend.tap(list, 1);
        shadowOf(edit).clickMenuItem(R.id.done_save);
        assertEquals(GroupsActivity.class.getName(), Backend.awaitStarted());
        assertEquals(new HashSet<>(Arrays.asList(me, zaheer)), memberIds());
        // Saving again with nothing changed must keep exactly two rows, which the set comparison
        // above could not reveal.
        shadowOf(edit).clickMenuItem(R.id.done_save);
        assertEquals(GroupsActivity.class.getName(), Backend.awaitStarted());
        assertEquals(2, members().length());

        // The button of the detail screen built earlier deletes the Group row and all its
        // GroupMembers rows.
        button.performClick();
        assertEquals(GroupsActivity.class.getName(), Backend.awaitStarted());
        assertEquals(0, Backend.find("Group", new JSONObject()).length());
        assertEquals(0, members().length());
    }

    @Test
    public void memberLeavesAndHasNoMenu() throws Exception {
        gang(yuvraj, yuvraj, me);
        GroupDetailActivity activity = detail(yuvraj);
        // A fresh RoboMenu is filled directly to check that a non-leader gets no options items.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
        Button button = (Button) activity.findViewById(R.id.deleteButton);
        assertEquals("Leave Gang", button.getText().toString());

        // Leaving removes only dhoni's membership, so the leader's row remains.
        button.performClick();
        assertEquals(GroupsActivity.class.getName(), Backend.awaitStarted());
        assertEquals(new HashSet<>(Arrays.asList(yuvraj)), memberIds());
    }

    @Test
    public void failuresToLoadOrSaveAreReportedAndFreeTheScreen() throws Exception {
        gang(me, me);
        GroupDetailActivity activity = detail(me);
        // A selected photo is faked here, and the Group row is then deleted on the server so that
        // the button's action fails. The failure must be toasted and the progress bar hidden.
        activity.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        activity.photoSelected = true;
        Backend.call("DELETE", "classes/Group/" + gangId, null);
        activity.findViewById(R.id.deleteButton).performClick();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.groupDetailsProgressBar).getVisibility());

        // The toast shadow is reset so that the next await waits for a new toast, not the one left
        // by the failed save.
        ShadowToast.reset();
        // With nobody signed in, the member editor cannot load. It must say so and hide its
        // progress bar rather than keep spinning.
        ParseUser.logOut();
        GroupsAddRemove edit = Robolectric.buildActivity(GroupsAddRemove.class, new Intent().putExtra("GroupName", "Tigers")).setup().get();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong, please try later.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.groupsARProgressBar).getVisibility());
    }

    @Test
    public void pickedIconShowsRoundAndSaveStoresIt() throws Exception {
        gang(me, me);
        String oldIcon = Backend.find("Group", new JSONObject()).getJSONObject(0).getJSONObject("groupIcon").getString("name");
        GroupDetailActivity activity = detail(me);
        // Without the storage permission, the first tap only requests READ_EXTERNAL_STORAGE.
        activity.findViewById(R.id.gangImageView).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once the permission is granted, the same tap starts an ACTION_PICK for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.gangImageView).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Draining the started activities leaves the next started-activity check with only what
        // the save starts.
        while (Backend.nextStarted() != null) {
            // the permission request and the picker, started for their results
        }
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        // The picked content URI is backed by a bundled image file. Returning it with RESULT_OK
        // must show it as a RoundImage and relabel the button Save.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream("src/main/res/drawable/bat.png"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(((ImageView) activity.findViewById(R.id.gangImageView)).getDrawable() instanceof RoundImage);
        Button button = (Button) activity.findViewById(R.id.deleteButton);
        assertEquals("Save", button.getText().toString());

        // Saving stores a new file, so the gang's icon name must differ from the one recorded
        // before.
        button.performClick();
        assertEquals(GroupsActivity.class.getName(), Backend.awaitStarted());
        JSONObject gang = Backend.find("Group", new JSONObject()).getJSONObject(0);
        assertNotEquals(oldIcon, gang.getJSONObject("groupIcon").getString("name"));
    }
}
