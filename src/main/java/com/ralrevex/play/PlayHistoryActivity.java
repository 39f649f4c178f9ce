/*
 * Fragment listing past group challenges, fetched from the cloud function
 * getHistoryGroupChallengeInfo each time its view is created. onCreateView inflates the layout,
 * starts the call and returns the view at once, so the list is empty until the answer arrives. The
 * callback refills parallel lists and builds two display lines per result. It then installs a
 * fresh HistoryChallengesAdapter on the list view and adds one row per result in list order.
 */
package com.ralrevex.play;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevex.R;
import com.ralrevex.play.adapters.HistoryChallengesAdapter;
import com.ralrevex.play.dataprovider.HistoryChallengesListDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PlayHistoryActivity extends Fragment {

    /**
     * Replaced by a new adapter on every answer rather than cleared.
     */
    HistoryChallengesAdapter adapter;
    /**
     * Parallel lists: entry i of each belongs to the same result; dispLine1 and dispLine2 hold the
     * two lines of text shown for row i.
     */
    ArrayList<String> challengeNames = new ArrayList<String>();
    ArrayList<String> groupchallengeIds = new ArrayList<String>();
    ArrayList<Date> challengeStart = new ArrayList<Date>();

    ArrayList<Date> challengeEnd = new ArrayList<Date>();
    ArrayList<String> challengeIds = new ArrayList<String>();
    ArrayList<String> groupNames = new ArrayList<String>();
    ArrayList<Boolean> challengeStates = new ArrayList<Boolean>();

    /**
     * Formats dates as day-of-week, month abbreviation, two-digit day and four-digit year, in
     * English on any device locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy", Locale.ENGLISH);
    ArrayList<String> dispLine1 = new ArrayList<String>();
    ArrayList<String> dispLine2 = new ArrayList<String>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        // Declared final so the callback can use it; the adapter is set on this view whenever the
        // answer arrives.
        final ListView historyChallengeListView = (ListView)rootView.findViewById(R.id.historyChallengeListView);

        HashMap<String, Object> params = new HashMap<String, Object>();
        ParseCloud.callFunctionInBackground("getHistoryGroupChallengeInfo", params, new FunctionCallback<List<HashMap>>() {
            public void done(List<HashMap> results, ParseException e) {
                // The fragment outlives its view, so the lists still hold the last answer's rows
                // when the view is made again.
                challengeIds.clear();
                challengeNames.clear();
                groupchallengeIds.clear();
                challengeStart.clear();
                challengeEnd.clear();
                groupNames.clear();
                dispLine1.clear();
                dispLine2.clear();
                // On error the message is logged and the lists stay empty.
                if (e == null) {
                    for (HashMap result : results) {
                        challengeIds.add(result.get("challengeId").toString());
                        challengeNames.add(result.get("challengeName").toString());
                        groupchallengeIds.add(result.get("groupChallengeId").toString());
                        // The start and end values are cast to Date, so the answer must carry them
                        // as dates or the cast throws.
                        challengeStart.add((Date) result.get("challengeStartDate"));
                        challengeEnd.add((Date) result.get("challengeEndDate"));
                        groupNames.add(result.get("groupName").toString());

                        // The first line shows only the group name; the second adds the challenge
                        // name with its date range.
                        dispLine1.add(result.get("groupName").toString());
                        // The text reads challenge name (start - end), with both dates in sdf's
                        // format.
                        dispLine2.add(result.get("challengeName").toString()+" ("+sdf.format(result.get("challengeStartDate"))+" - "+sdf.format(result.get("challengeEndDate"))+")");
                    }
                }else{
                    Log.i("Sam Debug",e.getMessage());
                }
                // A new adapter per answer means no rows from an earlier answer can remain on the
                // list view.
                adapter = new HistoryChallengesAdapter(getContext(),R.layout.challenge_list_view_cell);
                historyChallengeListView.setAdapter(adapter);
                // After a successful fill, results.size() equals the size of every list; the null
                // check ends the loop at once when no results came back.
                for(int i=0;results != null && i<results.size();i++){
                    HistoryChallengesListDataProvider dataProvider = new HistoryChallengesListDataProvider(dispLine1.get(i),dispLine2.get(i),challengeStart.get(i),groupchallengeIds.get(i),challengeIds.get(i));
                    adapter.add(dataProvider);
                }
            }
        });

        return rootView;
    }
}
