// Stand-in for Google Maps' StreetViewPanoramaOptions (not served here): the panorama to open and
// what the user may do in it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanoramaOptions {
    String panoId;
    LatLng position;
    boolean userNavigationEnabled = true, panningGesturesEnabled = true;

    public StreetViewPanoramaOptions panoramaId(String panoId) {
        this.panoId = panoId;
        return this;
    }

    public StreetViewPanoramaOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public StreetViewPanoramaOptions userNavigationEnabled(boolean enabled) {
        userNavigationEnabled = enabled;
        return this;
    }

    public StreetViewPanoramaOptions panningGesturesEnabled(boolean enabled) {
        panningGesturesEnabled = enabled;
        return this;
    }
}
