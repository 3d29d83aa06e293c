/*
 * Hosts four screens in one container and switches between them from the bottom navigation by
 * hiding one fragment and showing another, so each keeps its state while out of sight. TABS, TAGS
 * and fragments share one index, which ties a nav item to its tag and its instance; sendToDownList
 * and the options menu rely on home sitting at 0 and the download list at 2. The field active
 * follows the shown fragment, and back presses and permission results are passed on to it. The
 * options menu reloads the home feed and then switches to the home tab.
 */
package com.solnovio.vlivedownwithfragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnovio.vlivedownwithfragment.downlink.DownlinkFragment;
import com.solnovio.vlivedownwithfragment.downlist.DownlistFragment;
import com.solnovio.vlivedownwithfragment.home.DownloadVideoItem;
import com.solnovio.vlivedownwithfragment.home.HomeFragment;
import com.solnovio.vlivedownwithfragment.storage.StorageFragment;

public class MainActivity extends AppCompatActivity {

    private static final int[] TABS = {R.id.nav_home, R.id.nav_link, R.id.nav_downlist, R.id.nav_storage};
    private static final String[] TAGS = {"home", "downlink", "downlist", "storage"};

    /**
     * Indexed like TABS and TAGS, and filled in onCreate before any listener or call can read it.
     */
    private final Fragment[] fragments = new Fragment[TABS.length];
    private Fragment active;
    BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every screen is added at once so that the download list and its Fetch exist before a
        // pick reaches it. A recreated activity gets its fragments back from the manager.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            // After recreation the manager already holds a tagged fragment, and reusing it keeps a
            // second copy out of the container.
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                fragments[i] = i == 0 ? new HomeFragment() : i == 1 ? new DownlinkFragment()
                        : i == 2 ? new DownlistFragment() : new StorageFragment();
                transaction.add(R.id.fragment_container, fragments[i], TAGS[i]);
                // On a fresh start only home, at index 0, stays visible.
                if (i > 0) {
                    transaction.hide(fragments[i]);
                }
            }
            // The first visible fragment becomes active, so after a restore the tab that was
            // showing goes on receiving back and permission events.
            if (!fragments[i].isHidden() && active == null) {
                active = fragments[i];
            }
        }
        // commitNow adds the fragments before onCreate returns, so a pick sent to index 2 right
        // after start finds an attached download list.
        transaction.commitNow();

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                for (int i = 0; i < TABS.length; i++) {
                    // An id not in TABS falls through to false, which leaves the nav selection
                    // unchanged.
                    if (TABS[i] == item.getItemId()) {
                        getSupportFragmentManager().beginTransaction().hide(active).show(fragments[i]).commit();
                        // active changes at once although commit runs later, so the next tap hides
                        // the fragment just shown.
                        active = fragments[i];
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void sendToDownList(DownloadVideoItem item) {
        ((DownlistFragment) fragments[2]).addDownLoadList(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        HomeFragment home = (HomeFragment) fragments[0];
        if (item.getItemId() == R.id.menu_chart) {
            home.getMainSitePre();
        } else if (item.getItemId() == R.id.menu_recent) {
            home.getRecentSitePre();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Selecting the item runs the nav listener above, which shows home, where the reload
        // appears.
        bottomNavigationView.setSelectedItemId(R.id.nav_home);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (active instanceof IOnBackPressed && ((IOnBackPressed) active).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    // The fragments ask through ActivityCompat on this activity, so the answer arrives here and
    // goes on to the screen that asked.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        active.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
