/*
 * Collects a new gang's name and moves on to GroupsAddRemove. next() decodes the default_pp
 * drawable, encodes it as PNG bytes, and sends those bytes together with the typed name as extras
 * on the intent that starts the next screen.
 */
package com.ralrevex.groups;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.ralrevex.R;

import java.io.ByteArrayOutputStream;

/**
 * Takes a new gang's name, then opens GroupsAddRemove to pick its members. The gang starts with
 * the default icon, which GroupDetailActivity can change later.
 */
public class GroupNewActivity extends AppCompatActivity {

    EditText groupNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_new);
        groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
    }

    public void next(View view) {
        Intent toGroupsAddRemove = new Intent(this, GroupsAddRemove.class);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_pp);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes produced.
        icon.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Bundle extras = new Bundle();
        // The name is passed exactly as typed; an empty field is not refused here.
        extras.putString("GroupName", groupNameEditText.getText().toString());
        // The receiving screen must read the icon under the key "byteArray" and decode the PNG
        // itself.
        extras.putByteArray("byteArray", stream.toByteArray());
        toGroupsAddRemove.putExtras(extras);
        startActivity(toGroupsAddRemove);
    }
}
