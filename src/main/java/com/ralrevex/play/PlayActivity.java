/*
 * Hosts three fragments in a ViewPager: public, private and history challenge lists. An anonymous
 * FragmentPagerAdapter builds each fragment by position and labels each page from tabTitles. The
 * page count comes from the length of tabTitles, so the titles array and the switch in getItem
 * must stay in step.
 */
package com.ralrevex.play;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ralrevex.R;

/**
 * Shows the public, private and history challenge lists as three tabs.
 */
public class PlayActivity extends AppCompatActivity {

    /**
     * Tab titles, in the order getItem returns the fragments.
     */
    final int[] tabTitles = {R.string.public_tab, R.string.private_tab, R.string.history_tab};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        ViewPager playViewPager = (ViewPager) findViewById(R.id.playViewPager);
        // FragmentPagerAdapter calls getItem only for a page it has not already created; after
        // that it reuses the fragment from the fragment manager.
        playViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new PlayPublicActivity();
                    case 1:
                        return new PlayPrivateActivity();
                    // Position 2, and any position past it, gets the history fragment.
                    default:
                        return new PlayHistoryActivity();
                }
            }

            @Override
            public int getCount() {
                // Adding a title without adding a case would show a third history fragment under
                // the new title.
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabTitles[position]);
            }
        });
    }
}
