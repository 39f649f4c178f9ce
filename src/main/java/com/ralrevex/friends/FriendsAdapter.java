/*
 * Draws each FriendsListDataProvider as a list row with a round profile picture, username and
 * status icon. It keeps its own list next to ArrayAdapter's storage and answers getCount and
 * getItem from that list, so items must go in through add(Object). Rows are recycled with a
 * DataHandler stored in the view tag.
 */
package com.ralrevex.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevex.R;
import com.ralrevex.RoundImage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends ArrayAdapter {
    /**
     * Mirrors every add. getCount and getItem read only this list, so items changed through other
     * ArrayAdapter methods are not seen here.
     */
    List list = new ArrayList();
    public FriendsAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void add(Object object) {
        super.add(object);
        list.add(object);
    }

    @Override
    public int getCount() {
        // Row count comes from the mirrored list, not from ArrayAdapter's own storage.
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

        // A new row is inflated and its three views are looked up once, then stored in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater layoutInflator = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflator.inflate(R.layout.friends_list_view_cell, parent, false);

            handler = new DataHandler();

            handler.pp = (ImageView) row.findViewById(R.id.friendPPImageView);
            handler.uname = (TextView) row.findViewById(R.id.userNameTextView);
            handler.fs = (ImageView) row.findViewById(R.id.friendStatusImageView);

            row.setTag(handler);
        } else {
            handler = (DataHandler) row.getTag();
        }

        // The cast holds because FriendsActivity adds only FriendsListDataProvider items.
        final FriendsListDataProvider friendsListDataProvider = (FriendsListDataProvider) this.getItem(position);


        handler.uname.setText(friendsListDataProvider.getUsername());
        handler.fs.setImageResource(friendsListDataProvider.getFriendStatus());


        if(friendsListDataProvider.getFriendPP() != null) {
            // Use a DataHandler reference so it can be used in the callback

            final DataHandler handler1 = handler;

            // Picasso loads the file's URL and shows default_pp until it arrives. On failure the
            // default image is set again.
            Picasso.with(row.getContext()).load(friendsListDataProvider.getFriendPP().getUrl()).placeholder(R.drawable.default_pp).into(handler1.pp, new Callback() {
                @Override
                public void onSuccess() {
                    // Relies on Picasso having placed a BitmapDrawable in the view, which the cast
                    // needs; its bitmap is then re-wrapped as a RoundImage.
                    Bitmap bm = ((BitmapDrawable) handler1.pp.getDrawable()).getBitmap();
                    RoundImage roundedImage = new RoundImage(bm);
                    handler1.pp.setImageDrawable(roundedImage);
                }

                @Override
                public void onError() {
                    handler1.pp.setImageResource(R.drawable.default_pp);
                }
            });

        } else {
            // A recycled row may still show another friend's picture
            handler.pp.setImageResource(R.drawable.default_pp);
        }
        return row;
    }

    /**
     * Caches one row's views: picture, username and status icon.
     */
    static class DataHandler {
        ImageView pp;
        TextView uname;
        ImageView fs;
    }
}
