/*
 * Shows a list of players with a name, salary and match figure in each row. add stores each item
 * in both the base adapter and an own list, getCount and getItem read the own list, and getView
 * binds the item at a position into a new or recycled row.
 */
package com.ralrevex.play.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrevex.R;
import com.ralrevex.play.dataprovider.PlayerListDataProvider;

import java.util.ArrayList;
import java.util.List;

public class PlayerListAdapter extends ArrayAdapter {

 /**
  * Items in add order; positions in getView index this list.
  */
 List list = new ArrayList();
 public PlayerListAdapter(Context context, int resource) {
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
 public View getView(int position, View convertView, ViewGroup parent){
  View row = convertView;
  DataHandler handler;

  // A new row is inflated only when none is recycled, and its views are looked up once and kept in
  // the DataHandler tag.
  if (row == null) {

   LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
   row = layoutInflater.inflate(R.layout.player_list_view_cell, parent, false);

   handler = new DataHandler();
   handler.playerName = (TextView)row.findViewById(R.id.playerNameTextView);
   handler.playerSalary = (TextView)row.findViewById(R.id.playerSalaryTextView);
   handler.playerMatch = (TextView)row.findViewById(R.id.playerMatchesTextView);

   row.setTag(handler);

  } else {

   handler = (DataHandler)row.getTag();
  }

  PlayerListDataProvider dataProvider = (PlayerListDataProvider)this.getItem(position);

  handler.playerName.setText(dataProvider.getPlayerName());
  // Both numbers are turned into Strings first, because a plain int given to setText would be
  // taken as a string resource id.
  handler.playerSalary.setText(dataProvider.getPlayerSalary().toString());
  handler.playerMatch.setText(dataProvider.getPlayerMatch().toString());

  return row;
 }

 /**
  * Holds the row's views and is attached to the row as its tag.
  */
 static class DataHandler {
  TextView playerName;
  TextView playerSalary;
  TextView playerMatch;
 }
}
