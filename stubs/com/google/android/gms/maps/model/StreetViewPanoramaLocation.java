// Stand-in for Google Maps' StreetViewPanoramaLocation (not served here): the panorama shown and
// where it stands.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final String panoId;
    public final LatLng position;

    public StreetViewPanoramaLocation(String panoId, LatLng position) {
        this.panoId = panoId;
        this.position = position;
    }
}
