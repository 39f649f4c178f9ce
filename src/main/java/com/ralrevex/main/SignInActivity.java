/*
 * Launches the app and signs the user in through Parse. onCreate first checks for a cached current
 * user; if one exists, it opens the home screen and finishes before any layout is set. Otherwise
 * signIn reads both fields and refuses empty input. It then logs in in the background, and the
 * callback either opens the home screen and finishes, or shows the server's error message.
 */
package com.ralrevex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrevex.R;
import com.ralrevex.base.MainHomeActivity;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * The launcher. Signs in with username and password and opens the home; a user already signed in
 * goes straight there.
 */
public class SignInActivity extends AppCompatActivity {

    EditText usernameEditText;
    EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This check comes before setContentView so a returning user never sees the sign-in
        // layout.
        if (ParseUser.getCurrentUser() != null) {
            startActivity(new Intent(this, MainHomeActivity.class));
            finish();
            // Returning here skips the findViewById calls, which would find nothing because no
            // layout was set.
            return;
        }

        setContentView(R.layout.activity_sign_in);
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
    }

    public void signIn(View view) {
        // Built before the asynchronous call and declared final so the callback can use it.
        final Intent toGooglyHome = new Intent(this, MainHomeActivity.class);
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // An empty field is refused here, before any call to the server.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter your username and password", Toast.LENGTH_SHORT).show();
            return;
        }

        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    startActivity(toGooglyHome);
                    // Finishing removes sign-in from the back stack, so Back from the home screen
                    // does not return here.
                    finish();
                } else {
                    // Shows the exception's own message, so the wording of the error comes from
                    // Parse.
                    Toast.makeText(SignInActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
