/*
 * Lists the user's private challenges with name and date, plus a button whose label and action
 * depend on whether the challenge has started. getView binds each item into a new or recycled row
 * and labels the button Edit before the start date and Live from then on. A press stores the
 * group-challenge id, the challenge id and the start date in GlobalVar, then opens
 * PlayerSelectActivity before the start or UserPointsActivity after it. add fills both the base
 * adapter and the own list that getCount and getItem read.
 */
package com.ralrevex.play.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.play.PlayerSelectActivity;
import com.ralrevex.play.UserPointsActivity;
import com.ralrevex.play.dataprovider.PrivateChallengesListDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrivateChallengesAdapter extends ArrayAdapter {

    /**
     * Items in add order; positions in getView index this list.
     */
    List list = new ArrayList();

    public PrivateChallengesAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void add(Object object) {
        super.add(object);
        list.add(object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    //Implement the getView method

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DataHandler handler;

        // A new row is inflated only when none is recycled, and its views are cached in the
        // DataHandler tag.
        if (row == null) {

            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.challenge_list_view_cell, parent, false);

            handler = new DataHandler();
            handler.cnames = (TextView)row.findViewById(R.id.challengeNamesTextView);
            handler.cdates = (TextView)row.findViewById(R.id.challengeDatesTextView);
            handler.enterBtn = (Button)row.findViewById(R.id.enterBtn);

            row.setTag(handler);

        } else {

            handler = (DataHandler)row.getTag();
        }

        final PrivateChallengesListDataProvider dataProvider = (PrivateChallengesListDataProvider)this.getItem(position);

        handler.cnames.setText(dataProvider.getChallengeName());
        handler.cdates.setText(dataProvider.getChallengeDate());

        // Date.after is strict, so a start time equal to the current time already counts as
        // started and shows Live.
        if (dataProvider.getChallengeStartDate().after(new Date())) {
            handler.enterBtn.setText("Edit");
        } else {
            handler.enterBtn.setText("Live");
        }

        handler.enterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All three values go into GlobalVar before either activity starts, so the next
                // screen opens with them in place.
                GlobalVar.getInstance().setGroupChallengeId(dataProvider.getGroupChallengeId());
                GlobalVar.getInstance().setChallengeId(dataProvider.getChallengeId());
                GlobalVar.getInstance().setChallengeStartDate(dataProvider.getChallengeStartDate());

                // The time is checked again at the press instead of being taken from the label, so
                // a challenge that started after the row was bound opens UserPointsActivity even
                // while the button still reads Edit.
                if (dataProvider.getChallengeStartDate().after(new Date())) {
                    Intent toPlayerSelectIntent = new Intent(getContext(), PlayerSelectActivity.class);
                    getContext().startActivity(toPlayerSelectIntent);
                } else {
                    Intent toUserPointsIntent = new Intent(getContext(), UserPointsActivity.class);
                    getContext().startActivity(toUserPointsIntent);
                }

            }
        });

        return row;
    }

    /**
     * Holds the row's views and is attached to the row as its tag.
     */
    static class DataHandler {
        TextView cnames;
        TextView cdates;
        Button enterBtn;
    }
}
