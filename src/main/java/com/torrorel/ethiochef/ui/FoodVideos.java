/*
 * Lists food videos in a vertical RecyclerView built in code, loads them through FoodProvider and
 * offers a retry on failure. onCreateView builds the layout and an empty FoodVideosAdapter, then
 * calls load. The provider's callback either fills the adapter or calls ShowError, which shows a
 * Snackbar whose Retry action calls load again on the same view, so retries can repeat until a
 * list arrives.
 */
package com.torrorel.ethiochef.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torrorel.ethiochef.Adapter.FoodVideosAdapter;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.Provders.FoodProvider;

import java.util.ArrayList;
import java.util.List;

public class FoodVideos extends Fragment {





    /**
     * Set in onCreateView before load runs, since the load callback writes into it.
     */
    FoodVideosAdapter videosAdapter;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the fragment's lifecycle as well as the activity, and it starts with an
        // empty list until the provider answers.
        videosAdapter = new FoodVideosAdapter(new ArrayList<>(),getActivity(),getLifecycle());
        recyclerView.setAdapter(videosAdapter);
        load(linearLayout);
        linearLayout.addView(recyclerView);
        return linearLayout;
    }

    public void load(View linearLayout) {
        FoodProvider.getFoodProvider(getContext()).videos((foodList, err) -> {
            // A callback that brings neither a list nor an error changes nothing.
            if (foodList != null) {
                Log.i("VideoF",foodList.size() + " size");
                // addAll replaces the entries already listed with the loaded ones.
                videosAdapter.addAll(foodList);
                videosAdapter.notifyDataSetChanged();
            } else if (err != null) {
                ShowError(err,linearLayout);
            }
        });
    }

    public void ShowError(String err,View mainview) {
        Snackbar error = Snackbar.make(mainview, err, Snackbar.LENGTH_LONG);
        error.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               load(mainview);
            }
        });

        error.show();
    }
}
