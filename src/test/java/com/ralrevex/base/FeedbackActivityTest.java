/*
 * Tests the feedback screen against the stub backend, with the data emptied and a fresh user
 * signed in before each test. A filled-in send should produce exactly one Email row, carrying the
 * sender's address, a subject built from the rating and username, and the typed text. The tests
 * also check that the Enter key sends once and that tapping the background hides the keyboard.
 */
package com.ralrevex.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ralrevex.Backend;
import com.ralrevex.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    FeedbackActivity activity;
    EditText text;

    @Before
    public void setUp() throws Exception {
        // Purging first means the Email class starts empty, so the emails() index and count checks
        // see only this test's sends.
        Backend.reset();
        Backend.signIn("dravid");
        // setup() runs create, start and resume, so the layout's views exist when they are looked
        // up below.
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        text = (EditText) activity.findViewById(R.id.feedbackText);
    }

    private JSONArray emails() throws Exception {
        return Backend.find("Email", new JSONObject());
    }

    @Test
    public void sendsRatingAndText() throws Exception {
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4.5f);
        text.setText("Great game");
        activity.findViewById(R.id.sendButton).performClick();

        // Sending completes asynchronously, so the test waits for the thank-you toast before
        // reading the Email class.
        Backend.await(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject email = emails().getJSONObject(0);
        assertEquals("dravid@example.com", email.getString("from"));
        // The \w+ matches a single word between the rating and "User:", and a rating of 4.5 must
        // appear as "4.5/5".
        assertTrue(email.getString("subject").matches("Feedback - Rating: 4\\.5/5 - \\w+ User: dravid"));
        assertEquals("Great game", email.getString("text"));
    }

    @Test
    public void enterSendsOnKeyDownOnly() throws Exception {
        text.setText("Sent by Enter");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Both halves of the keypress are sent; the count of exactly one email shows that only the
        // key-down sends.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waits for any toast, which marks that the send has finished.
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, emails().length());
    }

    @Test
    public void tapOnBackgroundHidesKeyboard() throws Exception {
        final InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        text.requestFocus();
        shadowOf(activity).setCurrentFocus(text);
        // Called through reflection to mark the soft keyboard as showing before the tap, so the
        // await below has a change to observe.
        ReflectionHelpers.callInstanceMethod(shadowOf(keyboard), "setSoftInputVisibility", ClassParameter.from(boolean.class, true));
        // Clicks the root layout itself, not a child view.
        activity.findViewById(R.id.activity_feedback).performClick();
        Backend.await(() -> !shadowOf(keyboard).isSoftInputVisible());
    }
}
