/*
 * Shows every official local from the database as a marker on a map, with the camera fitted to the
 * markers. Tapping a marker's info window opens that local's own map screen. onCreate loads the
 * array before it requests the map, so onMapReady sees the loaded locals. Markers are linked back
 * to locals only through their title, which is the local's name. The home button sends RESULT_HOME
 * to the list that started this screen, and the list passes it on and closes; the list button
 * simply goes back.
 */
package com.zenvotra.viuxabia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.LocalOficial;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityListadoSTVMap extends AppCompatActivity implements
		OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
	GoogleMap googleMap;
	LocalOficial[] los = new LocalOficial[0];
	public static final int RESULT_OK_MAP = 36;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_map_stv);
			
		//INICIALIZAR LOS LOCALES OFICIALES
			AdaptadorBD adapter=new AdaptadorBD(ActivityListadoSTVMap.this);
			adapter.abrir();
			// Loaded before getMapAsync below, so the array is filled by the time onMapReady adds
			// markers.
			los=adapter.getLocalesOficiales();
			adapter.cerrar();
		
		////HEADER//////////////////////////////////////////////////////////
		//HEADER
		Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
		
		//DIMENSION ICONOS BARRA SUPERIOR
		int dimIconBarra=Comun.getpixels(30, this);
			    
		//TOOLBAR
		setSupportActionBar(toolbar);	
			    
		//BOTON HOME EN LA TOOLBAR
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Replaces the toolbar's up arrow with a home icon; onOptionsItemSelected turns a tap
			// on it into back.
			getSupportActionBar().setHomeAsUpIndicator(
					Comun.resizeSVG(R.raw.ic_ab_home,
							dimIconBarra, dimIconBarra, this)
					);
	
		//LOGO ESCUDO
		((ImageView)findViewById(R.id.imgEscudo)).setImageDrawable(
				Comun.resizeSVG(R.raw.escudo, dimIconBarra*10/3, dimIconBarra,this)
				);
		///////////////////////////////////////////////////////////////////

		//INICIALIZAR MAPA
		GoogleMapOptions options=new GoogleMapOptions();
		MapFragment map=MapFragment.newInstance(options);
		// The callback is registered before the fragment is added; the map calls onMapReady once
		// it is ready.
		map.getMapAsync(this);
		getFragmentManager().beginTransaction().replace(R.id.map, map).commit();

		//BOTON INICIO
		ImageButton btnHome=(ImageButton) findViewById(R.id.btnHome);
		int dimHome=Comun.getpixels(34, this);
		btnHome.setImageDrawable(Comun.resizeSVG(R.raw.ic_home,
																			  dimHome, dimHome, this));
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityListadoSTVMap.this.setResult(MainActivity.RESULT_HOME);
				ActivityListadoSTVMap.this.finish();
				overridePendingTransition(0, 0);
			}
		});
		
		//BOTON VER LISTA
        Button btnVerMapa=(Button) findViewById(R.id.btnVerMapa);
        btnVerMapa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A plain back returns the default canceled result, which the list screen that
                // opened this one does not act on, so the list stays open.
                onBackPressed();
                overridePendingTransition(0, 0);
            }
        });
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
	    return super.onOptionsItemSelected(item);
	}



	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap=googleMap;

		// The camera is fitted only with at least one local, because LatLngBounds.Builder.build()
		// throws IllegalStateException when no point was included.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for(LocalOficial lo : los){
			LatLng latLng=new LatLng(lo.getLatitud(),lo.getLongitud());
			MarkerOptions marker=new MarkerOptions();
			marker.position(latLng);
			// The title is the only link from marker to local; onInfoWindowClick finds the local
			// again by comparing names.
			marker.title(lo.getNombre());
			googleMap.addMarker(marker);

			builder.include(marker.getPosition());
		}
		if(los.length>0){
			LatLngBounds bounds = builder.build();
			// The padding keeps the outermost markers away from the map's edges.
			int padding = Comun.getpixels(30, this); // offset from edges of the map in pixels
			final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

			// Fitting bounds needs the map's size, so it waits until the map has been drawn.
			googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					ActivityListadoSTVMap.this.googleMap.moveCamera(cu);
				}
			});
		}
		
		// Custom info windows plus a click listener are what lead a tapped marker to the local's
		// own screen.
		googleMap.setInfoWindowAdapter(new AdapterMarker());
		googleMap.setOnInfoWindowClickListener(this);
		// Only with location permission granted, or the map throws SecurityException.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
			googleMap.setMyLocationEnabled(true);
		}
		
	}

	class AdapterMarker implements GoogleMap.InfoWindowAdapter{

		@Override
		public View getInfoContents(Marker arg0) {
			// The map asks for this only when getInfoWindow returns null; getInfoWindow below
			// always returns a view.
			return null;
		}

		@Override
		public View getInfoWindow(Marker m) {
			// Builds the whole info window as one centred TextView holding the marker title, with
			// 18sp text and padding from Comun.getpixels(10). A new view is made on each call.
			TextView txt=new TextView(ActivityListadoSTVMap.this);
			int padding=Comun.getpixels(10, ActivityListadoSTVMap.this);
			txt.setPadding(padding, padding, padding, padding);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txt.setText(m.getTitle());
			txt.setBackgroundResource(R.drawable.selector_boton_blanco);
			txt.setGravity(Gravity.CENTER);
			
			return txt;
		}		
	}



	@Override
	public void onInfoWindowClick(Marker m) {
		//BUSCAMOS EL LO PARA EL MARKER
		LocalOficial lo=null;
		// Takes the first local whose name equals the title, so with duplicate names the first one
		// in array order opens. With no match, nothing happens.
		for(LocalOficial candidato : los){
			if(candidato.getNombre()!=null && candidato.getNombre().equals(m.getTitle())){
				lo=candidato;
				break;
			}
		}
		if(lo!=null){
			//CREAR INTENT
			Intent i=new Intent(ActivityListadoSTVMap.this, ActivityMapSTV.class);
			i.putExtra(LocalOficial.EXTRA_OBJ, lo);
			startActivityForResult(i, 0);
		}
	}
}
