/*
 * Shows a fiesta event on a map with its description, time and day name, and offers turn-by-turn
 * navigation to it. If the event has coordinates, they are used; if both are 0, the map starts at
 * a default point and moves to the first CP's town once a background geocoding task finds it. The
 * day label comes from the fiesta's day whose formatted date matches the event's start date, or
 * else from a FiestaDia built for that date. onMapReady draws the marker and turns on the
 * my-location layer when a location permission is held.
 */
package com.zenvotra.viuxabia;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.clases.CP;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Fiesta;
import com.zenvotra.clases.FiestaDia;
import com.zenvotra.clases.FiestaEvento;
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

public class ActivityMapEvento extends AppCompatActivity implements OnMapReadyCallback {

	public static final int RESULT_OK_MAP=36;
	
	FiestaEvento evento;
	Fiesta fiesta;
	LatLng position;
	
	GoogleMap googleMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_evento);
		
		evento=getIntent().getParcelableExtra(FiestaEvento.EXTRA_OBJ);
		// The fiesta comes under the "FIESTA" key and is needed to name the event's day.
		fiesta=getIntent().getParcelableExtra("FIESTA");
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		int size=Comun.getpixels(30, this);
		setSupportActionBar(toolbar);
		
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, size, size, this));
		
		ImageView imgEscudo=(ImageView) findViewById(R.id.imgEscudo);
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, size*10/3, size, this));
		
		GoogleMapOptions gmapOptions = new GoogleMapOptions();

		MapFragment mapFragment=MapFragment.newInstance(gmapOptions);
		
		// An event with no coordinates (both 0) opens on the default point and moves to the first
		// CP's town once it is found off the UI thread. If CP.listar fails, it stays on the default
		// point.
		if(evento.getLatitud()==0 && evento.getLongitud()==0){
			position=new LatLng(39.8596584, -1.27036393);
			try{
				final String localidad=CP.listar(this)[0].getLocalidad()+" "+"España";
				new AsyncTask<Void, Void, LatLng>(){
					@Override
					protected LatLng doInBackground(Void... params){
						return getLocationFromAddress(localidad);
					}

					@Override
					protected void onPostExecute(LatLng encontrada){
						// There is no tap listener here, so the found point always replaces
						// position.
						position=encontrada;
						if(googleMap!=null){
							googleMap.clear();
							onMapReady(googleMap);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}catch(JSONException e){
				
				e.printStackTrace();
			}
		}else if(evento.getLatitud()==0){
			position=new LatLng(39.8596584, -1.27036393);
		}else{
			position=new LatLng(evento.getLatitud(), evento.getLongitud());
		}
		
		gmapOptions.camera(CameraPosition.fromLatLngZoom(position, 15f));
		mapFragment.getMapAsync(this);
		
		ImageButton btnLlegar=(ImageButton) findViewById(R.id.btnLlegar);
		// The navigate button is hidden only when both values are 0, which matches the first
		// branch above.
		if(evento.getLatitud()==0 && evento.getLongitud()==0){
			btnLlegar.setVisibility(View.GONE);
		}else{
			// Icon size for the navigate button: 60 units converted to pixels.
			size=Comun.getpixels(60, this);
			
			btnLlegar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent locationIntent = new Intent(Intent.ACTION_VIEW,   
					        Uri.parse("google.navigation:q="+evento.getLatitud()+","+evento.getLongitud())); 
					try{
						startActivity(locationIntent);
					}catch(ActivityNotFoundException e){
						Toast.makeText(ActivityMapEvento.this, "Por favor instale la App de Google Maps", Toast.LENGTH_LONG).show();
					}
				}
			});
			btnLlegar.setImageDrawable(Comun.resizeSVG(R.raw.ic_comollegar_app, size, size, this));
		}
		
		
		TextView lblDescripcion=(TextView) findViewById(R.id.lblDescripcion);
		TextView lblFecha=(TextView) findViewById(R.id.lblFecha);
		TextView lblTime=(TextView) findViewById(R.id.lblTime);
		
		lblTime.setText(evento.getTimeString());
		lblDescripcion.setText(evento.getDescripcion());
		
		boolean esta=false;
		for(FiestaDia dia: fiesta.getDias()){
			// Compares the formatted strings, so two dates match whenever the formatter renders
			// them the same; the loop stops at the first matching day.
			if(Comun.getFormatterFecha().format(
					dia.getFecha().getTime()).equals(Comun.getFormatterFecha().format(evento.getFechaInicio().getTime()))){
				lblFecha.setText(dia.getNombre());
				esta=true;
				break;
			}
		}
		if(!esta){
			// No day of the fiesta matched, so a FiestaDia is built for the event's start date to
			// get its name.
			lblFecha.setText(new FiestaDia(fiesta.getId(), evento.getFechaInicio(), this).getNombre());
		}
		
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
        	// Here strAddress is already the town string, so the first fallback repeats the same
        	// query before the postcode is tried.
        	address = coder.getFromLocationName(strAddress,5);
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
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap=map;
		MarkerOptions marcador=new MarkerOptions();
		marcador.position(position);
		marcador.title(getResources().getString(R.string.evento_aqui));
		googleMap.addMarker(marcador);
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
		// Either permission is enough to turn on the my-location layer; without one, the map shows
		// only the event marker.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			googleMap.setMyLocationEnabled(true);
		}
	}
}
