/*
 * Lists ranked users and their points, animating a user's points when they change between binds.
 * add and clear keep the base ArrayAdapter storage and the own list together, and getCount and
 * getItem read the own list. getView compares the user's points with the value last shown for that
 * user name in userPointsDict. It then counts to the new value with animateTextView or writes the
 * new value directly.
 */
package com.ralrevex.play.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrevex.R;
import com.ralrevex.play.dataprovider.UserPointsDataProvider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPointsAdapter extends ArrayAdapter{
    List list = new ArrayList();
    final DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Holds the last points shown for each user name, stored as Float. clear() leaves this map as
     * it is, so after a reload a user whose points changed still animates from the old value.
     */
    Map userPointsDict = new HashMap<Object, Float>();
    static class DataHandler {
        TextView uname;
        TextView upoints;
        /**
         * The row's running points animation, stopped when the row is bound again.
         */
        ValueAnimator animator;
    }

    public UserPointsAdapter(Context context, int textViewResourceId) {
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

        if(row == null) {
            LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.user_points_view_cell, parent, false);
            dataHandler = new DataHandler();
            dataHandler.uname = (TextView) row.findViewById(R.id.userName);
            dataHandler.upoints = (TextView) row.findViewById(R.id.userPoints);
            row.setTag(dataHandler);
        }else{
            dataHandler = (DataHandler) row.getTag();
        }
        UserPointsDataProvider dataProvider = (UserPointsDataProvider)this.getItem(position);
        int myPos = position + 1;
        // Ranks are one-based: position 0 with name "a" shows "1. a", with the payout appended
        // right after and no separator added here.
        dataHandler.uname.setText(myPos + ". " + dataProvider.getUserName() + dataProvider.getUserPayout());

        // A recycled row may still be animating another user's points, and cancelling stops those
        // updates from overwriting the text set below.
        if(dataHandler.animator != null) {
            dataHandler.animator.cancel();
        }
        // Float.equals matches only a Float of equal value, so the stored value matches only when
        // getUserPoints gives such a Float. With 10.0 stored and 12.5 new, the text counts from
        // 10.00 to 12.50; with no stored value, it shows 12.50 at once.
        if(userPointsDict.get(dataProvider.getUserName()) != null && !userPointsDict.get(dataProvider.getUserName()).equals(dataProvider.getUserPoints())) {
            dataHandler.animator = animateTextView((Float)userPointsDict.get(dataProvider.getUserName()), dataProvider.getUserPoints().floatValue(), dataHandler.upoints);
        } else {
            dataHandler.upoints.setText(df.format(dataProvider.getUserPoints()));
        }
        // Stored on every bind, including when scrolling re-binds a row, so the next comparison
        // uses what this bind showed.
        userPointsDict.put(dataProvider.getUserName(), dataProvider.getUserPoints().floatValue());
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
                // df keeps the default HALF_EVEN rounding and the "0.00" pattern, so 3.456 shows
                // as 3.46.
                textview.setText(df.format(valueAnimator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
        return valueAnimator;
    }
}
