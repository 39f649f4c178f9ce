/*
 * Lists the user's past challenges, each row showing a challenge name, a date and a View button.
 * Items go in through add, which also keeps them in the adapter's own list; getCount and getItem
 * read that list. getView inflates a new row or reuses a recycled one, fills it from the item at
 * that position and wires the button. Pressing View stores the row's group-challenge and challenge
 * ids in the GlobalVar singleton and only then starts UserPointsActivity.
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
import com.ralrevex.play.UserPointsActivity;
import com.ralrevex.play.dataprovider.HistoryChallengesListDataProvider;

import java.util.ArrayList;
import java.util.List;

public class HistoryChallengesAdapter extends ArrayAdapter {

    /**
     * Holds every added item in add order; the position passed to getView indexes this list.
     */
    List list = new ArrayList();

    public HistoryChallengesAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void add(Object object) {
        // Adding to the base adapter as well keeps its notification to the list view, while the
        // own list is the one read back.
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

        // A null convertView means no row can be recycled, so a new one is inflated and its views
        // are looked up once and kept in a DataHandler tag; a recycled row reuses its tag and
        // skips the findViewById calls.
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

        // Final so the click listener below can capture it; each bind sets a new listener, which
        // replaces the one left from the row's earlier item.
        final HistoryChallengesListDataProvider dataProvider = (HistoryChallengesListDataProvider)this.getItem(position);

        handler.cnames.setText(dataProvider.getChallengeName());
        handler.cdates.setText(dataProvider.getChallengeDate());

        handler.enterBtn.setText("View");

        handler.enterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The ids are stored before the activity starts, so they are already in place when
                // UserPointsActivity opens.
                GlobalVar.getInstance().setGroupChallengeId(dataProvider.getGroupChallengeId());
                GlobalVar.getInstance().setChallengeId(dataProvider.getChallengeId());

                Intent toUserPointsIntent = new Intent(getContext(), UserPointsActivity.class);
                getContext().startActivity(toUserPointsIntent);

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
