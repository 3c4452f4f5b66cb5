/*
 * Lets the user place a negocio on a map and returns the chosen coordinates. onCreate picks a
 * starting position: a geocoded address for a negocio with id 0, otherwise the stored coordinates,
 * or a default point when the latitude is 0. It then adds a MapFragment whose onMapReady draws a
 * single marker. A tap on the map moves the marker and position, and the save button writes
 * position into the negocio and returns it. The shared position field is written by the geocoding
 * task and by taps, and read by onMapReady and the save button.
 */
package com.zenvotra.viuxabia;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenvotra.clases.CP;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Negocio;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ActivityMap extends AppCompatActivity implements OnMapReadyCallback, 
GoogleMap.OnMapClickListener {

	/**
	 * Result code sent back with the updated negocio; a caller must check for 36.
	 */
	public static final int RESULT_OK_MAP=36;
	
	Negocio negocio;
	LatLng position;
	
	GoogleMap googleMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// The negocio extra must be present, since getId is called on it at once.
		negocio=getIntent().getParcelableExtra(Negocio.EXTRA_OBJ);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		int size=Comun.getpixels(30, this);
		setSupportActionBar(toolbar);
		
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, size, size, this));
		
		ImageView imgEscudo=(ImageView) findViewById(R.id.imgEscudo);
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, size*10/3, size, this));
		
		GoogleMapOptions gmapOptions = new GoogleMapOptions();

		MapFragment mapFragment=MapFragment.newInstance(gmapOptions);
		
		// A negocio with id 0 is placed by geocoding its address plus the first CP's town, off the
		// UI thread: the map opens on the default point and moves there once it is found. The
		// catch only covers CP.listar failing, and it falls back to the stored coordinates, or the
		// default point when the latitude is 0.
		if(negocio.getId()==0){
			try{
				// Uses the first entry from CP.listar, so at least one CP must exist; the address,
				// town and country are joined with spaces.
				final String direccion=negocio.getDireccion()+" "+CP.listar(this)[0].getLocalidad()+" "+"España";
				final LatLng inicial=new LatLng(39.8596584, -1.27036393);
				// position holds this same object, so the task can later tell by identity whether
				// a tap has replaced it.
				position=inicial;
				new AsyncTask<Void, Void, LatLng>(){
					@Override
					protected LatLng doInBackground(Void... params){
						return getLocationFromAddress(direccion);
					}

					@Override
					protected void onPostExecute(LatLng encontrada){
						// Not if the user has already placed the marker
						if(position==inicial){
							position=encontrada;
							if(googleMap!=null){
								// Clears the old marker, then onMapReady draws one marker at the
								// found point and moves the camera there.
								googleMap.clear();
								onMapReady(googleMap);
							}
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}catch(JSONException e){
				if(negocio.getLatitud()==0){
					position=new LatLng(39.8596584, -1.27036393);
				}else{
					position=new LatLng(negocio.getLatitud(), negocio.getLongitud());
				}
				e.printStackTrace();
			}
		}else if(negocio.getLatitud()==0){
			position=new LatLng(39.8596584, -1.27036393);
		}else{
			position=new LatLng(negocio.getLatitud(), negocio.getLongitud());
		}
		
		gmapOptions.camera(CameraPosition.fromLatLngZoom(position, 15f));
		mapFragment.getMapAsync(this);
		
		size=Comun.getpixels(34, this);
		
		ImageButton btnGuardar=(ImageButton) findViewById(R.id.btnGuardar);
		btnGuardar.setImageDrawable(Comun.resizeSVG(R.raw.ic_tick, size, size, this));
		
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves whatever position holds at that moment: a tapped point, the geocoded
				// point, the stored coordinates or the default.
				negocio.setLatitud(position.latitude);
				negocio.setLongitud(position.longitude);
				Intent i=new Intent();
				i.putExtra(Negocio.EXTRA_OBJ, negocio);
				setResult(RESULT_OK_MAP, i);
				finish();
			}
		});
		
		
		FragmentTransaction fragmentTransaction =
				getFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.map, mapFragment);
		fragmentTransaction.commit();
	}
	
	public LatLng getLocationFromAddress(String strAddress){
		
        Geocoder coder = new Geocoder(this);
        List<Address> address = null;
        LatLng p1;
        
        try {
        	// Asks for up to 5 matches but uses only the first.
        	address = coder.getFromLocationName(strAddress,5);
        	// Fallback chain: the full address, then the first CP's town with the country, then
        	// its postcode with the country, stopping at the first query that returns a match.
        	if(address==null || address.size()==0){
        		try{
	        		address=coder.getFromLocationName(CP.listar(this)[0].getLocalidad()+" "+"España",5);
	        		
	        		if(address==null || address.size()==0){
	        			address=coder.getFromLocationName(CP.listar(this)[0].getCp()+" "+"España",5);
	        		}
        		}catch(JSONException jex){
        			jex.printStackTrace();
        		}
        	}
        } catch (IOException e) {
        	// An IOException leaves address null or holding an empty result from an earlier query,
        	// so the default point is returned.
        	e.printStackTrace();
        }
          
        if(address==null || address.size()==0){
        	p1=new LatLng(39.8596584, -1.27036393);
        }else{
	        Address location=address.get(0);
	        p1 = new LatLng(location.getLatitude(), location.getLongitude());
        }
        
        return p1;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // app icon in action bar clicked; go home
		onBackPressed();
        // Every menu item, the up arrow included, goes back.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap=map;
		MarkerOptions marcador=new MarkerOptions();
		marcador.position(position);
		marcador.title(getResources().getString(R.string.negocio_aqui));
		googleMap.addMarker(marcador);
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
		
		// Taps are handled only once the map is ready, because the listener is set here.
		googleMap.setOnMapClickListener(this);
	}

	@Override
	public void onMapClick(LatLng pos) {
		// Clearing first keeps a single marker on the map.
		googleMap.clear();
		
		position=pos;
		
		MarkerOptions marcador=new MarkerOptions();
		marcador.position(position);
		marcador.title(getResources().getString(R.string.negocio_aqui));
		
		googleMap.addMarker(marcador);
	}
}
