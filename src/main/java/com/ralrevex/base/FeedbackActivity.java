/*
 * Collects a star rating and free text and sends them through the Parse cloud function
 * "sendEmail", together with the signed-in user's email and username. Pressing Enter in the text
 * field sends the feedback, and a tap on the background layout hides the soft keyboard. The result
 * comes back asynchronously and is reported only as a toast, and the screen stays open either way.
 * The action bar menu offers a jump to the main home screen.
 */
package com.ralrevex.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevex.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

public class FeedbackActivity extends AppCompatActivity implements View.OnKeyListener,View.OnClickListener {

    TextView feedbackText;
    RelativeLayout feedRelativeLayout;
    RatingBar gRatingBar;
    /**
     * Not read or written in this class.
     */
    String ratingValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        gRatingBar = (RatingBar)findViewById(R.id.ratingBar);
        feedbackText = (TextView)findViewById(R.id.feedbackText);
        feedRelativeLayout = (RelativeLayout) findViewById(R.id.activity_feedback);
        feedbackText.setOnKeyListener(this);
        feedRelativeLayout.setOnClickListener(this);

    }

    public void sendFeedback(View submitFeedback){

        // getRating returns a float, so a three-star rating becomes "3.0" and the subject reads
        // "Rating: 3.0/5".
        String rating = String.valueOf(gRatingBar.getRating());

        HashMap<String,Object> params = new HashMap<String,Object>();
        // Requires a signed-in Parse user who has an email, because the chained calls dereference
        // both.
        params.put("from",ParseUser.getCurrentUser().getEmail().toString());
        params.put("to","support@sportsapp.example");
        params.put("subject","Feedback - Rating: "+rating+"/5 - Googly User: "+ParseUser.getCurrentUser().getUsername().toString());
        params.put("text",feedbackText.getText().toString());

        // The callback runs after the network call finishes, so the toast can appear after the
        // user has left this screen.
        ParseCloud.callFunctionInBackground("sendEmail", params, new FunctionCallback<String>() {

            @Override
            public void done(String results, ParseException e) {
                if (e == null) {
                    Toast.makeText(FeedbackActivity.this, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FeedbackActivity.this, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN sends once per key press instead of on both the down and the up
        // event.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            sendFeedback(v);
        }
        // Returning false leaves the key event unconsumed, so the view still handles Enter
        // normally.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the root layout registers this listener, so the id check matches background taps.
        if ( v.getId() ==  R.id.activity_feedback){
            InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focused = getCurrentFocus();
            // getCurrentFocus returns null when no view has focus, and then there is no keyboard
            // window to close.
            if (focused != null) {
                iMM.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Main Googly Intent
        Intent toGooglyHome = new Intent(this,MainHomeActivity.class);

        // The superclass result is ignored, so only the home item is handled here and every other
        // item reports false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.googlyHome:
                startActivity(toGooglyHome);
                return true;
        }
        return false;
    }
}
