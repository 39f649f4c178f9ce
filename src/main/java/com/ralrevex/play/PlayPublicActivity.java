/*
 * Fragment listing public group challenges from the cloud function getPublicGroupChallengeInfo and
 * keeping the list current through a Parse live query. onCreateView builds the list view with one
 * adapter. onResume fetches the list, subscribes to updates of the UpdateFrequencyCounter object
 * whose UpdateType is PublicGroupChallenge so each update triggers another fetch, and sets a row
 * click that toggles payout text. onPause unsubscribes and disconnects, so live reloads happen
 * only while the fragment is resumed. Each fetch refills thirteen parallel lists and rebuilds the
 * adapter rows in the same order.
 */
package com.ralrevex.play;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevex.R;
import com.ralrevex.play.adapters.PublicChallengesAdapter;
import com.ralrevex.play.dataprovider.PublicChallengesListDataProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SubscriptionHandling;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlayPublicActivity extends Fragment {
    PublicChallengesAdapter adapter;
    /**
     * Obtained in onResume and released in onPause, which the fragment lifecycle always runs after
     * onResume.
     */
    ParseLiveQueryClient parseLiveQueryClient;
    ParseQuery<ParseObject> parseQuery;
    ListView publicChallengeListView;
    View rootView;
    /**
     * Parallel lists: entry i of each belongs to the same result and to row i on screen, which the
     * row click relies on.
     */
    ArrayList<String> challengeNames = new ArrayList<String>();
    ArrayList<String> groupchallengeIds = new ArrayList<String>();
    ArrayList<Integer> groupChallengeBets = new ArrayList<Integer>();
    ArrayList<Integer> groupChallengeTotals = new ArrayList<Integer>();
    ArrayList<Integer> groupChallengeCounts = new ArrayList<Integer>();
    ArrayList<String> groupChallengePayouts = new ArrayList<String>();
    ArrayList<Date> challengeCutoff = new ArrayList<Date>();
    ArrayList<Date> challengeStart = new ArrayList<Date>();

    ArrayList<Date> challengeEnd = new ArrayList<Date>();
    ArrayList<String> challengeIds = new ArrayList<String>();
    ArrayList<String> groupNames = new ArrayList<String>();
    ArrayList<String> challengeStates = new ArrayList<String>();
    ArrayList<String> publicUserAlreadyPresent = new ArrayList<String>();

    /**
     * When run, unsubscribes and disconnects the live query client on its own thread and logs any
     * exception instead of throwing.
     */
    Thread thread = new Thread(new Runnable(){
        @Override
        public void run() {
            try {
                parseLiveQueryClient.unsubscribe(parseQuery);
                parseLiveQueryClient.disconnect();
            } catch (Exception e) {
                Log.e("Error",e.getMessage());
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_public, container, false);
        publicChallengeListView = (ListView)rootView.findViewById(R.id.publicChallengeListView);
        // One adapter for the life of the view; later fetches clear and refill it rather than
        // replace it.
        adapter = new PublicChallengesAdapter(getContext(),R.layout.detail_list_view_cell);
        publicChallengeListView.setAdapter(adapter);

        return rootView;
    }

    public void onResume()
    {
        super.onResume();
        updatePublicChallenges();
        // Reload the list whenever the public group challenge counter is updated
        parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        parseQuery = ParseQuery.getQuery("UpdateFrequencyCounter");
        parseQuery.whereEqualTo("UpdateType","PublicGroupChallenge");
        SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
        // Only UPDATE events trigger a reload; the object's fields are not read, since the change
        // alone starts a full fetch.
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
                updatePublicChallenges();
            }
        });
        // Set again on each resume, replacing the earlier listener.
        publicChallengeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The payout TextView is looked up in the tapped row's own view, so only that row
                // toggles; its text comes from the same index in groupChallengePayouts.
                TextView payoutTextView = (TextView) view.findViewById(R.id.payoutStructure);
                payoutTextView.setText(groupChallengePayouts.get(position));
                // A hidden payout is shown on the first tap and hidden again on the next.
                if(payoutTextView.getVisibility() == View.GONE) {
                    payoutTextView.setVisibility(View.VISIBLE);
                }
                else{
                    payoutTextView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * All lists are cleared when each answer arrives, just before they are refilled. Without this,
     * live-query reloads would append duplicates and shift the indexes; until then the lists still
     * match the rows on screen.
     */
    private void updatePublicChallenges() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The call takes no parameters; both resume and live-query events run this same fetch, and
        // an answer may arrive after another fetch has started.
        ParseCloud.callFunctionInBackground("getPublicGroupChallengeInfo", params, new FunctionCallback<List<HashMap>>() {
            public void done(List<HashMap> results, ParseException e) {
                challengeIds.clear();
                challengeNames.clear();
                groupchallengeIds.clear();
                groupChallengeBets.clear();
                groupChallengeCounts.clear();
                groupChallengeTotals.clear();
                groupChallengePayouts.clear();
                challengeCutoff.clear();
                challengeStart.clear();
                challengeEnd.clear();
                challengeStates.clear();
                publicUserAlreadyPresent.clear();
                groupNames.clear();

                // On error the message is logged and every list stays empty, so the loop below
                // adds no rows.
                if (e == null) {
                    for (HashMap result : results) {
                        challengeIds.add(result.get("challengeId").toString());
                        challengeNames.add(result.get("challengeName").toString());
                        groupchallengeIds.add(result.get("groupChallengeId").toString());
                        // Bet, count and total are cast to Integer, so the answer must carry them
                        // as integers; any other numeric type makes the cast throw.
                        groupChallengeBets.add((Integer)result.get("groupChallengeBet"));
                        groupChallengeCounts.add((Integer)result.get("groupChallengeCount"));
                        groupChallengeTotals.add((Integer)result.get("groupChallengeTotal"));
                        groupChallengePayouts.add((String)result.get("groupChallengePayout"));
                        challengeCutoff.add((Date)result.get("challengeCutoff"));
                        challengeStart.add((Date) result.get("challengeStartDate"));
                        challengeEnd.add((Date) result.get("challengeEndDate"));
                        // The active flag and the already-present flag are kept as text through
                        // toString, not as Boolean.
                        challengeStates.add(result.get("challengeActive").toString());
                        publicUserAlreadyPresent.add(result.get("userAlreadyPresent").toString());
                        groupNames.add(result.get("groupName").toString());
                    }
                }else{
                    Log.i("Sam Debug",e.getMessage());
                }

                // Clearing, then adding rows in list order, keeps row i aligned with index i for
                // the payout click.
                adapter.clear();
                for(int i=0;results != null && i<results.size();i++){
                    PublicChallengesListDataProvider dataProvider = new PublicChallengesListDataProvider(groupNames.get(i),
                            groupchallengeIds.get(i),
                            challengeIds.get(i),
                            challengeNames.get(i), challengeCutoff.get(i), challengeStart.get(i), challengeEnd.get(i), groupChallengeCounts.get(i), groupChallengeTotals.get(i), groupChallengeBets.get(i), publicUserAlreadyPresent.get(i));
                    adapter.add(dataProvider);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        // The order mirrors onResume: the query is unsubscribed before the client disconnects, so
        // no UPDATE event reloads the list while the fragment is paused.
        parseLiveQueryClient.unsubscribe(parseQuery);
        parseLiveQueryClient.disconnect();
        super.onPause();
    }
}
