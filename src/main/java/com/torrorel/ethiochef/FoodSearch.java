/*
 * Searches foods as the user types: the toolbar's search action is expanded at start, every typed
 * or submitted query goes to the food provider, and the results fill a two-column grid through
 * FoodAdapter. A progress bar shows while a query runs and hides on a result, on an error or on a
 * blank query. Collapsing the search action closes the screen, and an error shows a snackbar whose
 * Retry repeats the same query.
 */
package com.torrorel.ethiochef;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torrorel.ethiochef.Adapter.FoodAdapter;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.Provders.FoodProvider;

import java.util.ArrayList;
import java.util.List;

public class FoodSearch extends AppCompatActivity {
    FoodAdapter foodAdapter;
    Toolbar toolbar;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_search);
        toolbar=findViewById(R.id.toolbar);
        recyclerView=findViewById(R.id.search_result);
        progressBar=findViewById(R.id.progress);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager=new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list; each search result replaces it through setFoods.
        foodAdapter=new FoodAdapter(new ArrayList<>(),this);
        recyclerView.setAdapter(foodAdapter);
        MenuItem menuItem=toolbar.getMenu().findItem(R.id.search);
        // Expanded at once so the field is open on arrival; collapsing it later ends the activity
        // through the listener below.
        menuItem.expandActionView();
        SearchView searchView = (SearchView)menuItem.getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search));

        // Clears the field before the text listener is set, so this submit starts no search.
        searchView.setQuery("",true);
      
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                Search(query);
                progressBar.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Searches on every keystroke, so several requests can overlap; the grid shows
                // whichever callback runs last.
                progressBar.setVisibility(View.VISIBLE);
                Search(query);
                return true;
            }
        });


        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                }
                else {
                    finish();
                }
                return true;
            }
        });
    }

    public void Search( String query){
        // A blank or whitespace-only query, e.g. "   ", only hides the progress bar and leaves the
        // previous results on screen.
        if (query.trim().equals("")){
            progressBar.setVisibility(View.GONE);
            return ;
        }
        FoodProvider.getFoodProvider(this).foodsearch(new FoodProvider.FoodList() {
            @Override
            public void Foods(List<Food> foods, String error) {
                // A non-null list, even an empty one, replaces the grid, and an empty one also
                // shows a toast naming the query; with both values null nothing changes.
                if (foods!=null){
                    progressBar.setVisibility(View.GONE);
                    foodAdapter.setFoods(foods);
                    foodAdapter.notifyDataSetChanged();
                    if (foods.size()==0){
                        Toast.makeText(FoodSearch.this,"foods not found for "+query,Toast.LENGTH_SHORT).show();
                    }
                }
                else   if (error!=null){
                    progressBar.setVisibility(View.GONE);
                    ShowError(error,query);

                }
            }
        },query);

    }
public void  ShowError(String error,String search){
    // Anchored on the root view; Retry reruns the search with the same query that failed.
    Snackbar snackbar =Snackbar.make(progressBar.getRootView(),error,Snackbar.LENGTH_LONG);
    snackbar.setAction("Retry", new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Search(search);
        }
    });
snackbar.show();
}
}
