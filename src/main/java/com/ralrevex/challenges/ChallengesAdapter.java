/*
 * Adapts ChallengesListDataProvider items to rows of detail_list_view_cell for a list view. Items
 * go into a private list through add(), and getCount and getItem answer from that list. getView
 * inflates a row only when no recycled view is given, and caches the row's three child views in a
 * DataHandler kept as the row's tag. On every call it rebinds the row from the item at the given
 * position.
 */
package com.ralrevex.challenges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists challenges, one ChallengesListDataProvider a row: the name line, the date line and the
 * detail image.
 */
public class ChallengesAdapter extends ArrayAdapter {

    /**
     * getCount and getItem read only this list, so rows must be added through add() to be shown.
     */
    List list = new ArrayList();

    /**
     * The resource id goes only to the superclass; getView always inflates detail_list_view_cell
     * whatever is passed here.
     */
    public ChallengesAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void add(Object object) {
        // Adding to the superclass as well keeps ArrayAdapter's own store in step with the local
        // list.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DataHandler handler;

        // A null convertView means no row is free for reuse, so one is inflated and its child
        // views are looked up once.
        if (row == null) {

            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.detail_list_view_cell, parent, false);

            handler = new DataHandler();
            handler.cname = (TextView)row.findViewById(R.id.challengeName);
            handler.cdate = (TextView)row.findViewById(R.id.challengeDate);
            handler.detailInd = (ImageView)row.findViewById(R.id.detailInd);

            row.setTag(handler);

        } else {

            // A recycled row always came from the branch above, so its tag is a DataHandler.
            handler = (DataHandler)row.getTag();
        }

        // Each item must be a ChallengesListDataProvider; any other object added through add()
        // fails this cast when its row is drawn.
        ChallengesListDataProvider dataProvider = (ChallengesListDataProvider)this.getItem(position);

        handler.cname.setText(dataProvider.getChallengeName());
        handler.cdate.setText(dataProvider.getChallengeDate());
        // getDetailInd is used as a drawable resource id.
        handler.detailInd.setImageResource(dataProvider.getDetailInd());

        return row;
    }

    /**
     * Holds a row's child views so a recycled row is rebound without calling findViewById again.
     */
    static class DataHandler {
        TextView cname;
        TextView cdate;
        ImageView detailInd;
    }
}
