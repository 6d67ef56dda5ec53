/*
 * Hosts the discovery screen's bottom navigation and swaps the child fragment between Wi-Fi and
 * manual discovery. Each tab press replaces the child fragment, records the choice in shared
 * preferences under WIFI_REFRESH and sets selectedTab to 1 or 2. onCreate opens the preferences
 * and onCreateView binds the navigation view, and both must run before onStart. onStart calls
 * restoreSelectedTab, which reselects the stored tab through the same listener.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class DiscoveryTabFragment extends Fragment {


    /**
     * 1 for Wi-Fi, 2 for manual; starts at 1 before any tab is pressed.
     */
    private int selectedTab = 1;
    private BaseDiscoveryFragment currentFragment;
    private BottomNavigationView bottomNav;
    private SharedPreferences prefs;

    /**
     * currentFragment changes only when building and committing the transaction does not throw a
     * NullPointerException; on that exception the previous fragment stays recorded.
     */
    private void replaceFragment(BaseDiscoveryFragment what) {

        try {
            FragmentTransaction ftx = getChildFragmentManager().beginTransaction();
            ftx.replace(ViewIds.fragmentContainer, what);
            ftx.commit();
            this.currentFragment = what;
        } catch (NullPointerException npe) {
            // ignored
        }

    }

    /**
     * Returning true marks the item selected; any other menu id returns false and leaves the
     * fragment, the preference and selectedTab unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override

        public boolean onNavigationItemSelected(MenuItem item) {

            int itemId = item.getItemId();

            if (itemId == ViewIds.wifiTab) {
                replaceFragment(new WifiDiscoveryFragment());
                prefs.edit().putBoolean("WIFI_REFRESH", true).apply();
                selectedTab = 1;
                return true;
            } else if (itemId == ViewIds.manualTab) {
                replaceFragment(new ManualDiscoveryFragment());
                prefs.edit().putBoolean("WIFI_REFRESH", false).apply();
                selectedTab = 2;
                return true;
            }

            return false;
        }
        };

        @Override

        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            prefs = getActivity().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);


        }
              @Override

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View ret = inflater.inflate(LayoutIds.fragmentDiscoveryTabs, container, false);

            bottomNav = (BottomNavigationView) ret.findViewById(ViewIds.bottomNavigation);
            bottomNav.setOnNavigationItemSelectedListener(navListener);

            return ret;

        }

        @Override

        public void onStart() {

            super.onStart();

            restoreSelectedTab();



        }

        public Fragment getCurrentFragment() {

            return this.currentFragment;

        }

        public int getSelectedTab() {

            return this.selectedTab;

        }

        /**
         * Needs onCreateView to have run, since bottomNav is set there; selecting an item behaves
         * like a tap and goes through navListener.
         */
        public void selectTab(int tabId) {

            this.bottomNav.setSelectedItemId(tabId);

        }

        /**
         * Does nothing unless the host activity, which must implement DiscoveryTabNavigation,
         * reports global state. A stored tab of 1 or 2 reselects Wi-Fi when WIFI_REFRESH is true
         * or missing, and manual otherwise; the default 0 or any other value leaves the tab alone.
         */
        private void restoreSelectedTab() {

            int tab = this.prefs.getInt("last used tab pref key", 0);

            if (!((DiscoveryTabNavigation) getActivity()).hasGlobalState()) {
                return;
            }

            if (tab == 1 || tab == 2) {

                boolean wifiFragment = this.prefs.getBoolean("WIFI_REFRESH", true);

                this.selectTab(wifiFragment ? ViewIds.wifiTab: ViewIds.manualTab);

            }


        }

        }
