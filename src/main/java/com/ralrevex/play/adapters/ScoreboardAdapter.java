/*
 * Shows scoreboard rows in a list view, one ScoreboardDataProvider per row. add stores each item
 * both in the base ArrayAdapter and in this adapter's own list, and getCount and getItem answer
 * from the own list only. getView inflates sboard_list_view_cell for a new row and keeps its views
 * in a DataHandler tagged on the row. It then fills four images and eight texts from the provider
 * at that position.
 */
package com.ralrevex.play.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevex.R;
import com.ralrevex.play.dataprovider.ScoreboardDataProvider;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardAdapter extends ArrayAdapter{
    /**
     * Own copy of the items, so only items appended through add are counted and returned.
     */
    List list = new ArrayList();

    /**
     * Holds one inflated row's twelve child views, so a recycled row is bound without looking them
     * up again.
     */
    static class DataHandler {
        TextView gameDescTV;
        ImageView battingTileIV;
        TextView batTextTV, bat1TextTV;
        ImageView bowlingTileIV;
        TextView bowlTextTV, bowl1TextTV;
        ImageView othersTileIV;
        TextView othersTextTV;
        TextView momTexTV;
        ImageView pointsTileIV;
        TextView pointsTextTV;
    }

    public ScoreboardAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void add(Object object)
    {
        // The base storage is appended first, and getCount counts the item only once the next line
        // has run.
        super.add(object);
        list.add(object);
    }

    @Override
    public int getCount()
    {
        return this.list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        DataHandler dataHandler;

        // A null convertView means no row can be reused, so a row is inflated and its views are
        // found once; otherwise the DataHandler set on that row at inflation is read back from its
        // tag.
        if(row == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.sboard_list_view_cell, parent, false);
            dataHandler = new DataHandler();
            dataHandler.gameDescTV = (TextView) row.findViewById(R.id.gameDescTextView);
            dataHandler.battingTileIV = (ImageView) row.findViewById(R.id.battingTileImageView);
            dataHandler.batTextTV = (TextView) row.findViewById(R.id.batTextView);
            dataHandler.bat1TextTV = (TextView) row.findViewById(R.id.bat1TextView);
            dataHandler.bowlingTileIV = (ImageView) row.findViewById(R.id.bowlingTileImageView);
            dataHandler.bowlTextTV = (TextView) row.findViewById(R.id.bowlTextView);
            dataHandler.bowl1TextTV = (TextView) row.findViewById(R.id.bowl1TextView);
            dataHandler.othersTileIV = (ImageView) row.findViewById(R.id.othersTileImageView);
            dataHandler.othersTextTV = (TextView) row.findViewById(R.id.othersTextView);
            dataHandler.momTexTV = (TextView) row.findViewById(R.id.momTextView);
            dataHandler.pointsTileIV = (ImageView) row.findViewById(R.id.pointsTileImageView);
            dataHandler.pointsTextTV = (TextView) row.findViewById(R.id.pointsTextView);
            row.setTag(dataHandler);
        }else{
            dataHandler = (DataHandler) row.getTag();
        }
        // The cast assumes every added item is a ScoreboardDataProvider; any other type throws
        // ClassCastException here.
        ScoreboardDataProvider dataProvider = (ScoreboardDataProvider)this.getItem(position);

        // Each bind writes all twelve views, so a recycled row keeps nothing from the item it
        // showed before.
        dataHandler.gameDescTV.setText(dataProvider.getGameDesc());
        // Tile values go to setImageResource, so they must be drawable resource ids.
        dataHandler.battingTileIV.setImageResource(dataProvider.getBattingTile());
        dataHandler.batTextTV.setText(dataProvider.getBatText());
        dataHandler.bat1TextTV.setText(dataProvider.getBat1Text());
        dataHandler.bowlingTileIV.setImageResource(dataProvider.getBowlingTile());
        dataHandler.bowlTextTV.setText(dataProvider.getBowlText());
        dataHandler.bowl1TextTV.setText(dataProvider.getBowl1Text());
        dataHandler.othersTileIV.setImageResource(dataProvider.getOthersTile());
        dataHandler.othersTextTV.setText(dataProvider.getOthersText());
        dataHandler.momTexTV.setText(dataProvider.getMomText());
        dataHandler.pointsTileIV.setImageResource(dataProvider.getPointsTile());
        dataHandler.pointsTextTV.setText(dataProvider.getPointsText());

        return row;
    }
}
