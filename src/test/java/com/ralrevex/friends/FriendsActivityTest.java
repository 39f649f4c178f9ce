/*
 * Exercises the friends screens under Robolectric against a freshly reset Backend. setUp creates
 * ganguly with a profile picture, laxman and kumble, then signs in as dhoni, so the tests run as
 * dhoni. A friendship is a Friends row with userId, friendId and a handShakeFlag: Y behaves as
 * accepted and N as pending. Each test seeds the rows it needs before building an activity. The
 * tests cover the friends list, the username search and FriendDetailActivity, whose one button
 * label (Add, Waiting, Confirm or Remove) follows from the row found between the two users and
 * decides what a click does.
 */
package com.ralrevex.friends;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseUser;
import com.ralrevex.Backend;
import com.ralrevex.R;
import com.ralrevex.RoundImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        String ganguly = Backend.user("ganguly");
        Backend.update("_User", ganguly, "profilePic", Backend.file("ball"));
        Backend.user("laxman");
        Backend.user("kumble");
        Backend.signIn("dhoni");
    }

    /**
     * Reads which drawable resource an ImageView was given, through the Robolectric shadow of its
     * drawable, so that the status icons and the default picture can be told apart.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsFriendsAndRequestsBothWays() throws Exception {
        // Only the first two rows involve dhoni: an accepted friendship he sent to ganguly and a
        // pending request laxman sent him. The laxman to kumble friendship must be left out, which
        // gives the count of 2 below.
        Backend.create("Friends", "userId", "dhoni", "friendId", "ganguly", "handShakeFlag", "Y");
        Backend.create("Friends", "userId", "laxman", "friendId", "dhoni", "handShakeFlag", "N");
        Backend.create("Friends", "userId", "laxman", "friendId", "kumble", "handShakeFlag", "Y");
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.friendsListView);
        Backend.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // Row order is not fixed, so ganguly's position is looked up. With exactly two rows the
        // other one sits at 1 - ganguly, so index 0 gives 1 and index 1 gives 0.
        int ganguly = activity.usernamesList.indexOf("ganguly");
        final View friend = Backend.row(list, ganguly);
        assertEquals(R.drawable.alreadyfriend, resourceOf((ImageView) friend.findViewById(R.id.friendStatusImageView)));
        // ganguly has a profile picture from setUp, so his row is awaited until it shows a
        // RoundImage. laxman has none and keeps default_pp.
        Backend.await(() -> ((ImageView) friend.findViewById(R.id.friendPPImageView)).getDrawable() instanceof RoundImage);
        View request = Backend.row(list, 1 - ganguly);
        assertEquals("laxman", Backend.text(request, R.id.userNameTextView));
        // An incoming pending request shows the confirm icon rather than the friend icon.
        assertEquals(R.drawable.confirm, resourceOf((ImageView) request.findViewById(R.id.friendStatusImageView)));
        assertEquals(R.drawable.default_pp, resourceOf((ImageView) request.findViewById(R.id.friendPPImageView)));

        // Tapping a row opens the detail screen for that username, and the addFriend menu item
        // opens the user search.
        Backend.tap(list, ganguly);
        Intent detail = Backend.nextStarted();
        assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ganguly", detail.getStringExtra("FriendUserName"));
        shadowOf(activity).clickMenuItem(R.id.addFriend);
        assertEquals(UsersListActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchListsUsersByPrefixAndOpensOne() throws Exception {
        final UsersListActivity activity = Robolectric.buildActivity(UsersListActivity.class).setup().get();
        // Waits until userNames is set before typing, so the filter runs over the fetched users.
        Backend.await(() -> activity.userNames != null);
        ((SearchView) activity.findViewById(R.id.searchView1)).setQuery("k", false);
        final ListView list = (ListView) activity.findViewById(R.id.usersListView);
        // Of ganguly, laxman and kumble only kumble starts with k, so the filtered adapter must
        // shrink to exactly one ParseUser.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("kumble", ((ParseUser) list.getAdapter().getItem(0)).getUsername());

        Backend.tap(list, 0);
        assertEquals("kumble", Backend.nextStarted().getStringExtra("FriendUserName"));
    }

    /**
     * Opens the detail screen for a username and returns its action button once the label is no
     * longer Loading, meaning the lookup of the relationship has finished.
     */
    private Button detailButton(String friend) throws Exception {
        Intent intent = new Intent().putExtra("FriendUserName", friend);
        final Button button = (Button) Robolectric.buildActivity(FriendDetailActivity.class, intent).setup().get()
                .findViewById(R.id.addActionButton);
        Backend.await(() -> !button.getText().toString().equals("Loading"));
        return button;
    }

    /**
     * Matches Friends rows in one direction only, with userId as sender and friendId as receiver.
     * The reverse pair needs a separate call.
     */
    private JSONArray rows(String userId, String friendId) throws Exception {
        return Backend.find("Friends", new JSONObject().put("userId", userId).put("friendId", friendId));
    }

    @Test
    public void addSendsARequestAndAPush() throws Exception {
        // No Friends row links dhoni and laxman, so the button offers Add.
        Button button = detailButton("laxman");
        assertEquals("Add", button.getText().toString());
        button.performClick();
        assertEquals(FriendsActivity.class.getName(), Backend.awaitStarted());
        assertEquals("N", rows("dhoni", "laxman").getJSONObject(0).getString("handShakeFlag"));
        // The Push record is polled separately because it only has to exist after the screen has
        // changed. Exactly one push is expected, addressed to laxman alone.
        Backend.await(() -> Backend.find("Push", new JSONObject()).length() == 1);
        assertEquals("[\"laxman\"]", Backend.find("Push", new JSONObject()).getJSONObject(0).getJSONArray("usernames").toString());
    }

    @Test
    public void waitingOnlyShowsItsToast() throws Exception {
        // This is an outgoing pending request, so the click must only toast and leave the row at
        // N.
        Backend.create("Friends", "userId", "dhoni", "friendId", "laxman", "handShakeFlag", "N");
        Button button = detailButton("laxman");
        assertEquals("Waiting", button.getText().toString());
        button.performClick();
        assertEquals("Please wait for your friend to accept your invite!", ShadowToast.getTextOfLatestToast());
        assertEquals("N", rows("dhoni", "laxman").getJSONObject(0).getString("handShakeFlag"));
    }

    @Test
    public void confirmAcceptsTheRequest() throws Exception {
        // This is an incoming pending request. Confirming flips that same row to Y and must not
        // create a reverse dhoni to laxman row.
        Backend.create("Friends", "userId", "laxman", "friendId", "dhoni", "handShakeFlag", "N");
        Button button = detailButton("laxman");
        assertEquals("Confirm", button.getText().toString());
        button.performClick();
        assertEquals(FriendsActivity.class.getName(), Backend.awaitStarted());
        Backend.await(() -> rows("laxman", "dhoni").getJSONObject(0).getString("handShakeFlag").equals("Y"));
        assertEquals(0, rows("dhoni", "laxman").length());
    }

    @Test
    public void removeDeletesTheFriendshipWhoeverSentIt() throws Exception {
        Backend.create("Friends", "userId", "dhoni", "friendId", "ganguly", "handShakeFlag", "Y");
        Backend.create("Friends", "userId", "laxman", "friendId", "dhoni", "handShakeFlag", "Y");
        // Each pair is the (userId, friendId) of one accepted row. The detail screen is opened for
        // whichever side is not dhoni: ganguly for the row dhoni sent and laxman for the row
        // laxman sent. Either direction must then be deleted.
        for (final String[] pair : new String[][]{{"dhoni", "ganguly"}, {"laxman", "dhoni"}}) {
            Button button = detailButton(pair[0].equals("dhoni") ? pair[1] : pair[0]);
            assertEquals("Remove", button.getText().toString());
            button.performClick();
            assertEquals(FriendsActivity.class.getName(), Backend.awaitStarted());
            Backend.await(() -> rows(pair[0], pair[1]).length() == 0);
        }
    }

    @Test
    public void failedLookupLeavesAButtonThatOnlyReportsIt() throws Exception {
        // No user named nobody exists, so loading fails with a toast. Afterwards the button must
        // report that same failure when clicked.
        Intent intent = new Intent().putExtra("FriendUserName", "nobody");
        FriendDetailActivity activity = Robolectric.buildActivity(FriendDetailActivity.class, intent).setup().get();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        activity.findViewById(R.id.addActionButton).performClick();
        assertEquals("Something went wrong, please try later.", ShadowToast.getTextOfLatestToast());
    }
}
