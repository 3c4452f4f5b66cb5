/*
 * Shows the detail screen for one business. The business comes from the intent's parcelable extra;
 * when the screen is opened from a link, the numeric id at the end of the path is looked up in the
 * local database, and if it is not there it is requested from the web service. setOnCreate fills
 * the screen once the shared negocio field is set, either straight from onCreate or later from
 * SoapLoadNegocio.onPostExecute. The photo carousel is built from ImageFragment instances that
 * each show one position and replace themselves on a swipe; their onResume calls setBolitas, which
 * needs lytBolitas set by setOnCreate first. Offers valid today fill the offer card through
 * setOfertaView.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.zenvotra.clases.CP;
import com.zenvotra.clases.Categoria;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.DiaOferta;
import com.zenvotra.clases.DialogCallPhone;
import com.zenvotra.clases.FotoNegocio;
import com.zenvotra.clases.FotoOferta;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.Tag;
import com.zenvotra.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNegocio extends AppCompatActivity {

	/**
	 * Intent extra key. When true, tapping the offer card finishes this screen instead of starting
	 * a new offer screen.
	 */
	public static final String EXTRA_FROM_DETAIL="bool";
	Negocio negocio;
	/**
	 * Read once in onCreate; setOnCreate sizes the photo area from it.
	 */
	int screenWidth=0;
	/**
	 * Row of position dots under the carousel. It stays null until setOnCreate runs, so setBolitas
	 * must not run before that.
	 */
	LinearLayout lytBolitas;
	/**
	 * isBrowsable is true when no parcelable business was passed (opened from a link) and changes
	 * what back does. isFromOferta comes from EXTRA_FROM_DETAIL.
	 */
	boolean isBrowsable, isFromOferta;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_negocio);
		screenWidth=Comun.getWidth(this);
		isFromOferta=getIntent().getBooleanExtra(EXTRA_FROM_DETAIL, false);
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		int size30=Comun.getpixels(30, this);
		ImageView imgEscudo=(ImageView)findViewById(R.id.imgEscudo);
		// The shield keeps a 10:3 width to height ratio: if size30 is 90, it is drawn at 300 by
		// 90.
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, size30*10/3, size30, this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, size30, size30, this));
		// This is null when the intent has no such extra, which sends control to the link branch
		// below.
		negocio=getIntent().getParcelableExtra(Negocio.EXTRA_OBJ);
		if (negocio==null){
			isBrowsable=true;
			Uri data=getIntent().getData();
	        // A link such as ".../negocio/42" gives "42". A non-numeric last segment opens the
	        // main screen, as back does.
	        String id=data.getPath().substring(data.getPath().lastIndexOf("/")+1);
	        int intID;
	        try{
	        	intID=Integer.parseInt(id);
	        }catch(NumberFormatException e){
	        	onBackPressed();
	        	return;
	        }
			// The local lookup opens and closes the database around the read. The offers attached
			// here are loaded again in setOnCreate.
			AdaptadorBD bd=new AdaptadorBD(this);
			bd.abrir();
			this.negocio=bd.getNegocio(intID);
			if (this.negocio!=null){
				this.negocio.setOfertas(bd.getOfertas(this.negocio.getId()));
			}
			bd.cerrar();
			// Not in the local database: load it from the web service
			if (this.negocio==null){
				// The request runs asynchronously and sends the id as the original string. Until
				// onPostExecute calls setOnCreate, the screen shows no business data.
				SoapLoadNegocio soap=new SoapLoadNegocio(ActivityNegocio.this, getResources().getString(R.string.actualizando));
				soap.execute("getNegocio", "id", id);
			}
		}
		
		// When the business is still being fetched, setOnCreate is called later from
		// SoapLoadNegocio instead.
		if (this.negocio!=null){
			setOnCreate();
		}
	}
	
	/**
	 * Fills every view from negocio, so negocio must be non-null. It runs on the UI thread, from
	 * onCreate or from onPostExecute.
	 */
	public void setOnCreate(){
		lytBolitas=(LinearLayout)findViewById(R.id.lytBolitas);
		// The photo area is full width and two thirds as tall: a width of 1080 gives a height of
		// 720.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(screenWidth, screenWidth*2/3);
		findViewById(R.id.fragment_imgs_container).setLayoutParams(params);
		
		final TextView txtNombre=(TextView)findViewById(R.id.txtNombre);
		TextView txtLocation=(TextView)findViewById(R.id.txtLocation);
		TextView txtCategoria=(TextView)findViewById(R.id.txtCategoria);
		TextView txtDireccion=(TextView)findViewById(R.id.txtDireccion);
		TextView txtTags=(TextView)findViewById(R.id.txtTags);
		TextView txtCp=(TextView)findViewById(R.id.txtCp);
		TextView txtTelefono=(TextView)findViewById(R.id.txtTelefono);
		
		txtNombre.setText(negocio.getNombre());
		txtDireccion.setText(negocio.getDireccion());
		try {
			// When no category id matches, the label is left unchanged. When several match, the
			// last one wins.
			for (Categoria cat:Categoria.listar(this)){
				if (cat.getId()==negocio.getIdCategoria()){
					txtCategoria.setText(cat.getNombre());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		txtDireccion.setText(negocio.getDireccion());
		String lblTags="";
		// Joins tag names with ", ": tags A, B, C give "A, B, C", and no tags give an empty label.
		boolean first=true;
		for (Tag tag:negocio.getTags()){
			if (first){
				lblTags=tag.getNombre();
				first=false;
			} else {
				lblTags+=", "+tag.getNombre();
			}
		}
		txtTags.setText(lblTags);
		// Adds the "Tlf. " prefix when either number exists, then the landline, then " | " only
		// when both exist, then the mobile. For example, 965 and 600 give "Tlf. 965 | 600", only
		// 600 gives "Tlf. 600", and neither gives "".
		txtTelefono.setText((negocio.getMovil().length()>0||negocio.getTelefono().length()>0?"Tlf. ":"")+(negocio.getTelefono().length()>0?negocio.getTelefono():"")+(negocio.getMovil().length()>0&&negocio.getTelefono().length()>0?" | ":"")+(negocio.getMovil().length()>0?negocio.getMovil():""));
		Float distance=negocio.getDistance();
		if (distance!=null){
			// Above 1000 the distance is shown in Km with one decimal: 1234 gives round(12.34)=12,
			// shown as 1.2Km. Exactly 1000 fails the test and shows "1000m". Below 20 the aqui
			// string is shown, otherwise rounded metres, so 345.6 gives 346m. A null distance
			// leaves the label unchanged.
			if (distance/1000>1){
				txtLocation.setText(Math.round(distance/100)/10f+"Km");
			} else if (distance<20){
				txtLocation.setText(R.string.aqui);
			} else {
				txtLocation.setText(Math.round(distance)+"m");
			}
		}
		
		try {
			for (CP cp:CP.listar(this)){
				if (cp.getId()==negocio.getIdCP()){
					txtCp.setText(cp.getCp()+" "+cp.getLocalidad());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Main photo first, the rest newest first
		Arrays.sort(negocio.getFotos(),new Comparator<FotoNegocio>(){
            public int compare(FotoNegocio o1, FotoNegocio o2) {
            	// The main photo is found by formatting its timestamp and comparing it with each
            	// photo's SQL date string. The ±1000 results push the match to the front, and the
            	// other photos sort by descending date.
            	if (Comun.getFormatterFechaCompleta().format(negocio.getFotoPrincipal().getTime()).equals(o1.getFechaStringSQL())){
            		return -1000;
            	} else if (Comun.getFormatterFechaCompleta().format(negocio.getFotoPrincipal().getTime()).equals(o2.getFechaStringSQL())){
            		return 1000;
            	} else {
            		return -(o1.getFecha().getTime().compareTo(o2.getFecha().getTime()));
            	}
            }
        });
		
		// Starts the thumbnail and full downloads for every photo with no target view, so nothing
		// is shown here. The carousel fragments request the same URLs with a view.
		for (FotoNegocio foto:negocio.getFotos()){
			/*Crea el objecto tipo downloader*/
			ImageDownloader thumbDownloader=new ImageDownloader(this, null, foto.getUrlMini(), FotoNegocio.FOLDER, 50, false, true);
            thumbDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
            
			ImageDownloader fullDownloader=new ImageDownloader(this, null, foto.getUrl(), FotoNegocio.FOLDER, Comun.getpixels(900, this), false, false);
			fullDownloader.execute(new Void[]{null});
		}
		
		// The business may arrive from the server after the screen was left or turned: then the
		// screen is gone, or its state saved.
		Fragment frag1=new ImageFragment();
		if (!getSupportFragmentManager().isDestroyed())
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_imgs, frag1).commitAllowingStateLoss();
		
		final ImageButton btnCompartir=(ImageButton)findViewById(R.id.imgCompartir);
		int size34=Comun.getpixels(34, this);
		btnCompartir.setImageDrawable(Comun.resizeSVG(R.raw.ic_compartir, size34, size34, this));
		btnCompartir.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// With photos, the share carries the first, main, photo as a FileProvider URI, and
				// the read-permission flag lets the receiving app open it. Without photos, only
				// the text is sent.
				if (negocio.getFotos().length>0){
				    Intent shareIntent = new Intent(Intent.ACTION_SEND);
				    shareIntent.setType("image/jpeg");
				    String share="Viu Xàbia\n\n"
				    		+"Visita "+negocio.getNombre()+"\n"
				    		+Comun.DOMINIO_PORTAL+"negocio/"+negocio.getId();
				    shareIntent.putExtra(Intent.EXTRA_TEXT, share);
				    shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri());
				    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    startActivity(Intent.createChooser(shareIntent, "Selecciona"));
				} else {
					Intent sendIntent=new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					String send="Viu Xàbia\n\n"
							+ "Visita "+negocio.getNombre()+"\n"
							+ Comun.DOMINIO_PORTAL+"negocio/"+negocio.getId();
					sendIntent.putExtra(Intent.EXTRA_TEXT, send);
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}
			}
		});
		
		final ImageButton imgTelefono=(ImageButton)findViewById(R.id.imgTelefono);
		imgTelefono.setImageDrawable(Comun.resizeSVG(R.raw.ic_llamar, size34, size34, this));
		imgTelefono.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				FragmentManager fm=getSupportFragmentManager();
				// The dialog receives both numbers; it decides itself which one to call.
				DialogCallPhone dialog=new DialogCallPhone();
				Bundle args=new Bundle();
				args.putString(DialogCallPhone.EXTRA_TELEFONO, negocio.getTelefono());
				args.putString(DialogCallPhone.EXTRA_MOVIL, negocio.getMovil());
				dialog.setArguments(args);
				dialog.show(fm, "");
			}
		});
		
		final ImageButton imgLlegar=(ImageButton)findViewById(R.id.imgLlegar);
		imgLlegar.setImageDrawable(Comun.resizeSVG(R.raw.ic_comollegar, size34, size34, this));
		imgLlegar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Opens navigation to the business coordinates. When no installed app handles the
				// URI, startActivity throws ActivityNotFoundException and a toast is shown
				// instead.
				Intent intent=new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q="+negocio.getLatitud()+","+negocio.getLongitud()));
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					Toast.makeText(ActivityNegocio.this, "Por favor instale la App de Google Maps", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		final ImageButton imgSTV=(ImageButton)findViewById(R.id.imgSTV);
		// The 360 view button appears only when the stv string is non-empty; otherwise GONE
		// removes it from the layout.
		if (negocio.getStv().length()>0){
			imgSTV.setImageDrawable(Comun.resizeSVG(R.raw.ic_360, size34, size34, this));
			imgSTV.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent i=new Intent(ActivityNegocio.this, ActivityMapSTVNegocio.class);
					i.putExtra(Negocio.EXTRA_OBJ, negocio);
					startActivity(i);
				}
			});
		} else {
			imgSTV.setVisibility(View.GONE);
		}
		
		// Offers are reloaded by business id and overwrite any set earlier, including for a
		// business that came from the web service.
		AdaptadorBD bd=new AdaptadorBD(this);
		bd.abrir();
		negocio.setOfertas(bd.getOfertas(negocio.getId()));
		bd.cerrar();
		// Show the offers that are valid today
		for (Oferta o:negocio.getOfertas()){
			for (DiaOferta d:o.getDias()){
				// Compares each offer day with today as formatted date strings, so the time of day
				// is ignored. The break leaves the day loop after the first match. setOfertaView
				// writes to the same views each time, so when several offers match, the last one
				// stays on screen.
				if (Comun.getFormatterFecha().format(d.getFecha().getTime()).equals(Comun.getFormatterFecha().format(Calendar.getInstance().getTime()))){
					setOfertaView(o);
					break;
				}
			}
		}
	}
	
	/**
	 * Fills the single offer card in this layout; the ViewHolder only groups the view lookups.
	 */
	public void setOfertaView(final Oferta oferta){
		ViewHolder holder=new ViewHolder();
		holder.lblNombreNegocio=(TextView)findViewById(R.id.lblNombreNegocio);
		holder.lblTitulo=(TextView)findViewById(R.id.lblTitulo);
		holder.lblLocation=(TextView)findViewById(R.id.lblLocation);
		holder.img=(ImageView)findViewById(R.id.img);
		// The card image is the screen width minus 40 scaled units, with a height of two thirds of
		// that width.
		int imgWidth=Comun.getWidth(this)-Comun.getpixels(40, this);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(imgWidth, imgWidth*2/3);
		params.setMargins(0, Comun.getpixels(20, this), 0, 0);
		holder.img.setLayoutParams(params);
		holder.lblTitulo.setTypeface(null, Typeface.BOLD);
		holder.lblNombreNegocio.setText(negocio.getNombre());
		holder.lblTitulo.setText(oferta.getTitulo());
		// Shows the offer's first photo, or a centred camera icon when the offer has none.
		if (oferta.getFotos().length>0){
			/*Crea el objecto tipo downloader*/
			final ImageDownloader thumbDownloader=new ImageDownloader(this, holder.img, oferta.getFotos()[0].getUrlMini(), FotoOferta.FOLDER, 50, false, true);
			thumbDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
			final ImageDownloader fullDownloader=new ImageDownloader(this, holder.img, oferta.getFotos()[0].getUrl(), FotoOferta.FOLDER, Comun.getpixels(900, this), false, false);
			fullDownloader.execute(new Void[]{null});
		} else {
			int size=Comun.getpixels(50, this);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, size, size, this));
		}
		holder.lblLocation.setVisibility(View.INVISIBLE);
		((View) holder.img.getParent()).setVisibility(View.VISIBLE);
		((View) holder.img.getParent()).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// When this screen was opened from an offer, finishing it returns to the previous
				// screen. Otherwise the business's offers are cleared before it is attached to the
				// offer, so the parcelled extra carries the business without its offer list.
				if (isFromOferta){
					finish();
				} else {
					Intent i=new Intent(ActivityNegocio.this, ActivityOferta.class);
					negocio.setOfertas(null);
					oferta.setNegocio(negocio);
					oferta.setDistance(negocio.getDistance());
					i.putExtra(Oferta.EXTRA_OBJ, oferta);
					i.putExtra(EXTRA_FROM_DETAIL, true);
					startActivity(i);
				}
			}
		});
		
	}
	
	/**
	 * The file name is the part of the first photo's URL after the last "/", looked up under the
	 * cache directory's FotoNegocio.FOLDER subfolder. It is only called when at least one photo
	 * exists. getUriForFile throws IllegalArgumentException when the path is outside the
	 * provider's configured paths.
	 */
	public Uri getImageUri(){
		String path=getCacheDir().getAbsolutePath()+File.separator+FotoNegocio.FOLDER+File.separator+negocio.getFotos()[0].getUrl().substring(negocio.getFotos()[0].getUrl().lastIndexOf("/")+1);
		File newFile=new File(path);
		return FileProvider.getUriForFile(this, "com.zenvotra.viuxabia.fileprovider", newFile);
	}
	
	class ViewHolder{
		TextView lblNombreNegocio, lblTitulo, lblLocation;
		ImageView img;
	}	
	
	/**
	 * Any menu item, including the up arrow, acts as back.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * When opened from a link, back starts the main screen and finishes this one, instead of
	 * leaving the app.
	 */
	public void onBackPressed(){
		if (isBrowsable){
			Intent i=new Intent(ActivityNegocio.this, MainActivity.class);
			startActivity(i);
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * onPostExecute runs on the UI thread. A null result shows the connection error toast and the
	 * screen stays empty. A JSON parse error is only printed, which also leaves the screen empty.
	 */
	class SoapLoadNegocio extends SoapController{
		protected SoapLoadNegocio(Context ctx, String message){
			super(ctx, message);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result==null){
				Toast.makeText(ctx, ctx.getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
			} else {
				try {
					negocio=new Negocio(new JSONObject(result));
					setOnCreate();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * A static nested class, so the system can recreate it. Each instance reads the business from
	 * its host activity in onCreateView.
	 */
	public static class ImageFragment extends Fragment implements PhotoViewAttacher.OnPhotoViewAttacherNoAction{
		
		PhotoViewAttacher attacher;
		int position;
		Negocio negocio;
		
		/**
		 * Marks this fragment's dot once it is visible. It is skipped when onCreateView found no
		 * business and built no view.
		 */
		public void onResume(){
			super.onResume();
			if(negocio!=null)
				((ActivityNegocio)getActivity()).setBolitas(position);
		}
		
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// The first fragment has no arguments and shows position 0. A fragment restored while
			// the business is still being fetched shows nothing; setOnCreate replaces it.
			position=(getArguments()!=null?getArguments().getInt("position"):0);
			negocio=((ActivityNegocio)getActivity()).negocio;
			if(negocio==null)
				return null;
			View v=inflater.inflate(R.layout.fragments_imgs, null);
			ImageView img=(ImageView)v.findViewById(R.id.img);
			ImageDownloader fullDownloader;
			// A position past the last photo, for example position 0 on a business with no photos,
			// gets only a full downloader with an empty URL.
			if (negocio.getFotos().length>position){
				final ImageDownloader thumbDownloader=new ImageDownloader(getActivity(), img, negocio.getFotos()[position].getUrlMini(), FotoNegocio.FOLDER, 50, false, true);
				fullDownloader=new ImageDownloader(getActivity(), img, negocio.getFotos()[position].getUrl(), FotoNegocio.FOLDER, Comun.getpixels(900, getActivity()), false, false);
				thumbDownloader.setAttacher(this);
				thumbDownloader.setHasResize(true);
				thumbDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
			} else {
				fullDownloader=new ImageDownloader(getActivity(), img, "", FotoNegocio.FOLDER, Comun.getpixels(900, getActivity()), false, false);
			}
			fullDownloader.setAttacher(this);
			fullDownloader.setHasResize(true);
			fullDownloader.execute(new Void[]{null});
			// Images get zoom handling from the attacher, and gestures it does not use reach
			// onNoAction through the listener set below.
			attacher=new PhotoViewAttacher(img);
			attacher.setNoActionListener(this);
			attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return v;
		}
		
		/**
		 * Replaces the current fragment with a new one at the given position. toLeft uses
		 * right_in/right_out for enter and exit and left_in/left_out for popping; the other
		 * direction swaps them. It uses commit, not commitAllowingStateLoss.
		 */
		public void loadImage(int position, boolean toLeft){
			Fragment frag=new ImageFragment();
			Bundle args=new Bundle();
			args.putInt("position", position);
			frag.setArguments(args);
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			if (toLeft){
				ft.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.left_in, R.anim.left_out);
			} else {
				ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
			}
			ft.replace(R.id.fragment_imgs, frag).commit();
		}
		
		// Horizontal swipe moves to the previous or next photo
		public boolean onNoAction(MotionEvent event, float downX){
			boolean b=true;
			if (downX<event.getX()){
				if (position>0){
					loadImage(position-1, true);
				}
			} else if (downX>event.getX()){
				if (position<negocio.getFotos().length-1){
					loadImage(position+1, false);
				}
			} else {
				b=false;
			}
			return b;
		}
	}
	
	/**
	 * Rebuilds one dot per photo, with the current position dark and the rest light. Each dot is
	 * size6 square with size6/3 margin on each side: if size6 is 18, the margin is 6.
	 */
	public void setBolitas(int position){
		lytBolitas.removeAllViews();
		int size6=Comun.getpixels(6, this);
		for (int i=0;i<negocio.getFotos().length;i++){
			ImageView bolita=new ImageView(this);
			LinearLayout.LayoutParams paramsBol=new LinearLayout.LayoutParams(size6, size6);
			paramsBol.setMargins(size6/3, 0, size6/3, 0);
			bolita.setLayoutParams(paramsBol);
			if (position==i){
				bolita.setImageResource(R.drawable.bolita_gris_oscuro);
			} else {
				bolita.setImageResource(R.drawable.bolita_gris_claro);
			}
			lytBolitas.addView(bolita);
		}
	}
}
