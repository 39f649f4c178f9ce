package com.ralrevex.play.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevex.R;
import com.ralrevex.play.dataprovider.UserPlayersDataProvider;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the user's players. Items must be UserPlayersDataProvider, because getView casts to
 * it.
 */
public class UserPlayersAdapter extends ArrayAdapter {
    /**
     * getCount and getItem read this list. clear() empties it and the base adapter's storage, which
     * notifies the list view.
     */
    List list = new ArrayList();
    /**
     * Shows two decimals, e.g. 12.5 is shown as "12.50".
     */
    final DecimalFormat df = new DecimalFormat("0.00");

    static class DataHandler {
        ImageView pimage;
        TextView pname;
        TextView ppoints;
        /**
         * Points and player last shown in this row. They are compared on the next bind to decide
         * whether to animate.
         */
        Number previouspoints;
        String previousname;
        /**
         * The row's running points animation, stopped when the row is bound again.
         */
        ValueAnimator animator;
    }

    public UserPlayersAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void clear() {
        list.clear();
        super.clear();
    }

    @Override
    public void add(Object object)
    {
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
        // Rounds toward positive infinity at the second decimal, e.g. 12.341 is shown as "12.35".
        df.setRoundingMode(RoundingMode.CEILING);
        if(row == null) {
            LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.user_players_view_cell, parent, false);
            dataHandler = new DataHandler();
            dataHandler.pimage = (ImageView) row.findViewById(R.id.playerRole);
            dataHandler.pname = (TextView) row.findViewById(R.id.userPlayerName);
            dataHandler.ppoints = (TextView) row.findViewById(R.id.userPlayerPoints);
            row.setTag(dataHandler);
        } else {
            dataHandler = (DataHandler) row.getTag();
        }
        UserPlayersDataProvider dataProvider = (UserPlayersDataProvider)this.getItem(position);
        dataHandler.pname.setText(dataProvider.getPlayerName());
        // This unformatted text is replaced further down, either by the formatted value or by the
        // animation.
        dataHandler.ppoints.setText(dataProvider.getPlayerPoints().toString());
        // Roles match by prefix. A role matching none of them leaves whatever image the row
        // already had.
        if(dataProvider.getPlayerRole().startsWith("Batsman")) {
            dataHandler.pimage.setImageResource(R.drawable.bat);
        } else if(dataProvider.getPlayerRole().startsWith("Bowler")) {
            dataHandler.pimage.setImageResource(R.drawable.ball);
        } else if(dataProvider.getPlayerRole().startsWith("All Rounder")) {
            dataHandler.pimage.setImageResource(R.drawable.allrounder);
        } else if(dataProvider.getPlayerRole().startsWith("Wicket Keeper")) {
            dataHandler.pimage.setImageResource(R.drawable.wk);
        } else if(dataProvider.getPlayerRole().startsWith("Flex")) {
            dataHandler.pimage.setImageResource(R.drawable.flex);
        }

        if(dataHandler.animator != null) {
            dataHandler.animator.cancel();
        }
        // Animates only when this row showed the same player with a different value before.
        // Number.equals also compares type, so Integer 5 and Double 5.0 count as different.
        if(dataHandler.previouspoints != null && dataProvider.getPlayerName().equals(dataHandler.previousname) && !dataHandler.previouspoints.equals(dataProvider.getPlayerPoints())) {
            dataHandler.animator = animateTextView(dataHandler.previouspoints.floatValue(), dataProvider.getPlayerPoints().floatValue(), dataHandler.ppoints);
        } else {
            dataHandler.ppoints.setText(df.format(dataProvider.getPlayerPoints()));
        }
        // Recorded after the comparison so the next bind compares against these values.
        dataHandler.previouspoints = dataProvider.getPlayerPoints();
        dataHandler.previousname = dataProvider.getPlayerName();

        return row;
    }

    /**
     * Counts the text from initialValue to finalValue over 1500 ms and formats every frame with
     * df. Returns the started animator.
     */
    public ValueAnimator animateTextView(float initialValue, float finalValue, final TextView textview) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initialValue, finalValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                textview.setText(df.format(valueAnimator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
        return valueAnimator;
    }
}
