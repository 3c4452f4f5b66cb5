// Stand-in for Google Maps' MapFragment (not served here): a real Fragment whose plain view holds
// a GoogleMap stand-in; the ready callbacks run once its view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private GoogleMapOptions options;
    private GoogleMap map;
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();

    /**
     * The options stay in a field rather than in the arguments Bundle, as Google Maps stores them,
     * so a fragment the system recreates has null options.
     */
    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment f = new MapFragment();
        f.options = options;
        return f;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) callback.onMapReady(map);
        else callbacks.add(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout vista = new LinearLayout(inflater.getContext());
        vista.setOrientation(LinearLayout.VERTICAL);
        vista.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        map = new GoogleMap(vista, options);
        return vista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback c : callbacks) c.onMapReady(map);
        callbacks.clear();
    }
}
