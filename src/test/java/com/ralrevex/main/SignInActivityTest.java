/*
 * Exercises the sign-in screen under Robolectric against a reset Backend that holds one user,
 * sachin. signIn() types a username and password and clicks the button. Each test then checks
 * whether MainHomeActivity was started, or which toast was shown instead.
 */
package com.ralrevex.main;

import android.content.Intent;
import android.widget.EditText;

import com.ralrevex.Backend;
import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.user("sachin");
    }

    private SignInActivity signIn(String username, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.signInButton).performClick();
        return activity;
    }

    @Test
    public void signsInAndOpensHome() throws Exception {
        final SignInActivity activity = signIn("sachin", "secret");
        // peekNextStartedActivity does not consume the intent, so the assertion below can still
        // take it once login has finished.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        final SignInActivity activity = signIn("sachin", "wrong");
        // The rejected login must surface as this toast and must start no screen.
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() {
        // An empty password is refused before any backend call, so the toast is checked at once
        // without awaiting.
        SignInActivity activity = signIn("sachin", "");
        assertEquals("Please enter your username and password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesStraightHome() throws Exception {
        // With a session already open, building the screen must go straight to MainHomeActivity
        // and finish itself during setup.
        com.parse.ParseUser.logIn("sachin", "secret");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
