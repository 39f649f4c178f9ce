/*
 * Shows leaderboard rows, each with a rank and user name, a challenge name and points. It keeps
 * its own list of items beside the base adapter's: add and clear change both, while getCount and
 * getItem read the own list. getView derives each rank from the row's position, so the items must
 * be added in rank order for the numbers to match the standings.
 */
package com.ralrevex.play.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrevex.R;
import com.ralrevex.play.dataprovider.LeaderboardDataProvider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter {

    /**
     * Mirror of the added items in add order; getCount, getItem and so the ranks all come from
     * this list.
     */
    List list = new ArrayList();
    /**
     * Points are shown with exactly two decimals, so 12.5 appears as 12.50 and 7 as 7.00.
     */
    final DecimalFormat df = new DecimalFormat("#.00");
    public LeaderboardAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Empties this adapter's own list, which is the list getCount and getItem read, and the base
     * adapter's, which notifies the list view.
     */
    public void clear()
    {
        list.clear();
        super.clear();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DataHandler handler;

        // Inflates a row only when no recycled one is given, caching its three TextViews in a
        // DataHandler tag so later binds skip the lookups.
        if (row == null) {

            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.leaderboard_view_cell, parent, false);

            handler = new DataHandler();
            handler.uname = (TextView)row.findViewById(R.id.userNameLeaderboard);
            handler.upoints = (TextView)row.findViewById(R.id.userPointsLeaderboard);
            handler.uchallenge = (TextView)row.findViewById(R.id.challengeNameLeaderboard);

            row.setTag(handler);

        } else {

            handler = (DataHandler)row.getTag();
        }

        final LeaderboardDataProvider dataProvider = (LeaderboardDataProvider)this.getItem(position);

        // Positions start at zero, so the first item shows as rank 1; position 2, for example,
        // puts "3. " before the name.
        int myPos = position+1;
        handler.uname.setText(myPos+". "+dataProvider.getUserName());
        handler.uchallenge.setText(dataProvider.getUserChallengeName());
        handler.upoints.setText(df.format(dataProvider.getUserPoints()));

        return row;
    }

    /**
     * Holds the row's views and is attached to the row as its tag.
     */
    static class DataHandler {
        TextView uname;
        TextView uchallenge;
        TextView upoints;
    }
}
