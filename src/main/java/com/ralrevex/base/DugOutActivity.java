/*
 * Shows a screen that only inflates its layout, with no menu, listeners or data loading.
 */
package com.ralrevex.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralrevex.R;

public class DugOutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dug_out);
    }

}
