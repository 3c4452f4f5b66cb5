// Stand-in for Google Play services' LocationServices and its fused provider (not served here):
// it hands on to Android's LocationManager, so fixes come from the device's GPS and network
// providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api<Void> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private static final String[] PROVEEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        private final Map<LocationListener, android.location.LocationListener> escuchas = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            LocationManager lm = manager(client);
            android.location.LocationListener escucha = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            escuchas.put(listener, escucha);
            for (String p : PROVEEDORES) {
                if (lm.getAllProviders().contains(p)) {
                    // Only the fastest interval reaches LocationManager, with no minimum distance.
                    // The request's interval and priority are ignored in this stub, while Google's
                    // fused provider uses both.
                    lm.requestLocationUpdates(p, request.fastestInterval, 0, escucha, Looper.getMainLooper());
                }
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener escucha = escuchas.remove(listener);
            if (escucha != null) manager(client).removeUpdates(escucha);
        }

        /** Android's providers keep no batch, so there is nothing to flush. */
        public void flushLocations(GoogleApiClient client) {
        }

        /** The newest last known fix of the GPS and network providers, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location mejor = null;
            for (String p : PROVEEDORES) {
                Location l = lm.getAllProviders().contains(p) ? lm.getLastKnownLocation(p) : null;
                if (l != null && (mejor == null || l.getTime() > mejor.getTime())) mejor = l;
            }
            return mejor;
        }
    }
}
