/*
 * Shows the fiestas stored in the local database as a list. Each row has the name, the event
 * dates, a marker for a fiesta that is happening now, and a photo downloaded in the background.
 * The adapter's notifyDataSetChanged rereads the shared fiestas array from AdaptadorBD before it
 * redraws, so onCreate must call it before the loop that picks the first row to show. Tapping a
 * row opens the detail screen for a result. The home button, or a RESULT_HOME or RESULT_REFRESH
 * coming back, closes this list and passes that code to its own caller.
 */
package com.zenvotra.viuxabia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Fiesta;
import com.zenvotra.clases.FotoFiesta;
import com.zenvotra.clases.ImageDownloader;

import java.util.Calendar;

public class ActivityFiestas extends AppCompatActivity{

	/**
	 * Shared by the activity and its adapter, and replaced only by
	 * AdaptadorFiestas.notifyDataSetChanged. Starting empty keeps getCount at 0 until that first
	 * load.
	 */
	Fiesta[] fiestas = new Fiesta[0];
	AdaptadorFiestas adapter=new AdaptadorFiestas();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_fiestas);

		Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
			
		//DIMENSION ICONOS BARRA SUPERIOR
		int dimIconBarra=Comun.getpixels(30, this);
			    
		//LOGO ESCUDO

		((ImageView)findViewById(R.id.imgEscudo)).setImageDrawable(
				Comun.resizeSVG(R.raw.escudo, dimIconBarra*10/3, dimIconBarra,this)
				);
				    
		

		//TOOLBAR
		
		setSupportActionBar(toolbar);	
		
	    //BOTON INICIO
		ImageButton btnHome=(ImageButton) findViewById(R.id.btnHome);
		int dimHome=Comun.getpixels(34, this);
		btnHome.setImageDrawable(Comun.resizeSVG(R.raw.ic_home,
																			  dimHome, dimHome, this));
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller gets RESULT_HOME in its onActivityResult; screens like this one pass
				// that code on and finish, so a chain of them closes back to the start.
				ActivityFiestas.this.setResult(MainActivity.RESULT_HOME);
				ActivityFiestas.this.finish();
				// Called after finish so the screen closes without an exit animation.
				overridePendingTransition(0, 0);
			}
		});
		
		//LISTA FIESTAS
		ListView lista=(ListView)findViewById(R.id.lista);
			
		lista.setAdapter(adapter);
		// Loads the array from the database; the selection loop below depends on this and would
		// otherwise run over an empty array.
		adapter.notifyDataSetChanged();

		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(ActivityFiestas.this, ActivityFiesta.class);
				Fiesta fiesta=(Fiesta) parent.getAdapter().getItem(position);
				i.putExtra("FIESTA", fiesta);
				// Started for a result so that the codes handled in onActivityResult can also
				// close this list.
				startActivityForResult(i, 0);
			}
		});
		
		//Initially select the last fiesta that has already started
			int cont=0;
			// Counts fiestas in array order until the first one that starts now or later; the
			// decrement then steps back one row. With starts last month, last week and next month,
			// the loop stops with cont at 2, which becomes 1, the second row. If every start is in
			// the future, or the array is empty, cont stays 0; if every start is past, it ends at
			// length-1.
			for (Fiesta fiesta : fiestas){	
				if((fiesta.getFechaInicio().getTime().compareTo(Calendar.getInstance().getTime()))>=0)
					break;
				cont++;
			}
			if(cont>0)
				cont--;
			lista.setSelection(cont);
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the toolbar's own button, acts as the back button.
		onBackPressed();
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Has no data of its own and serves rows straight from the activity's fiestas array.
	 */
	class AdaptadorFiestas extends BaseAdapter{
		
		/**
		 * Kept in each row's tag so that recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			TextView lblNombre;
			TextView lblFecha;
			TextView lblActual;
			ImageView img;
	    }

		/**
		 * Overridden so that every refresh opens the database, rereads the whole fiestas table,
		 * closes the database and only then tells the list to redraw; there is no filtering.
		 */
		public void notifyDataSetChanged(){
			AdaptadorBD bd=new AdaptadorBD(ActivityFiestas.this);
			bd.abrir();
			fiestas=bd.getFiestas();
			bd.cerrar();

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return fiestas.length;
		}

		@Override
		public Object getItem(int position) {
			return fiestas[position];
		}

		@Override
		public long getItemId(int position) {
			return fiestas[position].getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The image box gets a 3:2 shape: if Comun.getWidth returns 900, the height is
				// 900*2/3 = 600.
				int imgWidth=Comun.getWidth(getContext());
				convertView = getContext().getLayoutInflater().inflate(R.layout.layout_lista_fiesta, null);
				holder = new ViewHolder();
				holder.lblNombre=(TextView) convertView.findViewById(R.id.lblNombre);
				holder.lblFecha=(TextView) convertView.findViewById(R.id.lblFecha);
				holder.lblActual=(TextView) convertView.findViewById(R.id.lblActual);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth,imgWidth*2/3);
				holder.img.setLayoutParams(params);
			    convertView.setTag(holder);
			}
			else {
			    holder = (ViewHolder)convertView.getTag();
			}
			
			holder.lblNombre.setText(fiestas[position].getNombre());
			holder.lblFecha.setText(fiestas[position].getFechasEventosString(getContext()));
			
			// Picks the photo in three steps: first the photo whose date equals getFotoPrincipal,
			// then the first photo with a non-empty full URL, then a camera icon. esta records
			// whether a photo was found.
			boolean esta=false;
			for(FotoFiesta ff : fiestas[position].getFotos()){
				if(ff.getFecha().getTime().compareTo(fiestas[position].getFotoPrincipal().getTime())==0){
					//load img mini
					ImageDownloader descargaMini=new ImageDownloader(getContext(), 
							holder.img, 
							ff.getUrlMini(), 
							FotoFiesta.FOLDER, 
							50, false, true);
					// The small image runs on the thread pool so it is not queued behind full-size
					// downloads, which execute() puts on AsyncTask's serial executor. Both
					// downloads target the same ImageView.
					descargaMini.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
					//load img full
					ImageDownloader descargaFull=new ImageDownloader(getContext(), 
							holder.img, 
							ff.getUrl(), 
							FotoFiesta.FOLDER, 
							Comun.getpixels(900, getContext()), false, false);
					descargaFull.execute(new Void[] { null });
					esta=true;
					break;
				}									
			}
			if(!esta){
				for(FotoFiesta ff : fiestas[position].getFotos()){
					if(ff.getUrl().length()>0){
						//load img mini
						ImageDownloader descargaMini=new ImageDownloader(getContext(), 
								holder.img, 
								ff.getUrlMini(), 
								FotoFiesta.FOLDER, 
								50, false, true);
						descargaMini.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
						//load img full
						ImageDownloader descargaFull=new ImageDownloader(getContext(), 
								holder.img, 
								ff.getUrl(), 
								FotoFiesta.FOLDER, 
								Comun.getpixels(900, getContext()), false, false);
						descargaFull.execute(new Void[] { null });
						esta=true;
						break;
					}	
				}
			}
			if(!esta){
				int dimIconBarra=Comun.getpixels(50, getContext());										
				holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera,dimIconBarra,dimIconBarra,getContext()));							
			}
			
			// Both branches set the visibility because a recycled row may still carry the previous
			// row's state.
			if(fiestas[position].isNow())
				holder.lblActual.setVisibility(View.VISIBLE);
			else
				holder.lblActual.setVisibility(View.GONE);
			
			return convertView;
		}
	    
	}
	
	/**
	 * Gives the inner adapter the activity for inflating rows, sizing and starting downloads.
	 */
	public Activity getContext(){
		return ActivityFiestas.this;
	}
	
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		
		// Only these two codes close the list, and the same code goes on to this screen's caller.
		// Any other result, such as the canceled result from pressing back, leaves the list open.
		if(result==MainActivity.RESULT_REFRESH || result==MainActivity.RESULT_HOME){
			ActivityFiestas.this.setResult(result);
			finish();
		}
	}
	
}
