/*
 * On creation it records whether the device is offline, builds the eleven drawer labels, wires the
 * drawer toggle and shows the first section. A drawer tap maps the position to a fragment and
 * swaps it into the container. Fragments report back through onSectionAttached, which sets the
 * title and remembers the section that searches are scoped to. Submitting a query replaces the
 * container with a search fragment for that section.
 */
package zw.co.dailynews;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import zw.co.dailynews.about.Sync;
import zw.co.dailynews.articles.Search;
import zw.co.dailynews.dao.NewsArticle;

/**
 * The launcher: a navigation drawer of sections beside one content frame. Sections 0..7 are the
 * news categories, then galleries, cartoons and the offline sync.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Eleven labels: positions 0 to 7 come from the category names and 8 to 10 are fixed. The
     * indexes must match the branches of selectSection.
     */
    private String[] sections = new String[11];
    /**
     * The section last reported by an attached fragment; searches are passed this number.
     */
    private int section = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Set before the first fragment is created below, because the lists read this flag to
        // choose between the API and the database.
        MyApplication.offlineMode = network == null || !network.isConnected();

        for (int i = 0; i < 8; i++) {
            sections[i] = NewsArticle.getCategoryName(i);
        }
        sections[8] = "Galleries";
        sections[9] = "Cartoons";
        sections[10] = "Sync offline articles";

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.navigation_drawer);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, sections));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSection(position);
                drawerLayout.closeDrawer(drawerList);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after the listener is added, so the toggle icon matches the drawer's current open
        // or closed state.
        drawerToggle.syncState();

        // On recreation the fragment manager restores the shown fragment itself; selecting section
        // 0 again would replace it.
        if (savedInstanceState == null) {
            selectSection(0);
        }
    }

    private void selectSection(int position) {
        Fragment fragment;
        if (position < 8) {
            // For categories the drawer position and the category index are the same number, so it
            // is passed for both.
            fragment = zw.co.dailynews.articles.List.newInstance(position, position);
        } else if (position == 8) {
            fragment = zw.co.dailynews.galleries.List.newInstance(position);
        } else if (position == 9) {
            fragment = zw.co.dailynews.cartoons.List.newInstance(position);
        } else {
            // Every position above 9 falls through to here, so 10 and any larger number open the
            // sync screen.
            fragment = Sync.newInstance(position);
        }
        show(fragment);
    }

    private void show(Fragment fragment) {
        // replace removes the previous fragment, so one section shows at a time. The commit is
        // asynchronous and the swap happens on a later main-loop pass.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** Called by each fragment as it attaches: the action bar shows its section's name. */
    public void onSectionAttached(int number) {
        section = number;
        getSupportActionBar().setTitle(sections[number]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The action view is collapsed before the fragment swap, so the query field does
                // not stay open over the results.
                searchItem.collapseActionView();
                show(Search.newInstance(section, query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Returning false leaves typing to the default handling; only a submitted query
                // starts a search.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; every other item gets
        // the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
