// Stand-in for Google Maps' LatLngBounds (not served here): the box around the points included
// in its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private double sur = Double.POSITIVE_INFINITY, norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.POSITIVE_INFINITY, este = Double.NEGATIVE_INFINITY;

        /**
         * Longitudes are taken as a plain min and max, whereas Google Maps' Builder and getCenter
         * also handle boxes that cross the 180th meridian.
         */
        public Builder include(LatLng p) {
            sur = Math.min(sur, p.latitude);
            norte = Math.max(norte, p.latitude);
            oeste = Math.min(oeste, p.longitude);
            este = Math.max(este, p.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (sur > norte) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
        }
    }
}
