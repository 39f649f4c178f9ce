/*
 * Lists public challenge groups and lets the user enter one, showing for each the group's fill
 * count, the challenge name and date range, a countdown to the entry cutoff and a button whose
 * state follows the user's membership and the group's status. getView picks the button: Edit or
 * Live for a member depending on the start date, Closed when the group is full or the cutoff has
 * passed, and otherwise Enter with a running CountDownTimer. A press stores the ids and start date
 * in GlobalVar; members go straight to PlayerSelectActivity or UserPointsActivity, while others
 * confirm in a dialog that calls the savePublicGroupChallenge cloud function and opens
 * PlayerSelectActivity on success.
 */
package com.ralrevex.play.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.play.PlayerSelectActivity;
import com.ralrevex.play.UserPointsActivity;
import com.ralrevex.play.dataprovider.PublicChallengesListDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PublicChallengesAdapter extends ArrayAdapter {

    /**
     * Items in add order; getCount and getItem read this list, and clear empties it together with
     * the base adapter.
     */
    List list = new ArrayList();
    /**
     * Formats the start and end dates shown in the row with English day and month names, whatever
     * the device locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);
    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public PublicChallengesAdapter(Context context, int resource) {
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

    /**
     * Returns date1 minus date2 in milliseconds, cut to whole seconds: the difference is split
     * into days, hours, minutes and seconds and rebuilt without the leftover milliseconds. For
     * example 90,061,500 ms splits into 1 day, 1 hour, 1 minute and 1 second and comes back as
     * 90,061,000. A negative difference is cut toward zero the same way, since Java's division and
     * remainder keep the sign.
     */
    private long substractDates(Date date1, Date date2) {

        long different = date1.getTime() - date2.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return elapsedDays * 24 * 60 * 60 * 1000
                + elapsedHours * 60 * 60 * 1000
                + elapsedMinutes * 60 * 1000
                + elapsedSeconds * 1000;

    }

    //Implement the getView method

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        DataHandler handler;

        if (row == null) {

            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.challenge_list_view_cell, parent, false);

            handler = new DataHandler();
            handler.cnames = (TextView)row.findViewById(R.id.challengeNamesTextView);
            handler.cdates = (TextView)row.findViewById(R.id.challengeDatesTextView);
            handler.timer = (TextView)row.findViewById(R.id.deadLineTimer);
            handler.enterBtn = (Button)row.findViewById(R.id.enterBtn);

            row.setTag(handler);

        } else {

            handler = (DataHandler)row.getTag();
        }

        final PublicChallengesListDataProvider dataProvider = (PublicChallengesListDataProvider)this.getItem(position);

        // Shows the group name followed by its entry count over its total; a count of 3 and a
        // total of 10 give " (3/10)".
        handler.cnames.setText(dataProvider.getGroupName()+" ("+dataProvider.getGroupChallengeCount().toString()+"/"+dataProvider.getGroupChallengeTotal().toString()+")");
        handler.cdates.setText(dataProvider.getChallengeName()+" ("+sdf.format(dataProvider.getChallengeStartDate())+" - "+sdf.format(dataProvider.getChallengeEndDate())+")");

        // Milliseconds left until the entry cutoff, used as the countdown length; it is only used
        // when the cutoff is still ahead, so a negative value never reaches the timer.
        Long result  = substractDates(dataProvider.getChallengeCutoff(),new Date());

        // A recycled row drops the countdown and the state of the challenge it showed before.
        if (handler.countDownTimer != null) {
            handler.countDownTimer.cancel();
        }
        handler.timer.setText("");
        handler.enterBtn.setEnabled(true);

        // Membership is a "Y" string flag; any other value is treated as not yet entered.
        if (dataProvider.getUserAlreadyPresent().equals("Y")) {

            if (dataProvider.getChallengeStartDate().after(new Date())) {
                handler.enterBtn.setText("Edit");
            } else {
                handler.enterBtn.setText("Live");
            }

        } else {

            // A full group is closed to non-members even before its cutoff; the two counts are
            // objects, so equals compares their values.
            if (dataProvider.getGroupChallengeCount().equals(dataProvider.getGroupChallengeTotal())) {

                handler.enterBtn.setEnabled(false);
                handler.enterBtn.setText("Closed");

            } else {

                // Before the cutoff the row offers Enter and starts a countdown; at or after it
                // the row shows Closed.
                if (dataProvider.getChallengeCutoff().after(new Date())){

                    handler.enterBtn.setText("Enter");

                    final DataHandler capturedHandler = handler;

                    // Counts down to the entry cutoff
                    handler.countDownTimer = new CountDownTimer(result, 1000) {
                        StringBuilder time = new StringBuilder();

                        // Runs when the cutoff is reached while the timer is still running;
                        // membership is read from the item at that moment, and for a non-member
                        // the countdown is cleared and the button becomes a disabled Closed.
                        public void onFinish() {

                            if (dataProvider.getUserAlreadyPresent().equals("Y")) {
                                capturedHandler.timer.setText("");
                                if (dataProvider.getChallengeStartDate().after(new Date())) {
                                    capturedHandler.enterBtn.setText("Live");
                                } else {
                                    capturedHandler.enterBtn.setText("Edit");
                                }
                            } else {
                                capturedHandler.timer.setText("");
                                capturedHandler.enterBtn.setEnabled(false);
                                capturedHandler.enterBtn.setText("Closed");
                            }

                        }

                        public void onTick(long millisUntilFinished) {

                            // The builder is reused across ticks, so it is emptied first.
                            time.setLength(0);
                            // Above one day the whole days are written first and only the
                            // remainder goes to formatElapsedTime; 90,061,000 ms, for example,
                            // gives "1 day " and 3,661 seconds, shown as "1 day 1:01:01". Exactly
                            // one day is not above the limit, so it shows as 24:00:00.
                            if (millisUntilFinished > DateUtils.DAY_IN_MILLIS) {
                                long count = millisUntilFinished / DateUtils.DAY_IN_MILLIS;
                                if (count > 1) {
                                    time.append(count).append(" days ");
                                } else {
                                    time.append(count).append(" day ");
                                }
                                millisUntilFinished %= DateUtils.DAY_IN_MILLIS;
                            }

                            // The remaining milliseconds are rounded to the nearest second before
                            // formatting.
                            time.append(DateUtils.formatElapsedTime(Math.round(millisUntilFinished / 1000.0)));
                            capturedHandler.timer.setText(time.toString());

                        }
                    }.start();

                } else {

                    handler.enterBtn.setEnabled(false);
                    handler.enterBtn.setText("Closed");

                }

            }

        }

        handler.enterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                GlobalVar.getInstance().setGroupChallengeId(dataProvider.getGroupChallengeId());
                GlobalVar.getInstance().setChallengeId(dataProvider.getChallengeId());
                GlobalVar.getInstance().setChallengeStartDate(dataProvider.getChallengeStartDate());

                Log.i("Debug",dataProvider.getGroupChallengeId());

                // Members skip the dialog; as in the label, the start date decides between editing
                // the team and viewing points.
                if (dataProvider.getUserAlreadyPresent().equals("Y")) {

                    if (dataProvider.getChallengeStartDate().after(new Date())) {
                        Intent toPlayerSelectIntent = new Intent(getContext(), PlayerSelectActivity.class);
                        getContext().startActivity(toPlayerSelectIntent);
                    } else {
                        Intent toUserPointsIntent = new Intent(getContext(), UserPointsActivity.class);
                        getContext().startActivity(toUserPointsIntent);
                    }

                } else {

                    // Non-members must confirm before anything is sent; choosing No only closes
                    // the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Are you sure you want to enter this public challenge?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            HashMap<String, Object> params = new HashMap<String, Object>();

                            // The cloud function receives this row's group-challenge and challenge
                            // ids.
                            params.put("groupChallengeId",dataProvider.getGroupChallengeId());
                            params.put("challengeId",dataProvider.getChallengeId());


                            // Runs in the background and reports through done; only when no
                            // exception comes back does the user go on to pick players, otherwise
                            // the error message is shown in a toast.
                            ParseCloud.callFunctionInBackground("savePublicGroupChallenge", params, new FunctionCallback<String>() {

                                @Override
                                public void done(String results, ParseException e) {

                                    if (e == null){

                                        Intent toPlayerSelectIntent = new Intent(getContext(), PlayerSelectActivity.class);
                                        getContext().startActivity(toPlayerSelectIntent);

                                    } else {
                                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }


                                }

                            });

                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }

            }
        });

        return row;
    }

    /**
     * Holds the row's views and its running countdown and is attached to the row as its tag; the
     * timer field lets a rebind cancel the countdown started for the row's earlier item.
     */
    static class DataHandler {
            TextView cnames;
            TextView cdates;
            TextView timer;
            Button enterBtn;
            CountDownTimer countDownTimer;
        }

}
