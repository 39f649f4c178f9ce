/*
 * Shows the how-to-play web page in a WebView with JavaScript enabled when the screen opens. The
 * contact menu item loads the contact page into the same WebView, replacing the current page
 * instead of opening a new screen.
 */
package com.ralrevex.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ralrevex.R;

public class HowToPlayActivity extends AppCompatActivity {

    WebView view;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_us, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String url = "http://www.sportsapp.example/contactusmobile.html";

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.contactUsItem:
                // Looked up again and JavaScript re-enabled on each tap, though onCreate already
                // did both on the same view.
                view = (WebView)findViewById(R.id.htplayWebview);
                view.getSettings().setJavaScriptEnabled(true);
                view.loadUrl(url);
                return true;
        }
        // Any item other than the contact entry is left unhandled.
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);

        String url = "http://www.sportsapp.example/howtoplaymobile.html";

        view = (WebView)findViewById(R.id.htplayWebview);
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(url);

    }
}
