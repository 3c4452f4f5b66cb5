/*
 * Runs as a started service that asks the fused location provider for high-accuracy fixes. It
 * passes each fix to a Messenger supplied in the start intent. onStartCommand builds the request,
 * drops any previous client and connects a new one. onConnected then registers this service for
 * updates, and onLocationChanged wraps each fix in a Bundle under EXTRA_LOCATION. The client sits
 * in a static field, so requestOneUpdate can read the last known location from other code while it
 * is connected. When Google Play services are unavailable, the service shows the platform's error
 * notification and stops.
 */
package com.zenvotra.clases;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Static so that requestOneUpdate can reach it. Each start replaces it with a new client.
	 */
	private static GoogleApiClient mGoogleApiClient;
	/**
	 * Fixes are requested every 30 s in milliseconds, but may arrive as often as every 5 s.
	 */
	private static final long POLLING_FREQ = 1000 * 30;
	private static final long FASTEST_UPDATE_FREQ = 1000 * 5;	
	private static final float MIN_ACCURACY = 25.0f;
	private static final float MIN_LAST_READ_ACCURACY = 500.0f;	
	private LocationRequest mLocationRequest;
	private Location mBestReading;
	public static final String EXTRA_LOCATION="LOC";
	public static final String EXTRA_MESSENGER="MESS";
	private Messenger messageHandler;
	OnServiceChangeLocation changeListener;
	public interface OnServiceChangeLocation{
		public void onChangeLocation(Location loc);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The start intent must carry a Messenger under EXTRA_MESSENGER, because onLocationChanged
		// sends every fix to it.
		messageHandler = (Messenger) intent.getExtras().get(EXTRA_MESSENGER);
		if (!servicesAvailable()) {
			this.stopSelf();
			return START_NOT_STICKY;
		}
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(POLLING_FREQ);
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_FREQ);
		
		// Runs before the new client is built, while the static field still points at the old
		// client.
		soltarCliente();
		mGoogleApiClient=new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		if(mGoogleApiClient!=null){
			mGoogleApiClient.connect();
		}
		// START_NOT_STICKY keeps the system from recreating the service on its own after killing
		// it. Such a restart would come without the start intent that holds the Messenger.
		return START_NOT_STICKY;
	}
	/**
	 * Returns null when no client is connected, when a SecurityException is thrown (it is
	 * swallowed), or when the provider has no last location.
	 */
	public static Location requestOneUpdate(){
		Location loc=null;
		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			try{
					LocationServices.FusedLocationApi.flushLocations(mGoogleApiClient);
					loc=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			} catch (SecurityException e) { }
		}
		return loc;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		if (mGoogleApiClient!=null) {
			if (mGoogleApiClient.isConnected())mGoogleApiClient.disconnect();			
		}
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		soltarCliente();
		super.onDestroy();
	}
	/**
	 * Stops the updates of the current client and disconnects it, so no fix reaches this service
	 * after it stops or from the client of an earlier start.
	 */
	private void soltarCliente() {
		if (mGoogleApiClient!=null) {
			if (mGoogleApiClient.isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
	}
	@Override
	public void onLocationChanged(Location location) {
		// mBestReading keeps only the latest fix, while a message is sent for every update.
		mBestReading=location;
		try {
			Message mes=new Message();
			Bundle b=new Bundle();
			b.putParcelable(EXTRA_LOCATION, location);
			mes.setData(b);
			// A RemoteException here is only printed, and the service keeps running.
			messageHandler.send(mes);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onConnected(Bundle dataBundle) {
	if (servicesAvailable()){
			try {
				// Without location permission this throws a SecurityException. Both exceptions are
				// ignored, so the client stays connected with no updates.
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest, this);
				//Limpio las localizaciones guardadas
				LocationServices.FusedLocationApi.flushLocations(mGoogleApiClient);
			} catch (SecurityException e) { 	} catch (IllegalStateException e) {	}
		}
	}
	@Override
	public void onConnectionSuspended(int cause) {	}
	/**
	 * Returns the provider's last location only if its accuracy is at most minAccuracy and its
	 * time is at least minTime, and otherwise null. For example, an accuracy of 30 with a
	 * minAccuracy of 25 gives null.
	 */
	private Location bestLastKnownLocation(float minAccuracy, long minTime) {
		Location bestResult = null; 
		float bestAccuracy = Float.MAX_VALUE; 
		long bestTime = Long.MIN_VALUE; 
		Location mCurrentLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);        
		if (mCurrentLocation != null) {   
			float accuracy = mCurrentLocation.getAccuracy(); 
			long time = mCurrentLocation.getTime(); 
			
			if (accuracy < bestAccuracy) {
				bestResult = mCurrentLocation;
				bestAccuracy = accuracy; 
				bestTime = time; 
			}
		}		
		// Return best reading or null
		if (bestAccuracy > minAccuracy || bestTime < minTime) { 
			bestResult = null; 
		}		
		return bestResult; 
	}   
	@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			
		}

		private boolean servicesAvailable() {
			// Any result other than SUCCESS posts the platform error notification for that code
			// and reports false.
			int resultCode=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (ConnectionResult.SUCCESS==resultCode) 
				return true;
				else{
					GooglePlayServicesUtil.showErrorNotification(resultCode, this);
					return false;
			}
		}
}
