/*
 * Shows a screen from R.layout.contact whose MapView drops one marker, titled "Marker", at fixed
 * coordinates once the map is ready. onViewCreated finds the MapView, hands it the saved state and
 * asks for the map asynchronously. The other overrides forward each fragment lifecycle event to
 * that same MapView, so mapview must be set before any of them run.
 */
package com.torrorel.ethiochef.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torrorel.ethiochef.R;

public class Contact extends Fragment {
    private MapView mapview;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {

        return inflater.inflate(R.layout.contact, container, false);
    }
    
     @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapview = view.findViewById(R.id.mapview);
        // The MapView needs its own onCreate, with the fragment's saved bundle, before getMapAsync
        // or any other forwarded call.
        mapview.onCreate(savedInstanceState);
        mapview.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // This callback runs only once the map has loaded, which is why the marker is
                // added here rather than right after getMapAsync.
                LatLng center = new LatLng(9.0122897, 38.7358369);

                googleMap.addMarker(new MarkerOptions().position(center).title("Marker"));
            }
        });
    }

    // The map follows the fragment's lifecycle, as MapView asks.
    @Override
    public void onStart() {
        super.onStart();
        mapview.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    public void onPause() {
        mapview.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapview.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapview.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed with the view, not with the fragment, because each onViewCreated
        // finds and creates a new MapView.
        mapview.onDestroy();
        super.onDestroyView();
    }
}
