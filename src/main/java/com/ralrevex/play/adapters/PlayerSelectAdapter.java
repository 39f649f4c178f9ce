/*
 * Shows the team-selection slots, each row either holding a chosen player or standing empty, an
 * empty slot being marked by a role name such as Batsman or Flex in its name field. getView binds
 * each slot and sets the icon to add for an empty slot and delete for a filled one. Tapping add
 * opens PlayerListActivity for that slot's position and role; tapping delete empties the slot in
 * the GlobalVar team lists, in the item and in the row, gives the player's salary back to the
 * available budget and lowers the player count. Items sit both in the base adapter and in an own
 * list that getCount and getItem read.
 */
package com.ralrevex.play.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevex.GlobalVar;
import com.ralrevex.R;
import com.ralrevex.play.PlayerListActivity;
import com.ralrevex.play.PlayerSelectActivity;
import com.ralrevex.play.dataprovider.PlayerSelectListDataProvider;

import java.util.ArrayList;
import java.util.List;

public class PlayerSelectAdapter extends ArrayAdapter {

    /**
     * Items in add order; a row's position is also the slot index used in the GlobalVar lists.
     */
    List list = new ArrayList();

    public PlayerSelectAdapter(Context context, int resource) {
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
    public View getView(final int position, View convertView, ViewGroup parent){
        View row = convertView;
        DataHandler handler;

        // A new row is inflated only when none is recycled, and its three views are looked up once
        // and kept in the DataHandler tag.
        if (row == null) {

            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.player_select_view_cell, parent, false);

            handler = new DataHandler();
            handler.addRemove = (ImageView)row.findViewById(R.id.playerAddRemove);
            handler.playerName = (TextView)row.findViewById(R.id.playerName);
            handler.playerSalary = (TextView)row.findViewById(R.id.playerSalary);

            row.setTag(handler);

        } else {

            handler = (DataHandler)row.getTag();
        }

        final PlayerSelectListDataProvider dataProvider = (PlayerSelectListDataProvider)this.getItem(position);

        // A Flex slot gets a " (x2)" suffix after its name; an empty Flex slot then reads "Flex
        // (x2)", which still starts with Flex, so the prefix checks below treat it as empty.
        if (dataProvider.getPlayerRole().equals("Flex")) {
            handler.playerName.setText(dataProvider.getPlayerName()+" (x2)");
        } else {
            handler.playerName.setText(dataProvider.getPlayerName());
        }

        // Converted to a String because an int given to setText would be read as a resource id.
        handler.playerSalary.setText(dataProvider.getPlayerSalary().toString());
        // An empty slot still shows its role name as the player name
        if (dataProvider.getPlayerName().startsWith("Batsman")
                || dataProvider.getPlayerName().startsWith("Bowler")
                || dataProvider.getPlayerName().startsWith("All Rounder")
                || dataProvider.getPlayerName().startsWith("Wicket Keeper")
                || dataProvider.getPlayerName().startsWith("Flex")) {
            handler.addRemove.setImageResource(R.drawable.add);
        } else {
            handler.addRemove.setImageResource(R.drawable.delete);
        }

        // Copied into a final local so the anonymous listener can reach this row's views; position
        // is final for the same reason.
        final DataHandler capturedHandler = handler;
        handler.addRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.i("Onclidk","clicked");
                // Decides from the text now shown in the row rather than from the item, so after a
                // delete, which rewrites that text to the role name, the same button acts as add.
                if (capturedHandler.playerName.getText().toString().startsWith("Batsman")
                        || capturedHandler.playerName.getText().toString().startsWith("Bowler")
                        || capturedHandler.playerName.getText().toString().startsWith("All Rounder")
                        || capturedHandler.playerName.getText().toString().startsWith("Wicket Keeper")
                        || capturedHandler.playerName.getText().toString().startsWith("Flex")) {

                    Intent toPlayerListIntent = new Intent(getContext(), PlayerListActivity.class);
                    // The slot index and its role travel as extras, so the list screen knows which
                    // slot it is filling.
                    toPlayerListIntent.putExtra("Position", position);
                    toPlayerListIntent.putExtra("PlayerRole", dataProvider.getPlayerRole());
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from the adapter's context
                    // even when that context is not an Activity.
                    toPlayerListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(toPlayerListIntent);


                } else {

                    // The three GlobalVar lists are indexed by slot, so the same position clears
                    // the id, puts back the role name and zeroes the salary.
                    GlobalVar.getInstance().getPlayerIds().set(position,"");
                    GlobalVar.getInstance().getPlayerNames().set(position,dataProvider.getPlayerRole());
                    GlobalVar.getInstance().getPlayerSalaries().set(position,0);

                    // The salary is read from the item before it is zeroed below; with 50
                    // available and a player costing 8, for example, the available salary becomes
                    // 58 and the player count drops by one.
                    GlobalVar.getInstance().setAvailableSalary(GlobalVar.getInstance().getAvailableSalary() + dataProvider.getPlayerSalary());
                    GlobalVar.getInstance().setTotalPlayers(GlobalVar.getInstance().getTotalPlayers() - 1);
                    // The item is emptied too, so the row shows an empty slot when it is drawn again.
                    dataProvider.setPlayerName(dataProvider.getPlayerRole());
                    dataProvider.setPlayerSalary(0);
                    dataProvider.setPlayerId("");

                    // The row's views are updated directly, so the emptied slot shows at once
                    // without a list refresh.
                    capturedHandler.playerName.setText(dataProvider.getPlayerRole());
                    capturedHandler.playerSalary.setText("0");
                    capturedHandler.addRemove.setImageResource(R.drawable.add);

                    PlayerSelectActivity playerSelectActivity = new PlayerSelectActivity();
                    playerSelectActivity.updateText();

                }


            }
        });

        return row;
    }

    /**
     * Holds the row's views and is attached to the row as its tag.
     */
    static class DataHandler {
        TextView playerName;
        TextView playerSalary;
        ImageView addRemove;
    }


}
