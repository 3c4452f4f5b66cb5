/*
 * Lists the official locals read once from the database, filtered as the user types and sorted
 * nearest first when a location fix exists. onCreate loads the full array into the activity's los,
 * sorts each local's photos so the main one comes first, and then makes the adapter build its
 * view. The adapter keeps its own filtered array, works out distances through ComparatorDistances
 * and draws rows from that array, so filtering never touches the full list. A row opens the
 * single-local map and a button opens the map of all locals. RESULT_HOME or RESULT_REFRESH coming
 * back from either one closes this screen and is passed on.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.FotoLocalOficial;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.LocalOficial;
import com.zenvotra.clases.LocationService;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ActivityListadoSTV extends AppCompatActivity{

	/**
	 * Holds the full, unfiltered list. The adapter reads it as ActivityListadoSTV.this.los and
	 * keeps its filtered result in its own field of the same name.
	 */
	LocalOficial[] los = new LocalOficial[0];
	/**
	 * Holds the search text; an empty value matches every local.
	 */
	String filtro="";
	AdaptadorSTV adapter = new AdaptadorSTV();
	/**
	 * Holds the fix from LocationService, reset on each adapter refresh. When it is null, rows are
	 * not sorted by distance and the distance labels are hidden.
	 */
	Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_stv);

		Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
		
		//DIMENSION ICONOS BARRA SUPERIOR
		int dimIconBarra=Comun.getpixels(30, this);
		    
		//LOGO ESCUDO
		((ImageView)findViewById(R.id.imgEscudo)).setImageDrawable(
				Comun.resizeSVG(R.raw.escudo, dimIconBarra*10/3, dimIconBarra,this)
				);
		
		//TOOLBAR
		setSupportActionBar(toolbar);
		
		//INITIALIZE THE LOCAL OFICIAL ARRAY
			AdaptadorBD bd=new AdaptadorBD(ActivityListadoSTV.this);
			bd.abrir();
			// Must be loaded before the photo sort that follows and before the adapter's first
			// refresh, since both read this array. The sort runs once per load and works in place,
			// so getView can take getFotos()[0] as the main photo.
			los=bd.getLocalesOficiales();
			bd.cerrar();
			
		//BUSCADOR
		EditText txtBuscador=(EditText) findViewById(R.id.txtBuscador);
		txtBuscador.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters the full list again and requests the location again.
				filtro=s.toString();
				adapter.notifyDataSetChanged();
			}
		});
			
		//ORDENAR FOTOS DE LOCAL OFICIAL POR FECHA
			for(final LocalOficial lo:los)
				Arrays.sort(lo.getFotos(), new Comparator<FotoLocalOficial>() {
		
							@Override
							public int compare(FotoLocalOficial o1,	FotoLocalOficial o2) {		
								// The photo whose date string equals the main photo's sorts first.
								// All other pairs go by ascending date. getView shows
								// getFotos()[0].
								if (lo.getFotoPrincipalStringSQL().equals(o1.getFechaStringSQL()))
									return lo.getFotoPrincipalStringSQL().equals(o2.getFechaStringSQL()) ? 0 : -1000;
								if (lo.getFotoPrincipalStringSQL().equals(o2.getFechaStringSQL()))
									return 1000;
								return o1.getFecha().getTime().compareTo(o2.getFecha().getTime());
							}
						});
			
		//BOTON INICIO
		ImageButton btnHome=(ImageButton) findViewById(R.id.btnHome);
		int dimHome=Comun.getpixels(34, this);
		btnHome.setImageDrawable(Comun.resizeSVG(R.raw.ic_home,
																			  dimHome, dimHome, this));
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller gets RESULT_HOME; the same code also comes back here from the two
				// screens this list opens, and onActivityResult passes it on.
				ActivityListadoSTV.this.setResult(MainActivity.RESULT_HOME);
				ActivityListadoSTV.this.finish();
				overridePendingTransition(0, 0);
			}
		});

        //BOTON VER MAPA
        Button btnVerMapa=(Button) findViewById(R.id.btnVerMapa);
        btnVerMapa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pressing back in the map screen returns a code that onActivityResult does not
                // handle, so this list stays open.
                Intent i=new Intent(ActivityListadoSTV.this, ActivityListadoSTVMap.class);
                startActivityForResult(i, 0);
                overridePendingTransition(0, 0);
            }
        });

		//LISTA
		ListView lista=(ListView)findViewById(R.id.lista);
			
		lista.setAdapter(adapter);
		// Fills the adapter's array; without this call the list stays empty until the first
		// keystroke.
		adapter.notifyDataSetChanged();
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(ActivityListadoSTV.this, ActivityMapSTV.class);
				// getItem reads the adapter's filtered and sorted array, so the position matches
				// the row that was tapped.
				LocalOficial lo=(LocalOficial) parent.getAdapter().getItem(position);
				i.putExtra(LocalOficial.EXTRA_OBJ, lo);
				startActivityForResult(i, 0);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		
		// Passes RESULT_REFRESH and RESULT_HOME up to this screen's caller and closes. Other codes
		// keep the list on screen.
		if(result==MainActivity.RESULT_REFRESH || result==MainActivity.RESULT_HOME){
			ActivityListadoSTV.this.setResult(result);
			finish();
		}
	}
	
	class AdaptadorSTV extends BaseAdapter{
		/**
		 * Holds the filtered copy, sorted by distance when a fix exists. It hides the activity's
		 * field of the same name inside the adapter.
		 */
		LocalOficial[] los = new LocalOficial[0];
	
		class ViewHolder {
			TextView lblNombre;
			TextView lblLocation;
			ImageView img;
	    }
		
		/**
		 * The constructor stores each local's distance in metres on the LocalOficial itself, and
		 * compare only reads those stored values. It must therefore be built from the same array
		 * it sorts, and only while the outer location is non-null, because the constructor reads
		 * it.
		 */
		class ComparatorDistances implements Comparator<LocalOficial>{
			
			public ComparatorDistances(LocalOficial[] locales) {
				for (LocalOficial lo : locales) {
					float dist[]=new float[1];
					Location.distanceBetween(location.getLatitude(), 
											 location.getLongitude(), 
											 lo.getLatitud(), 
											 lo.getLongitud(), 
											 dist);
					
					lo.setDistance(dist[0]);
				}
			}

			@Override
			public int compare(LocalOficial o1, LocalOficial o2) {				
				// Nearest first.
				return Float.compare(o1.getDistance(), o2.getDistance());
			}			
		}

		public void notifyDataSetChanged(){
			ArrayList<LocalOficial> array=new ArrayList<>();
			// Matching ignores case and accents. Both sides are uppercased, decomposed with NFD
			// and stripped of combining marks, so typing "cafe" finds "Café" as "CAFE". An empty
			// filter keeps every local, since any string contains "".
			String buscado=Normalizer.normalize(filtro.toUpperCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
					for(LocalOficial lo:ActivityListadoSTV.this.los)
						if (Normalizer.normalize(lo.getNombre().toUpperCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").contains(buscado))
							array.add(lo);
			los=new LocalOficial[array.size()];
			array.toArray(los);
			
			// Every refresh, including each keystroke, asks for a new fix. When none comes back,
			// the filtered locals stay in their database order.
			location=LocationService.requestOneUpdate();
			if(location!=null){
				Arrays.sort(los, new ComparatorDistances(los));
			}
			
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return los.length;
		}

		@Override
		public Object getItem(int position) {
			return los[position];
		}

		@Override
		public long getItemId(int position) {
			return los[position].getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.layout_gv_stv, null);
				holder.lblNombre=(TextView) convertView.findViewById(R.id.lblNombre);
				holder.lblLocation=(TextView) convertView.findViewById(R.id.lblLocation);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			}
			else {
			    holder = (ViewHolder)convertView.getTag();
			}
			
			holder.lblNombre.setText(los[position].getNombre());
			
			// The label shows only when a stored distance and a current fix both exist. INVISIBLE
			// keeps the label's space in the layout.
			Float distance=los[position].getDistance();
			if (distance!=null && location!=null){
				holder.lblLocation.setVisibility(View.VISIBLE);
				// Above 1000 m the label shows kilometres with one decimal: 2345 m gives
				// round(23.45) = 23, then 2.3Km. Otherwise it shows whole metres: 845.6 gives
				// 846m, and exactly 1000 gives 1000m because 1000/1000 is not greater than 1.
				if(distance/1000>1)
					holder.lblLocation.setText( Math.round((distance/100))/(float)10+"Km");
				else
					holder.lblLocation.setText( Math.round((distance))+"m");
					
			}
			else
				holder.lblLocation.setVisibility(View.INVISIBLE);
			
			// Index 0 is the main photo when one matched in the sort in onCreate. The small image
			// runs on the thread pool and the full one on AsyncTask's serial executor, both into
			// the same ImageView.
			if(los[position].getFotos().length>0){
				//load img mini
				ImageDownloader descargaMini=new ImageDownloader(ActivityListadoSTV.this, 
						holder.img, 
						los[position].getFotos()[0].getUrlMini(), 
						FotoLocalOficial.FOLDER, 
						50, false, true);
				descargaMini.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
				//load img full
				ImageDownloader descargaFull=new ImageDownloader(ActivityListadoSTV.this, 
						holder.img, 
						los[position].getFotos()[0].getUrl(), 
						FotoLocalOficial.FOLDER, 
						Comun.getpixels(900, ActivityListadoSTV.this), false, false);
				descargaFull.execute(new Void[] { null });
			}
			else{
				int dim=Comun.getpixels(50, ActivityListadoSTV.this);										
				holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera,dim,dim, ActivityListadoSTV.this));							
			}
			
			return convertView;
		}
   
	}
}
