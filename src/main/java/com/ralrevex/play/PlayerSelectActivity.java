/*
 * Lets the user review and edit an eight-slot lineup against a 40000 salary budget and submit it
 * to the Parse cloud. The lineup lives in parallel lists on the GlobalVar singleton. When
 * GlobalVar's came-from-list flag is set, onCreate writes the player just picked in
 * PlayerListActivity into its slot; otherwise it loads the saved lineup with the getUserSelection
 * cloud function. Both paths count filled slots and spent salary, store the totals in GlobalVar
 * and call updateText. The options menu shows a countdown to the challenge start, a cancel action,
 * and a submit action that sends the global lists through saveUserSelection.
 */
package com.ralrevex.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.play.adapters.PlayerSelectAdapter;
import com.ralrevex.play.dataprovider.PlayerSelectListDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PlayerSelectActivity extends AppCompatActivity {

    /**
     * These fields are static, so they hold the views of the most recently created instance, and
     * updateText writes to those views whichever instance calls it.
     */
    public static TextView totalPlayersTextView;
    public static TextView averageSalaryTextView;
    public static TextView availableSalaryTextView;
    ArrayList<String> playerNames = new ArrayList<String>();
    ArrayList<String> playerRoles = new ArrayList<String>();
    ArrayList<Integer> playerSalaries = new ArrayList<Integer>();
    ArrayList<String> playerIds = new ArrayList<String>();
    PlayerSelectAdapter adapter;
    String inPlayerId;
    String inPlayerName;
    Integer inPlayerSalary;
    int detailInfoImg;
    Integer inPosition;
    /**
     * This is only a starting value; updateText recomputes it before it is shown.
     */
    Integer averageSalary = 5000;
    Integer totalPlayers = 0;
    Integer totalSelectedSalary = 0;
    CountDownTimer countDownTimer;

    SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);


    /**
     * Returns d1 minus d2 in milliseconds, cut down to whole seconds by splitting it into days,
     * hours, minutes and seconds and adding them back. For example, a difference of 90,061,500 ms
     * gives 1 day, 1 h, 1 min and 1 s and returns 90,061,000. A negative difference gives negative
     * parts, because Java's % keeps the sign.
     */
    private long substractDates(Date d1, Date d2) {
        long different = d1.getTime() - d2.getTime();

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_select);

        final ListView playerSelectListView = (ListView) findViewById(R.id.playerSelectListView);
        totalPlayersTextView = (TextView) findViewById(R.id.positions);
        availableSalaryTextView = (TextView) findViewById(R.id.availableSalary);
        averageSalaryTextView = (TextView) findViewById(R.id.averageSalary);
        // Each creation starts from the full 40000 budget and zero filled slots; the branches
        // below subtract what the lineup spends.
        GlobalVar.getInstance().setAvailableSalary(40000);
        GlobalVar.getInstance().setTotalPlayers(0);

        detailInfoImg = R.drawable.white;
        totalSelectedSalary = 0;
        totalPlayers = 0;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The adapter is installed empty here and filled by whichever branch runs.
        adapter = new PlayerSelectAdapter(getApplicationContext(), R.layout.player_select_view_cell);
        playerSelectListView.setAdapter(adapter);

        // The flag is set by a click in PlayerListActivity and cleared here at once, so a later
        // creation that does not come from that list reloads from the server.
        if(GlobalVar.getInstance().getICameFromPlayerList()) {
            GlobalVar.getInstance().setICameFromPlayerList(false);
            inPlayerId = extras.getString("PlayerId");
            inPlayerName = extras.getString("PlayerName");
            inPlayerSalary = extras.getInt("PlayerSalary");
            inPosition = extras.getInt("Position");

            // Only the chosen slot changes. The other slots keep what GlobalVar already holds, and
            // the role list is not touched, so the slot keeps its role.
            GlobalVar.getInstance().getPlayerIds().set(inPosition, inPlayerId);
            GlobalVar.getInstance().getPlayerNames().set(inPosition, inPlayerName);
            GlobalVar.getInstance().getPlayerSalaries().set(inPosition, inPlayerSalary);

            for (int i = 0; i < GlobalVar.getInstance().getPlayerRoles().size(); i++) {
                PlayerSelectListDataProvider dataProvider = new PlayerSelectListDataProvider(GlobalVar.getInstance().getPlayerNames().get(i), GlobalVar.getInstance().getPlayerRoles().get(i), GlobalVar.getInstance().getPlayerSalaries().get(i), GlobalVar.getInstance().getPlayerIds().get(i));
                adapter.add(dataProvider);
                // A salary of 0 marks an empty slot, which counts neither as a player nor as spent
                // salary. For example, salaries 9000, 0 and 6000 give 2 players and 15000 spent.
                if(!(GlobalVar.getInstance().getPlayerSalaries().get(i).equals(0))){
                    totalPlayers += 1;
                    totalSelectedSalary += GlobalVar.getInstance().getPlayerSalaries().get(i);
                }
            }

            GlobalVar.getInstance().setTotalPlayers(totalPlayers);
            // Subtracts from the 40000 set above, so the result is the budget left after the whole
            // lineup, for example 40000 - 15000 = 25000. A negative value means the cap is
            // exceeded.
            GlobalVar.getInstance().setAvailableSalary(GlobalVar.getInstance().getAvailableSalary() - totalSelectedSalary);
            updateText();
        }
        else{
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("groupChallengeId", GlobalVar.getInstance().getGroupChallengeId());
            // Loads the user's saved lineup for this group challenge in the background; the order
            // of the rows becomes the slot order.
            ParseCloud.callFunctionInBackground("getUserSelection", params, new FunctionCallback<List<HashMap>>() {
                public void done(List<HashMap> results, ParseException e) {
                    if (e == null) {
                        for (HashMap result : results) {
                            playerNames.add(result.get("playerName").toString());
                            playerRoles.add(result.get("playerRole").toString());
                            playerSalaries.add((Integer) result.get("playerSalary"));
                            playerIds.add(result.get("playerId").toString());
                        }
                    } else {
                        // Without its lineup the screen has nothing to edit, and the global lists
                        // still hold another lineup that must not be submitted here.
                        Toast.makeText(PlayerSelectActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // The global lists are replaced only when at least one row arrived. The
                    // setters run again on each pass with the same lists.
                    for(int i = 0; i < playerNames.size(); i++)
                    {
                        GlobalVar.getInstance().setPlayerNames(playerNames);
                        GlobalVar.getInstance().setPlayerRoles(playerRoles);
                        GlobalVar.getInstance().setPlayerSalaries(playerSalaries);
                        GlobalVar.getInstance().setPlayerIds(playerIds);
                        PlayerSelectListDataProvider dataProvider = new PlayerSelectListDataProvider(playerNames.get(i), playerRoles.get(i), playerSalaries.get(i), playerIds.get(i));
                        adapter.add(dataProvider);
                        if(!(GlobalVar.getInstance().getPlayerSalaries().get(i).equals(0))){
                            totalPlayers += 1;
                            totalSelectedSalary += GlobalVar.getInstance().getPlayerSalaries().get(i);
                        }
                    }
                    GlobalVar.getInstance().setTotalPlayers(totalPlayers);
                    // From the full budget, not the shared one, which another instance's answer
                    // may already have lowered.
                    GlobalVar.getInstance().setAvailableSalary(40000 - totalSelectedSalary);
                    updateText();
                }
            });
        }
    }

    /**
     * The average is the budget left divided by the open slots, using integer division. With 3 of
     * 8 slots filled and 25000 left, 25000 / 5 = 5000, and 25001 / 5 also gives 5000. With 8 or
     * more filled there is no open slot, so 0 is shown, which also keeps the divisor from reaching
     * zero.
     */
    public void updateText(){
        if (GlobalVar.getInstance().getTotalPlayers() < 8)
            averageSalary = Math.round(GlobalVar.getInstance().getAvailableSalary()/(8 - GlobalVar.getInstance().getTotalPlayers()));
        else
            averageSalary = 0;
        totalPlayersTextView.setText("Positions: " + GlobalVar.getInstance().getTotalPlayers().toString() + "/8");
        availableSalaryTextView.setText("Available Salary: " + GlobalVar.getInstance().getAvailableSalary().toString());
        averageSalaryTextView.setText("Average Salary: " + averageSalary.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_submit_players, menu);

        final MenuItem myItem = menu.findItem(R.id.timer);


        // The timer runs from now until the challenge start and ticks every second. A menu made
        // again replaces the previous timer, and onDestroy stops it.
        Long result = substractDates(GlobalVar.getInstance().getChallengeStartDate(), new Date());
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(result, 1000) {

            StringBuilder time = new StringBuilder();

            public void onFinish() {
            }

            // Shows whole days first when more than a day remains, then the rest as elapsed time;
            // for example, 90,061,000 ms shows "1 day 1:01:01". The builder is cleared on each
            // tick so that text does not pile up.
            public void onTick(long millisUntilFinished) {
                time.setLength(0);
                // Use days if appropriate
                if (millisUntilFinished > DateUtils.DAY_IN_MILLIS) {
                    long count = millisUntilFinished / DateUtils.DAY_IN_MILLIS;
                    if (count > 1)
                        time.append(count).append(" days ");
                    else
                        time.append(count).append(" day ");

                    millisUntilFinished = millisUntilFinished % DateUtils.DAY_IN_MILLIS;
                }

                // The time is rounded to the nearest second before formatting. A time of exactly
                // one day or less arrives here unsplit and is shown in hours, such as 24:00:00.
                time.append(DateUtils.formatElapsedTime(Math.round(millisUntilFinished / 1000.0)));
                myItem.setTitle(time.toString());
            }
        }.start();

        return true;
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cancel asks for confirmation first. On Yes it opens PlayActivity without sending
        // anything, and the edits remain only in GlobalVar.
        final Intent toPlayActivity = new Intent(this, PlayActivity.class);

        // The superclass result is ignored; this method returns true only for the two items
        // handled below.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case (R.id.cancel): {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Are you sure?")
                        .setMessage("Any unsaved changes will be lost!")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(toPlayActivity);
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();

                return true;
            }

            case (R.id.submitPlayers): {
                submitPlayers();
                return true;
            }

        }
        return false;
    }

    /**
     * Sends the global ids, names and salaries together with both challenge ids. Nothing is sent
     * while the available salary is below 0; at exactly 0 the lineup can still be submitted.
     */
    public void submitPlayers() {
        final Intent toPlayActivity = new Intent(this, PlayActivity.class);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("challengeId", GlobalVar.getInstance().getChallengeId());
        params.put("groupChallengeId", GlobalVar.getInstance().getGroupChallengeId());
        params.put("playerIds", GlobalVar.getInstance().getPlayerIds());
        params.put("playerNames", GlobalVar.getInstance().getPlayerNames());
        params.put("playerSalaries", GlobalVar.getInstance().getPlayerSalaries());

        if(GlobalVar.getInstance().getAvailableSalary() < 0){
            Toast.makeText(this, "Salary cap exceeded!", Toast.LENGTH_SHORT).show();
        }
        else{
            ParseCloud.callFunctionInBackground("saveUserSelection", params, new FunctionCallback<String>() {
                public void done(String results, ParseException e) {
                    if (e == null) {
                        // PlayActivity opens only after the server confirms the save; on failure
                        // the user stays on this screen with the lineup kept.
                        startActivity(toPlayActivity);
                        Toast.makeText(PlayerSelectActivity.this, "Players submitted Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayerSelectActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
