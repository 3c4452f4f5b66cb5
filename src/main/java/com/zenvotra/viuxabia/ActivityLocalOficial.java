/*
 * Shows one official place: its name, distance, description, hours, phone and source link, a
 * swipeable photo gallery with indicator dots, and a share button. The place comes as a parcelable
 * extra, or, when the screen is opened from a link, from the local database by id, and failing
 * that from the server through SoapLoadLO, whose result leads to setOnCreate. setOnCreate fills
 * the views, sorts the photos, starts the downloads and places the first ImageFragment. Each
 * fragment reads the activity's lo field, replaces itself with a neighbour on a swipe and redraws
 * the dots through setBolitas when resumed.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.FotoLocalOficial;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.LocalOficial;
import com.zenvotra.clases.SoapController;
import com.zenvotra.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLocalOficial extends AppCompatActivity {

	
	
	/**
	 * The place shown, shared with the fragments; it stays null until it is found in the extra,
	 * the database or the server reply.
	 */
	LocalOficial lo;
	/**
	 * Assigned only in setOnCreate, so setBolitas needs setOnCreate to have run first.
	 */
	LinearLayout lytBolitas;
	
	/**
	 * True only when no parcelable extra came; it makes back open MainActivity instead of
	 * returning.
	 */
	boolean isBrowsable;
	/**
	 * Screen width in pixels; the gallery is this wide and two thirds as high.
	 */
	int screenWidth=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_oficial);
		
		screenWidth = Comun.getWidth(this);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		int size30 = Comun.getpixels(30, this);
		ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
		// The shield is drawn 10/3 as wide as it is high; with size30 = 90 it is 300 by 90 pixels.
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, 10*size30/3, size30, this));
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, size30, size30, this));
		
		lo = getIntent().getParcelableExtra(LocalOficial.EXTRA_OBJ);
		if(lo==null) {
			// Opened from a link: the id is the last segment of the URI path
			isBrowsable = true;
			Uri data = getIntent().getData();
			// For a path such as /localoficial/42 this takes 42; a path with no slash is taken
			// whole.
			String id = data.getPath().substring(data.getPath().lastIndexOf("/")+1);						
			// A last path segment that is not a number opens the main screen, as back does.
			int intID;
			try{
				intID=Integer.parseInt(id);
			}catch(NumberFormatException e){
				onBackPressed();
				return;
			}
			AdaptadorBD bd=new AdaptadorBD(this);
    		bd.abrir();
			lo = bd.getLocalOficial(intID);
			bd.cerrar();
			if(lo==null){				
				// The fetch is asynchronous, so lo is still null at the check below and
				// setOnCreate runs later from onPostExecute.
				SoapLoadLO soap = new SoapLoadLO(ActivityLocalOficial.this,getResources().getString(R.string.actualizando));
				soap.execute("getLocalOficial", "id",id);
			}
		}
		if(lo!=null) setOnCreate();
		
	}
	
	@Override
	public void onBackPressed() {
		if(isBrowsable){
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);	
			finish();
		}else{
			super.onBackPressed();
	    }
	}	
	
	public void setOnCreate(){		
		lytBolitas = (LinearLayout) findViewById(R.id.lytBolitas);
		// With a 1080-pixel-wide screen the gallery container is 1080 by 720.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth*2/3);
		findViewById(R.id.fragment_imgs_container).setLayoutParams(params);
		
		TextView txtNombre = (TextView) findViewById(R.id.txtNombre);
		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		TextView txtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
		TextView txtHorario = (TextView) findViewById(R.id.txtHorario);
		TextView txtTelefono = (TextView) findViewById(R.id.txtTelefono);
		TextView txtFuente = (TextView) findViewById(R.id.txtFuente);
			
		txtNombre.setText(lo.getNombre());
		if(lo.getDistance()!=null){
			// Distances above 1000 are shown in km with one decimal: 2345 becomes round(23.45) =
			// 23, then 2.3Km. Exactly 1000 is not above 1, so it shows 1000m, and 850.6 shows
			// 851m.
			if(lo.getDistance()/1000f>1f){
				txtLocation.setText(Math.round(lo.getDistance()/100f)/10f+"Km");
			}else{
				txtLocation.setText(Math.round(lo.getDistance())+"m");
			}
		}
		
		txtDescripcion.setText(lo.getDescripcion());
		txtHorario.setText(lo.getHorario());
		txtTelefono.setText(lo.getTelefono());
		int size20 = Comun.getpixels(20, this);
		txtTelefono.setCompoundDrawablesWithIntrinsicBounds(Comun.resizeSVG(R.raw.ic_llamar_app, size20, size20, this), null, null, null);
		txtTelefono.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+lo.getTelefono()));
				startActivity(intent);				
			}
		});
		txtFuente.setText(lo.getLink());		
		
		// Main photo first, then the rest from newest to oldest
		Arrays.sort(lo.getFotos(), new Comparator<FotoLocalOficial>() {

			@Override
			public int compare(FotoLocalOficial lhs, FotoLocalOficial rhs) {
				// A photo whose SQL date string equals the formatted main-photo time sorts first.
				// The negated compareTo puts later dates before earlier ones. The array is sorted
				// in place, so fragment positions and getImageUri's index 0 follow this order.
				if(Comun.getFormatterFechaCompleta().format(lo.getFotoPrincipal().getTime()).equals(lhs.getFechaStringSQL())) return -1000;
				if(Comun.getFormatterFechaCompleta().format(lo.getFotoPrincipal().getTime()).equals(rhs.getFechaStringSQL())) return 1000;
				return -lhs.getFecha().getTime().compareTo(rhs.getFecha().getTime());
			}
		});
		for (FotoLocalOficial foto : lo.getFotos()) {
			// Both downloaders get a null view and run only to fetch each photo into
			// FotoLocalOficial.FOLDER. Thumbnails run in parallel on the thread pool; full images
			// use AsyncTask's default executor.
			ImageDownloader thumbDownloader = new ImageDownloader(this, null, foto.getUrlMini(), FotoLocalOficial.FOLDER, 50, false, true);
			thumbDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
			ImageDownloader fullDownloader = new ImageDownloader(this, null, foto.getUrl(), FotoLocalOficial.FOLDER, Comun.getpixels(900, this), false, false);
			fullDownloader.execute(new Void[] { null });
		}
		ImageFragment frag = new ImageFragment();
		// With no arguments this first fragment shows position 0. The place may arrive from the
		// server after the screen was left or turned: then the screen is gone, or its state saved.
		if(!getSupportFragmentManager().isDestroyed())
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_imgs, frag).commitAllowingStateLoss();
		
		ImageButton btnCompartir = (ImageButton) findViewById(R.id.imgCompartir);
		int size34 = Comun.getpixels(34, this);
		btnCompartir.setImageDrawable(Comun.resizeSVG(R.raw.ic_compartir, size34, size34, this));
		btnCompartir.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// With photos, the text is shared together with the first photo, which is the main
				// one after the sort; with none, only the text is sent as plain text.
				if(lo.getFotos().length>0){
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					share.putExtra(Intent.EXTRA_TEXT, "Viu Xàbia\n\nVisita "+lo.getNombre()+"\n"+Comun.DOMINIO_PORTAL+"localoficial/"+lo.getId());
				    share.putExtra(Intent.EXTRA_STREAM, getImageUri());
				    // Lets the receiving app read the FileProvider URI.
				    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    startActivity(Intent.createChooser(share, "Selecciona"));				    
				}else{
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "Viu Xàbia\n\nVisita "+lo.getNombre()+"\n"+Comun.DOMINIO_PORTAL+"localoficial/"+lo.getId());
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}
				
			}
		});		
	}
		
	public Uri getImageUri(){			
    	// The file name is the part of the first photo URL after its last slash, under the cache
    	// folder FotoLocalOficial.FOLDER. FileProvider throws IllegalArgumentException if this
    	// path lies outside the paths set up for that authority.
    	String pathFile = getCacheDir().getAbsolutePath() + File.separator + FotoLocalOficial.FOLDER + File.separator + lo.getFotos()[0].getUrl().substring(lo.getFotos()[0].getUrl().lastIndexOf("/")+1);
		File newFile = new File(pathFile);		 
    	return FileProvider.getUriForFile(this, "com.zenvotra.viuxabia.fileprovider", newFile);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, the home-up arrow included, acts as back.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}
	

		
	/**
	 * Shows the photo at one position in the gallery. It is static, so the system can recreate it
	 * on its own and read the activity's lo again.
	 */
	public static class  ImageFragment extends Fragment implements PhotoViewAttacher.OnPhotoViewAttacherNoAction{
		PhotoViewAttacher attacher;
		int position;
		LocalOficial lo;
		
		@Override
		public void onResume() {
			super.onResume();
			// The dots are drawn only once the place is known.
			if(lo!=null)
				((ActivityLocalOficial)getActivity()).setBolitas(position);
		}

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			// Position 0 is used when there are no arguments, as for the first fragment.
			position=0;		
			if(bundle!=null){
				position = bundle.getInt("position");
			}
			// A fragment restored while the place is still being fetched shows nothing;
			// setOnCreate replaces it.
			lo = ((ActivityLocalOficial)getActivity()).lo;
			if(lo==null)
				return null;
			
			View v = inflater.inflate(R.layout.fragments_imgs, null);
			ImageView img = (ImageView) v.findViewById(R.id.img);
			ImageDownloader fullDownloader;
			// The small image is loaded first for a quick view. A position past the last photo
			// still gets a full downloader, with an empty URL.
			if(lo.getFotos().length>position){
				ImageDownloader thumbDownloader = new ImageDownloader(getActivity(), img, lo.getFotos()[position].getUrlMini(), FotoLocalOficial.FOLDER, 50, false, true);
				fullDownloader = new ImageDownloader(getActivity(), img, lo.getFotos()[position].getUrl(), FotoLocalOficial.FOLDER, Comun.getpixels(900, getActivity()), false, false);
				thumbDownloader.setAttacher(this);
				thumbDownloader.setHasResize(true);
				thumbDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
			}else{				
				fullDownloader = new ImageDownloader(getActivity(), img, "", FotoLocalOficial.FOLDER, Comun.getpixels(900, getActivity()), false, false);
			}
			fullDownloader.setAttacher(this);
			fullDownloader.setHasResize(true);
			fullDownloader.execute(new Void[] { null });
			// The attacher handles zoom on the image and passes gestures it does not use to
			// onNoAction on this fragment.
			attacher = new PhotoViewAttacher(img);
			attacher.setNoActionListener(this);
			attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			return v;
		}		
		
		/**
		 * Replaces the current fragment with a new one for the given position. toLeft picks which
		 * set of slide animations is used for entering and for popping.
		 */
		public void loadImage(int position, boolean toLeft) {
			ImageFragment frag = new ImageFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			frag.setArguments(bundle);
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if(toLeft)
				ft.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.left_in, R.anim.left_out);
			else
				ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
			ft.replace(R.id.fragment_imgs, frag).commit();
		}

		// A horizontal swipe is consumed even at the first or last photo
		@Override
		public boolean onNoAction(MotionEvent e, float x) {
			boolean result = true;
			
			// An x below the event's x moves back one photo, and a larger x moves forward. At
			// position 0 or the last photo nothing loads, but true is still returned. Equal values
			// are not consumed.
			if (x < e.getX()) {
				if(position>0){
					loadImage(position - 1, true);
				}
			} else if (x > e.getX()) {
				if(position<lo.getFotos().length-1){
					loadImage(position + 1, false);
				}
			} else {
				result = false;
			}

			return result;
		}
	}
	
	/**
	 * An inner class, so it writes the activity's lo and calls its setOnCreate.
	 */
	class SoapLoadLO extends SoapController{

		protected SoapLoadLO(Context ctx, String message) {
			super(ctx, message);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result == null) {
				// On a failed call only a toast is shown; lo stays null and the screen stays
				// unfilled.
				Toast.makeText(ctx, ctx.getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
			}else{
				try {
					// A reply that is not valid JSON is only printed, leaving lo null.
					lo = new LocalOficial(new JSONObject(result));					
					setOnCreate();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The superclass step runs after both the success and the failure branch.
			super.onPostExecute(result);
		}
	}
	
	
	// Page indicator dots, the current photo drawn darker
	public void setBolitas(int position){
		// The dots are rebuilt on each call, one per photo. With size 18 each dot has a margin of
		// 6 on both sides.
		lytBolitas.removeAllViews();
		int size = Comun.getpixels(6, this);
		for (int i = 0; i < lo.getFotos().length; i++) {
			ImageView bolita = new ImageView(this);
			LinearLayout.LayoutParams paramsBol = new LinearLayout.LayoutParams(size,size);
			paramsBol.setMargins(size/3, 0, size/3, 0);
			bolita.setLayoutParams(paramsBol);					
			if(position==i) bolita.setImageResource(R.drawable.bolita_gris_oscuro);
			else bolita.setImageResource(R.drawable.bolita_gris_claro);					
			lytBolitas.addView(bolita);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh and home results are passed back to the caller, and this screen closes.
		if(resultCode==MainActivity.RESULT_REFRESH || resultCode==MainActivity.RESULT_HOME){
			setResult(resultCode);
			finish();
		}
	}
	
}
