/*
 * Shows a home screen with a horizontal list and an image slider of dishes suggested for the
 * current time of day, plus a two-column grid of the latest foods that grows one page at a time
 * through a swipe-to-refresh gesture. onViewCreated wires the views and starts both loads. Fetch
 * asks FoodProvider for the next page starting at index and inserts an ad item after every fourth
 * food position. FetchMenuSuggestion fills the slider and list once. Errors from either request go
 * to ShowError, whose Retry action re-runs the load that failed; index and latestadapter are
 * shared by Fetch, RecreateList and the span lookup.
 */
package com.torrorel.ethiochef.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.torrorel.ethiochef.Adapter.FoodAdapter;
import com.torrorel.ethiochef.Adapter.ImageAdapter;
import com.torrorel.ethiochef.CategoryDetail;
import com.torrorel.ethiochef.Custom.ViewPagerSlider;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.Provders.FoodProvider;
import com.torrorel.ethiochef.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends Fragment {
    ViewPager viewPager;
    TabLayout tabLayout;
    RecyclerView menutimelist, latest;
    SwipyRefreshLayout swipyRefreshLayout;
    List <Integer> images = new ArrayList <>(Arrays.asList(R.drawable.preview_1, R.drawable.preview_2));
    FoodAdapter menutimeadapter, latestadapter;
    /**
     * count is the page size passed to LatestFood; index is the offset of the next page, advanced
     * by the number of foods received.
     */
    int count = 8, index = 0;
    private Snackbar snackbar;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewpager);
        menutimelist = view.findViewById(R.id.menutimelist);
        swipyRefreshLayout = view.findViewById(R.id.swipe);
        tabLayout = view.findViewById(R.id.tablayout);
        latest = view.findViewById(R.id.latestrecyclerview);
        latest.setHasFixedSize(false);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        latest.setLayoutManager(manager);

        // Items whose view type is 1 take one of the two columns and every other type fills a
        // whole row; the lookup reads the latestadapter field at layout time, so it follows any
        // adapter that RecreateList installs.
        manager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (latestadapter.getItemViewType(position)) {
                            case 1:
                                return 1;

                            default:
                                return 2;
                        }
                    }
                });
        menutimelist.setHasFixedSize(true);
        // The adapter starts empty before any fetch so the span lookup and onStart can query it
        // safely.
        latestadapter = new FoodAdapter(new ArrayList <>(), getActivity());
        latest.setAdapter(latestadapter);

        menutimelist.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        new ViewPagerSlider(viewPager, 5000);
        // The indicator is shown up front because Fetch runs immediately below, and its callback
        // clears the indicator.
        swipyRefreshLayout.setRefreshing(true);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A fetch starts only while the indicator is showing.
                if (swipyRefreshLayout.isRefreshing()) {
                    Fetch();
                }
            }
        });


        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Side padding with clipToPadding off lets the neighbouring pages show at the edges, with
        // a 50px gap between pages.
        viewPager.setPadding(100, 0, 100, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(50);
        Fetch();
        FetchMenuSuggestion();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void FetchMenuSuggestion() {
        // Once an adapter is set, later calls, including Retry, do nothing.
        if (menutimelist.getAdapter() == null) {
            // time is a string resource id; getCurrentMenuTime assigns one of four ids, so the -1
            // branch is not reached.
            final int time = getCurrentMenuTime();


            if (time != -1) {
                int menutimecode = CategoryDetail.menutimecode(time);
                // The trailing 0 and 8 are passed in the same positions as Fetch's index and
                // count.
                FoodProvider.getFoodProvider(getContext()).foodmenutime(menutimecode, new FoodProvider.FoodList() {
                    @Override
                    public void Foods(List <Food> Foods, String error) {
                        if (Foods != null) {
                            menutimeadapter = new FoodAdapter(Foods, getActivity());
                            menutimelist.setAdapter(menutimeadapter);

                            // The same food list feeds both the horizontal list and the slider,
                            // and the tabs follow the slider's pages.
                            viewPager.setAdapter(new ImageAdapter(Foods, getActivity()));
                            tabLayout.setupWithViewPager(viewPager);
                            // getView() is null if the view was destroyed before the response
                            // arrived.
                            if (getView() != null) {
                                getView().findViewById(R.id.menupro).setVisibility(View.GONE);
                                Button button = getView().findViewById(R.id.more);
                                button.setVisibility(View.VISIBLE);
                                button.setOnClickListener((view) -> {
                                    Intent intent = new Intent(getContext(), CategoryDetail.class);
                                    // The extra carries the string resource id, not the menu time
                                    // code.
                                    intent.putExtra("MenuTime", time);
                                    startActivity(intent);
                                });
                            }
                        } else {
                            // When both Foods and error are null, nothing is shown.
                            if (error != null) {
                                ShowError(error, 0);
                            }
                        }

                    }
                }, 0, 8);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first load is still running when the list is empty.
        if (latestadapter.getItemCount() == 0)
            swipyRefreshLayout.setRefreshing(true);

    }

    /**
     * Hours 0–11 give breakfast, 12–15 lunch, 16–20 supertime and 21–23 dinner; for example, hour
     * 15 gives lunch and hour 16 gives supertime, because each nested check only sees hours the
     * earlier checks rejected.
     */
    public int getCurrentMenuTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int menutime = -1;
        if (hour < 12) {
            menutime = R.string.breakfast;
        } else {
            if (hour < 16) {
                menutime = R.string.lunch;
            } else {//selecting the time order is very important
                if (hour < 21) {
                    menutime = R.string.supertime;
                } else {
                    menutime = R.string.dinner;
                }
            }
        }


        return menutime;
    }

    public void Fetch() {

        FoodProvider.getFoodProvider(getContext()).LatestFood((Foods, error) -> {

            if (Foods != null) {
                // index counts only real foods, not inserted ad items, so the next offset matches
                // the provider's own list.
                index += Foods.size();
                List<Food> newlist = new ArrayList <>();
                for (int i = 0; i < Foods.size(); i++) {
                    newlist.add(Foods.get(i));
                    // pos is the 1-based position of this food, counting the adapter's existing
                    // items but not ads added earlier in this batch. With an empty adapter and 8
                    // foods, i=3 gives pos 4 and i=7 gives pos 8, so an ad follows the 4th and 8th
                    // foods. Because getItemCount includes ads already in the adapter, later pages
                    // shift this pattern.
                    int pos=latestadapter.getItemCount()+i+1;
                    boolean span=(pos)>3&&(pos%4)==0;
                    Log.i("Span", "Foods: "+span );
                    if(span){
                        newlist.add(Food.getAdFood());
                    }

                }

                latestadapter.addLists(newlist);
                // Scrolling to the last item brings the newly added page into view.
                if (latestadapter.getItemCount() > 1) {
                    latest.smoothScrollToPosition(latestadapter.getItemCount() - 1);
                }
            } else {
                if (error != null) {
                    ShowError(error, 1);
                }
            }
            // The indicator is cleared after both success and failure.
            swipyRefreshLayout.setRefreshing(false);
        }, index, count);
    }

    public void ShowError(String error, int which) {
        // latest is null until onViewCreated has run, so no snackbar can be anchored.
        if (latest == null) {
            return;
        }
        snackbar = Snackbar.make(latest, error,
                Snackbar.LENGTH_LONG);
        snackbar.setAction("Retry", new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // A which of 0 retries the menu suggestion; any other value retries the latest
                // list and shows the indicator first, because Fetch clears it when done.
                if (which == 0) {
                    FetchMenuSuggestion();
                } else {
                    swipyRefreshLayout.setRefreshing(true);
                    Fetch();
                }
            }
        });
        snackbar.show();
    }

    @Override
    public void onPause() {
        // A snackbar still showing is dismissed so its Retry cannot fire after the screen is left.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        super.onPause();
    }

    /**
     * Starts the latest list over with a fresh empty adapter and offset 0, then fetches the first
     * page; the span lookup picks up the new adapter through the field.
     */
    public void RecreateList() {
        latestadapter = new FoodAdapter(new ArrayList <>(), getActivity());
        latest.setAdapter(latestadapter);
        index = 0;
        Fetch();
    }

}
