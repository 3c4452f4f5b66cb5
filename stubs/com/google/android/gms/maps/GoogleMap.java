// Stand-in for Google Maps' GoogleMap (not served here): no map is drawn; it keeps its camera,
// markers and listeners, and its plain view lists the markers' info windows, which answer taps.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final LinearLayout vista;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    private InfoWindowAdapter adapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(LinearLayout vista, GoogleMapOptions options) {
        this.vista = vista;
        // With no renderer, a tap on the plain map is a tap at its centre.
        vista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) mapClickListener.onMapClick(camera.target);
            }
        });
        camera = options != null && options.camera != null ? options.camera : new CameraPosition(new LatLng(0, 0), 0);
        pintar();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        pintar();
        return m;
    }

    public void clear() {
        markers.clear();
        pintar();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        // Only the target changes, so an update from newLatLngBounds keeps the old zoom in this
        // stub, while Google's map zooms to fit the box.
        camera = new CameraPosition(update.target, camera.zoom);
        pintar();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
        pintar();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
        infoWindowClickListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    /** With no tiles to draw, the map counts as loaded at once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback c) {
        c.onMapLoaded();
    }

    /** Showing the device's position needs a location permission, as on a device. */
    public void setMyLocationEnabled(boolean enabled) {
        Context c = vista.getContext();
        // Only the permission check is done. In this stub nothing is shown or tracked when
        // enabled, while Google's map draws the device's position and a my-location button.
        if (enabled && c.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && c.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    private void pintar() {
        vista.removeAllViews();
        TextView txtCamara = new TextView(vista.getContext());
        txtCamara.setText("Mapa " + camera.target.latitude + ", " + camera.target.longitude + " (zoom " + camera.zoom + ")");
        vista.addView(txtCamara);
        // Every marker's info window is built and listed at once in this stub, while Google's map
        // shows one only for the marker tapped or passed to showInfoWindow. Each redraw therefore
        // calls the adapter for every marker.
        for (final Marker m : markers) {
            View v = adapter != null ? adapter.getInfoWindow(m) : null;
            if (v == null && adapter != null) v = adapter.getInfoContents(m);
            if (v == null) {
                v = new TextView(vista.getContext());
                ((TextView) v).setText(m.getTitle());
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(m);
                }
            });
            vista.addView(v);
        }
    }
}
