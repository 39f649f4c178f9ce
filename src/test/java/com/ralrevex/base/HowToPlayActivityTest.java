/*
 * Checks that the how-to-play screen loads its page into a WebView with JavaScript enabled, and
 * that the contact menu item loads a second page into the same WebView.
 */
package com.ralrevex.base;

import android.webkit.WebView;

import com.ralrevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HowToPlayActivityTest {

    @Test
    public void loadsHowToPlayThenContactPageInTheSameView() {
        HowToPlayActivity activity = Robolectric.buildActivity(HowToPlayActivity.class).setup().get();
        WebView view = (WebView) activity.findViewById(R.id.htplayWebview);
        // The shadow's last loaded URL records what the activity passed to loadUrl; no network
        // load is made.
        assertEquals("http://www.sportsapp.example/howtoplaymobile.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        // clickMenuItem returns true only when the item exists and its click is handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.contactUsItem));
        assertEquals("http://www.sportsapp.example/contactusmobile.html", shadowOf(view).getLastLoadedUrl());
    }
}
