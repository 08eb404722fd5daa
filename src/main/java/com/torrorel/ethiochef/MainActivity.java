/*
 * Hosts the app's drawer sections, swapping one new fragment into the container each time a drawer
 * item is picked, and opens FoodSearch from the toolbar's search action. On creation it registers
 * itself with SubsUtils as the subscription listener, starts Subscription's check, forwards any
 * Food extra in its launching Intent to FoodDetial and schedules NotificationService as a daily
 * unique work. The two listener callbacks record the subscription state. Losing the subscription
 * also clears Login's "User" flag and sends the user back to Login, and this activity finishes
 * unless that login returns RESULT_OK.
 */
package com.torrorel.ethiochef;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.service.NotificationService;
import com.torrorel.ethiochef.ui.Contact;
import com.torrorel.ethiochef.ui.Developers;
import com.torrorel.ethiochef.ui.FoodVideos;
import com.torrorel.ethiochef.ui.SavedRecipe;
import com.torrorel.ethiochef.ui.category.CategoryFragment;
import com.torrorel.ethiochef.ui.home.HomeFragment;
import com.torrorel.ethiochef.utils.SubsUtils;
import com.torrorel.ethiochef.utils.Subscription;
import com.torrorel.ethiochef.utils.SubscriptionListener;

import java.util.concurrent.TimeUnit;

/**
 * The main screen: a drawer with the six sections, a search action, the subscription check and
 * the daily notification schedule.
 */
public class MainActivity extends AppCompatActivity implements SubscriptionListener {
    /**
     * Request code that ties onActivityResult to the Login screen started from unSubscribed().
     */
    private static final int LOGIN_REQUEST = 300;
    /**
     * Kept as a field because the navigation listener closes the drawer after every pick.
     */
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon in the toolbar and opens or closes the drawer when it is
        // tapped; app_name is used as both its open and its close description.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Returning true marks the tapped item as handled; ShowSection also checks it, so the
        // highlight follows the shown section.
        navigationView.setNavigationItemSelectedListener(item -> {
            ShowSection(item);
            drawer.closeDrawers();
            return true;
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment that
        // was shown, and replacing it here would reset the section to Home.
        if (savedInstanceState == null)
            ShowSection(navigationView.getMenu().findItem(R.id.nav_home));

        // The listener is set before initSubscription runs, so it is in place for any callback
        // that the check makes.
        SubsUtils.getInstance().setSubscribitionListner(this);
        Subscription.getSubscription(this).initSubscription();

        // A tapped notification brings its food along.
        Food food = (Food) getIntent().getSerializableExtra("Food");
        // The recipe opens on top of this activity, so going back from it lands on the drawer
        // screen.
        if (food != null) {
            Intent intent = new Intent(this, FoodDetial.class);
            intent.putExtra("Food", food);
            startActivity(intent);
        }

        // One run of NotificationService per day.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationService.class, 1, TimeUnit.DAYS).build();
        // KEEP with the fixed name "Notification" leaves an existing schedule in place, so each
        // new launch neither restarts the daily period nor adds a second copy.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("Notification", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Maps the item's id to a new fragment, and any id not listed, nav_home included, falls to
     * HomeFragment. It is called from the drawer listener and from onCreate with the home item.
     */
    public void ShowSection(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_category:
                fragment = new CategoryFragment();
                break;
            case R.id.nav_videos:
                fragment = new FoodVideos();
                break;
            case R.id.nav_saved:
                fragment = new SavedRecipe();
                break;
            case R.id.nav_developers:
                fragment = new Developers();
                break;
            case R.id.nav_contact:
                fragment = new Contact();
                break;
            default:
                fragment = new HomeFragment();
        }
        // Taking the check and the title from the item keeps the drawer highlight and the toolbar
        // title in step with the section, also on the first call from onCreate.
        item.setChecked(true);
        setTitle(item.getTitle());
        // No back stack entry is added, so Back leaves the activity instead of stepping through
        // earlier sections.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the search action is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, FoodSearch.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void subscribed() {
        Subscription.getSubscription(this).setSubscription(true);
    }

    @Override
    public void unSubscribed() {
        // Clears the stored subscription and the "User" flag that Login keeps in preferences named
        // after its own class.
        Subscription.getSubscription(this).setSubscription(false);
        getSharedPreferences(Login.class.getName(), MODE_PRIVATE).edit().putBoolean("User", false).apply();
        Intent intent = new Intent(this, Login.class);
        // Login is started for a result with "result" set to true, and onActivityResult decides
        // whether this screen stays.
        intent.putExtra("result", true);
        startActivityForResult(intent, LOGIN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any outcome of that login other than RESULT_OK, pressing back included, closes the main
        // screen instead of leaving it open without a sign-in.
        if (requestCode == LOGIN_REQUEST && resultCode != RESULT_OK)
            finish();
    }
}
