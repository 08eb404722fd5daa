/*
 * Shows the recipe categories with a search box and a row of meal-time buttons, all built in code.
 * onCreateView stacks the search view, the buttons, a progress bar and a RecyclerView, then calls
 * fetchCategory. Its callback tags main and sub categories, inserts ad entries and stores the
 * result in categories, which Search filters and SetAdapter pushes to the adapter. A failed fetch
 * shows a Snackbar that stays until Retry calls fetchCategory again or onPause dismisses it. Each
 * meal-time button opens CategoryDetail with its string resource id.
 */
package com.torrorel.ethiochef.ui.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torrorel.ethiochef.Adapter.CategoryAdapter;
import com.torrorel.ethiochef.CategoryDetail;
import com.torrorel.ethiochef.Model.Category;
import com.torrorel.ethiochef.MyUtils;
import com.torrorel.ethiochef.Provders.CategoryProvider;
import com.torrorel.ethiochef.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    LinearLayout linearlayout;
    ProgressBar progressBar;
    /**
     * Holds the full list from the last fetch, ad entries included. Search always filters this
     * list, never the one on screen, and closing the search view shows it again.
     */
    List<Category> categories = new ArrayList<>();
    /**
     * String resource ids, in order, for the buttons built by addMenuTime; each id is also the
     * value passed to CategoryDetail.
     */
    int[] menutime = {R.string.breakfast, R.string.lunch, R.string.supertime, R.string.dinner};
    /**
     * Kept so that onPause can dismiss an indefinite error Snackbar.
     */
    private Snackbar snackbar;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        linearlayout = new LinearLayout(getContext());
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        SearchView searchView = new SearchView(getContext());
        searchView.setBackgroundResource(R.drawable.card_bg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dpsize = MyUtils.dip2pix(getContext(), 8);
        layoutParams.setMargins(dpsize, dpsize, dpsize, dpsize);
        searchView.setLayoutParams(layoutParams);
        // Not iconified, so the search field is open from the start.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search Category");
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is filtered on every change as the user types, so the submit handler
                // only repeats the last search.
                Search(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                SetAdapter(categories);
                return false;
            }
        });
        // The progress bar shows until the first successful fetch hides it; a failed fetch leaves
        // it visible.
        progressBar = new ProgressBar(getContext());
        recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        linearlayout.setBackgroundColor(Color.WHITE);
        linearlayout.addView(searchView);
        linearlayout.addView(addMenuTime());
        linearlayout.addView(progressBar);
        linearlayout.addView(recyclerView);
        int progresssize = MyUtils.dip2pix(getContext(), 50);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(progresssize, progresssize);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        progressBar.setLayoutParams(layoutParams1);
        // The adapter starts on the empty categories list; fetchCategory later replaces that field
        // with a new list and passes it through SetAdapter.
        categoryAdapter = new CategoryAdapter(categories, getActivity());
        recyclerView.setAdapter(categoryAdapter);
        fetchCategory();
        return linearlayout;
    }

    public void fetchCategory() {
        CategoryProvider.getCategoryProvider(getContext())
                .getallCategory((category, err) -> {
                    if (category != null) {
                        progressBar.setVisibility(View.GONE);
                        // Main categories get type 0 and sub categories type 1; all mains come
                        // before all subs. The list starts anew, as the fragment outlives its view.
                        categories = new ArrayList<>();
                        categories.addAll(handleType(category.getMaincat(), 0));
                        categories.addAll(handleType(category.getSubcat(), 1));
                        List<Category> list = new ArrayList<>();
                        // an ad entry follows every second category
                        for (int i = 0; i < categories.size(); ) {
                            list.add(categories.get(i));
                            // i counts the categories added so far, so 5 categories become c1, c2,
                            // ad, c3, c4, ad, c5.
                            boolean span = ++i > 1 && i % 2 == 0;
                            if (span) {
                                list.add(Category.adcategory());
                            }
                        }
                        categories = list;
                        SetAdapter(list);
                    } else if (err != null) {
                        ShowError(err);
                    }
                });
    }

    public void ShowError(String err) {
        // LENGTH_INDEFINITE keeps the message up, so onPause has to dismiss it.
        snackbar = Snackbar.make(linearlayout, err, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategory();
            }
        });

        snackbar.show();
    }

    public void SetAdapter(List<Category> arrayList) {
        categoryAdapter.setCategoryList(arrayList);
        // The whole list is redrawn, since the adapter is given no finer change notices.
        categoryAdapter.notifyDataSetChanged();
    }

    public void Search(String key) {
        List<Category> searchResult = new ArrayList<>();
        for (Category category : categories) {
            // The match is a case-insensitive substring test on the name; entries with a null name
            // never match, and an empty key matches every named entry.
            if (category.getName() != null && category.getName().toLowerCase().contains(key.toLowerCase())) {
                searchResult.add(category);
            }
        }
        // With no match, only the toast appears and the list on screen stays as it was.
        if (searchResult.size() == 0)
            Toast.makeText(getContext(), "No Category Found", Toast.LENGTH_SHORT).show();
        else
            SetAdapter(searchResult);
    }


    /**
     * Sets the type on each object in place and returns the same list, so the objects passed in
     * are changed themselves.
     */
    public List<Category> handleType(List<Category> categories, int type) {
        for (Category object : categories) {
            object.setType(type);
        }
        return categories;
    }

    public HorizontalScrollView addMenuTime() {
        int margin = MyUtils.dip2pix(getContext(), 8);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
        horizontalScrollView.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        for (int menuTime : menutime) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            Button button = new Button(getContext());
            button.setBackgroundResource(R.drawable.card_bg);
            button.setPadding(margin, margin, margin, margin);
            button.setLayoutParams(layoutParams);
            button.setTextColor(getResources().getColor(R.color.colorAccent));
            button.setText(menuTime);
            button.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), CategoryDetail.class);
                // The extra is the string resource id, not the text.
                intent.putExtra("MenuTime", menuTime);
                startActivity(intent);
            });
            linearLayout.addView(button);
        }
        horizontalScrollView.addView(linearLayout);
        return horizontalScrollView;
    }

    @Override
    public void onPause() {
        // Dismissing here stops an indefinite Snackbar from staying up once the fragment is
        // paused.
        if (snackbar != null)
            snackbar.dismiss();
        super.onPause();
    }
}
