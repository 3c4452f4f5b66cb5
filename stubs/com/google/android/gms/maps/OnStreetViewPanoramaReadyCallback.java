// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (not served here).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
