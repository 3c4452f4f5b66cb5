// Stand-in for Google Maps' SupportStreetViewPanoramaFragment (not served here): a real support
// Fragment showing a plain view that names the panorama; the ready callbacks run once it exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private StreetViewPanoramaOptions options;
    private StreetViewPanorama panorama;
    private final List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<>();

    /**
     * The options stay in a field rather than in the arguments Bundle, as Google Maps stores them,
     * so a fragment the system recreates opens with null options.
     */
    public static SupportStreetViewPanoramaFragment newInstance(StreetViewPanoramaOptions options) {
        SupportStreetViewPanoramaFragment f = new SupportStreetViewPanoramaFragment();
        f.options = options;
        return f;
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama != null) callback.onStreetViewPanoramaReady(panorama);
        else callbacks.add(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panorama = new StreetViewPanorama(options);
        // Google Maps draws the panorama imagery, but this stub shows only a TextView with the
        // panorama id and position.
        TextView vista = new TextView(inflater.getContext());
        vista.setGravity(Gravity.CENTER);
        vista.setBackgroundColor(Color.rgb(0x9E, 0xC5, 0xE8));
        String texto = "Street View";
        if (options != null && options.panoId != null) texto += " " + options.panoId;
        if (options != null && options.position != null) texto += "\n" + options.position.latitude + ", " + options.position.longitude;
        vista.setText(texto);
        return vista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnStreetViewPanoramaReadyCallback c : callbacks) c.onStreetViewPanoramaReady(panorama);
        callbacks.clear();
    }
}
