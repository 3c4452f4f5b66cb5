/*
 * Shows one fiesta: its name, dates, a swipeable photo gallery with dot indicators, an optional
 * poster dialog, a share button and a list of events grouped by day. The fiesta comes from the
 * intent's parcelable extra or, for a link, from the local database by id, and failing that from a
 * SOAP request whose result calls setOnCreate. setOnCreate builds every view from the fiesta
 * field, which the fragments and the adapter read back through the activity; while it is null the
 * fragments return no view. The gallery swaps in a new ImageFragment on each swipe, and each one
 * marks its position in the dots from onResume.
 */
package com.zenvotra.viuxabia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Fiesta;
import com.zenvotra.clases.FiestaDia;
import com.zenvotra.clases.FiestaEvento;
import com.zenvotra.clases.FotoFiesta;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.SoapController;
import com.zenvotra.photoview.PhotoViewAttacher;
import com.zenvotra.photoview.PhotoViewAttacher.OnPhotoViewAttacherNoAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFiesta extends AppCompatActivity
{	
	/**
	 * Row of dot indicators, one per photo. It is assigned in setOnCreate, so setBolitas can only
	 * run after that.
	 */
	LinearLayout lytBolitas;
	/**
	 * Shared with the fragments and the adapter; null while the fiesta is still being fetched from
	 * the server.
	 */
	Fiesta fiesta;
	/**
	 * Screen width in pixels, used to size the gallery in setOnCreate.
	 */
	int screenWidth=0;
	/**
	 * True when the activity was opened from a link; back then starts MainActivity instead of
	 * returning to the previous screen.
	 */
	boolean isBrowsable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fiesta);

		screenWidth=Comun.getWidth(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The shield is drawn 10:3 wide, e.g. 90 tall gives 300 wide.
		int dp30= Comun.getpixels(30, this);
		ImageView imgEscudo=(ImageView)findViewById(R.id.imgEscudo);
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, dp30 * 10 / 3, dp30, this));

		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, dp30, dp30, this));
		
		// A missing "FIESTA" extra means the activity was opened from a link. The id is the last
		// path segment of the URI; a link without one opens the main screen, as back does.
		fiesta=getIntent().getParcelableExtra("FIESTA");
		if(fiesta==null)
		{
			isBrowsable=true;
			Uri data = getIntent().getData();
			// For example, a path ending in "/fiesta/42" gives "42". A path ending in "/" gives
			// "", which fails to parse and leads back.
			String id=data.getPath().substring(data.getPath().lastIndexOf("/") + 1);
			int intID;
			try
			{
				intID=Integer.parseInt(id);
			}
			catch(NumberFormatException e)
			{
				onBackPressed();
				return;
			}
			// The local database is tried first, and the network only when the fiesta is not
			// stored there.
			AdaptadorBD bd=new AdaptadorBD(this);
			bd.abrir();
			fiesta=bd.getFiesta(intID);
			bd.cerrar();
			if(fiesta==null)
			{
				SoapLoadFiesta soap=new SoapLoadFiesta(this, getResources().getString(R.string.actualizando));
				soap.execute("getFiesta", "id", id);
			}
		}
		
		// When the fetch is pending, fiesta is still null here, and SoapLoadFiesta.onPostExecute
		// calls setOnCreate instead.
		if(fiesta!=null)
		{
			setOnCreate();
		}
	}

	/**
	 * Inner, not static, so its result can be stored in the activity's fiesta field before the
	 * screen is built.
	 */
	class SoapLoadFiesta extends SoapController
	{
		protected SoapLoadFiesta(Context ctx, String message) 
		{
			super(ctx, message);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// A null result is taken as a connection failure; the screen then keeps only the
			// toolbar set up in onCreate.
			if(result==null)
			{
				Toast.makeText(ctx, ctx.getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
			}
			else
			{
				try
				{
					fiesta = new Fiesta(new JSONObject(result));
					setOnCreate();
				}
				catch (JSONException e)
				{
					// Malformed JSON is only logged, so fiesta stays null and nothing is built.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	public void setOnCreate()
	{
		lytBolitas=(LinearLayout)findViewById(R.id.lytBolitas);
		// The gallery container is kept at 3:2, e.g. a width of 1080 pixels gives a height of 720.
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(screenWidth, screenWidth* 2 / 3);
		findViewById(R.id.fragment_imgs_container).setLayoutParams(params);
		TextView lblNombre=(TextView)findViewById(R.id.lblNombre);
		TextView lblFecha=(TextView)findViewById(R.id.lblFecha);
		TextView lblActual=(TextView)findViewById(R.id.lblActual);
		lblNombre.setText(fiesta.getNombre());
		lblFecha.setText(fiesta.getFechasEventosString(getContext()));
		if(fiesta.isNow())
			lblActual.setVisibility(View.VISIBLE);
		else
			lblActual.setVisibility(View.GONE);
		
		// Puts the main photo first and orders the rest newest first; the gallery positions and
		// the shared image both index the photos in this order.
		Arrays.sort(fiesta.getFotos(), new Comparator<FotoFiesta>()
		{
			@Override
			public int compare(FotoFiesta o1, FotoFiesta o2)
			{
				// The main photo is found by comparing its fully formatted time with each photo's
				// SQL date string, not by object identity.
				if(Comun.getFormatterFechaCompleta().format(fiesta.getFotoPrincipal().getTime()).equals(o1.getFechaStringSQL()))
					return -1000;
				else if(Comun.getFormatterFechaCompleta().format(fiesta.getFotoPrincipal().getTime()).equals(o2.getFechaStringSQL()))
					return 1000;
				else
					return -o1.getFecha().getTime().compareTo(o2.getFecha().getTime());
			}
		});
		
		// The downloads have no ImageView to fill, so they only fetch each photo ahead of time:
		// the 50-pixel thumbnail on the thread pool, the 900dp image on the serial executor.
		for(FotoFiesta foto : fiesta.getFotos())
		{
			ImageDownloader id= new ImageDownloader(this, null, foto.getUrlMini(), FotoFiesta.FOLDER, 50, false, true);
			id.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			id= new ImageDownloader(this, null, foto.getUrl(), FotoFiesta.FOLDER, Comun.getpixels(900, this), false, false);
			id.execute((Void)null);
		}
		
		// The fiesta may arrive from the server after the screen was left or turned: then the
		// screen is gone, or its state saved, and the fragment is not needed.
		ImageFragment frag= new ImageFragment();
		if(!getSupportFragmentManager().isDestroyed())
			getSupportFragmentManager().beginTransaction()
			 .replace(R.id.fragment_imgs, frag).commitAllowingStateLoss();
		
		ImageButton btnCompartir=(ImageButton)findViewById(R.id.imgCompartir);
		int dp34= Comun.getpixels(34, this);
		btnCompartir.setImageDrawable(Comun.resizeSVG(R.raw.ic_compartir, dp34, dp34, this));
		btnCompartir.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With at least one photo, the first one is shared as a JPEG stream together with
				// the text; with none, only the text is sent.
				if (fiesta.getFotos().length > 0)
				{
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					// The text ends with a link built as DOMINIO_PORTAL + "fiesta/" + the fiesta
					// id.
					share.putExtra(Intent.EXTRA_TEXT, "Viu Xàbia\n\n" + fiesta.getNombre() + "\n" + Comun.DOMINIO_PORTAL + "fiesta/" + fiesta.getId());
					share.putExtra(Intent.EXTRA_STREAM, getImageUri());
					// Without this grant the receiving app could not open the FileProvider URI.
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(share, "Selecciona"));
				}
				else
				{
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "Viu Xàbia\n\n" + fiesta.getNombre() + "\n" + Comun.DOMINIO_PORTAL + "fiesta/" + fiesta.getId());
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}
			}
		});
		
		ImageButton btnCartel=(ImageButton)findViewById(R.id.imgCartel);
		// The poster button is shown only when the poster URL is non-null and non-empty.
		if(fiesta.getCartel()!=null&& fiesta.getCartel().length()>0)
		{
			btnCartel.setImageDrawable(Comun.resizeSVG(R.raw.ic_cartel, dp34, dp34, this));
			btnCartel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CartelDialogFragment dialog= new CartelDialogFragment();
					dialog.show(getSupportFragmentManager(), "");
				}
			});
		}
		else
			btnCartel.setVisibility(View.GONE);
		
		ListView lista=(ListView)findViewById(R.id.lista);
		AdaptadorEventos adapter = new AdaptadorEventos();
		lista.setAdapter(adapter);
	}
	
	public Uri getImageUri()
	{
		// Builds cache dir / FotoFiesta.FOLDER / the last segment of the first photo's URL, e.g. a
		// URL ending in "/abc.jpg" gives "abc.jpg".
		String path = getCacheDir().getAbsolutePath() + File.separator
				+FotoFiesta.FOLDER+File.separator
				+ fiesta.getFotos()[0].getUrl().substring(fiesta.getFotos()[0].getUrl().lastIndexOf("/") + 1);
		File newFile = new File(path);
		// The authority string has to match the FileProvider declared for the app, or
		// getUriForFile throws.
		return FileProvider.getUriForFile(ActivityFiesta.this, "com.zenvotra.viuxabia.fileprovider", newFile);
	}

	
	/**
	 * Static so the system can recreate it; it reads the fiesta from whatever ActivityFiesta hosts
	 * it.
	 */
	public static class CartelDialogFragment extends DialogFragment implements OnPhotoViewAttacherNoAction
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Restored while the fiesta is still being fetched, the dialog stays empty.
			Fiesta fiesta=((ActivityFiesta)getActivity()).fiesta;
			if(fiesta==null)
				return null;
			View v= inflater.inflate(R.layout.fragment_cartel_fiesta, null);
			ImageView img=(ImageView)v.findViewById(R.id.img);
			ImageButton btnCerrar=(ImageButton)v.findViewById(R.id.btnCerrar);
			
			// Full image on the serial executor and thumbnail on the thread pool, both into the
			// same ImageView.
			// With the attacher set, a loaded image keeps the zoomable view's scale type.
			ImageDownloader id= new ImageDownloader(getContext(), img, fiesta.getCartel(), FotoFiesta.FOLDER, Comun.getWidth(getContext()), false, false);
			id.setAttacher(this);
			id.execute((Void)null);
			id= new ImageDownloader(getContext(), img, Comun.getUrlMini(fiesta.getCartel()), FotoFiesta.FOLDER, 50, false, true);
			id.setAttacher(this);
			id.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			
			
			PhotoViewAttacher attacher = new PhotoViewAttacher(img);
			attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			btnCerrar.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
			
			int dp40 = Comun.getpixels(40, getContext());
			btnCerrar.setImageDrawable(Comun.resizeSVG(R.raw.ic_quitarcartel, dp40, dp40, getContext()));
			
			return v;
		}
		
		// The poster has no neighbours to swipe to.
		@Override
		public boolean onNoAction(MotionEvent event, float downX)
		{
			return false;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// A window feature has to be requested before content is added, which is why this is
			// done here and not in onStart.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			return dialog;
		}
		
		@Override
		public void onStart()
		{
			super.onStart();
			Dialog dialog = getDialog();
			if (dialog != null)
			{
				// The height is width × 420/297, the portrait shape of an ISO paper sheet, e.g. a
				// width of 1080 gives 1527.
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, Comun.getWidth(getContext())* 420/297);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			}
		}
	}
	
	/**
	 * Shows the photo at one gallery position. A swipe replaces it with a new instance for the
	 * neighbouring position rather than changing this one.
	 */
	public static class ImageFragment extends Fragment implements OnPhotoViewAttacherNoAction
	{
		PhotoViewAttacher attacher;
		int position;
		Fiesta fiesta;
		
		@Override
		public void onResume()
		{
			super.onResume();
			// Redrawing the dots on each resume keeps them in step with the fragment that was just
			// swapped in. A fragment restored without a fiesta has no view, so it skips this.
			if(fiesta!=null)
				((ActivityFiesta)getActivity()).setBolitas(position);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// The first fragment has no arguments and shows position 0. A fragment restored while
			// the fiesta is still being fetched shows nothing; setOnCreate replaces it.
			position= getArguments() != null ? getArguments().getInt("position") : 0;
			fiesta=((ActivityFiesta)getActivity()).fiesta;
			if(fiesta==null)
				return null;
			View v=inflater.inflate(R.layout.fragments_imgs, null);
			ImageView img=(ImageView)v.findViewById(R.id.img);
			ImageDownloader id;
			
			// A position with no photo, e.g. position 0 when the fiesta has no photos, loads an
			// empty URL instead.
			if(fiesta.getFotos().length>position)
			{
				// The thumbnail runs on the thread pool, so it can show while the full image waits
				// on the serial executor.
				ImageDownloader id2 = new ImageDownloader(getActivity(), img, fiesta.getFotos()[position].getUrlMini(), FotoFiesta.FOLDER, 50, false, true);
				id = new ImageDownloader(getActivity(), img, fiesta.getFotos()[position].getUrl(), FotoFiesta.FOLDER, Comun.getpixels(900, getActivity()), false, false);
				id2.setAttacher(this);
				id2.setHasResize(true);
				id2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			}
			else
			{
				id = new ImageDownloader(getActivity(), img, "", FotoFiesta.FOLDER, Comun.getpixels(900, getActivity()), false, false);
			}
			id.setAttacher(this);
			id.setHasResize(true);
			id.execute((Void)null);
			
			attacher= new PhotoViewAttacher(img);
			// Swipes the attacher does not consume itself are passed to onNoAction.
			attacher.setNoActionListener(this);
			
			attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return v;
		}
		
		/**
		 * toLeft means going back to the previous photo, which sets the matching enter and exit
		 * animations; the next two values are the pop animations. It uses commit, so it must run
		 * while the activity's state is not saved.
		 */
		public void loadImage(int position, boolean toLeft)
		{
			ImageFragment frag= new ImageFragment();
			Bundle args= new Bundle();
			args.putInt("position", position);
			frag.setArguments(args);
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			if(toLeft)
				ft.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.left_in, R.anim.left_out);
			else
				ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
			ft.replace(R.id.fragment_imgs, frag).commit();
		}

		@Override
		public boolean onNoAction(MotionEvent event, float downX)
		{
			// The finger moving right (down at 300, now at 500) goes to the previous photo, and
			// moving left goes to the next. At either end the swipe is still consumed but nothing
			// changes; no horizontal movement returns false.
			if(downX<event.getX())
			{
				if(position>0)
				{
					loadImage(position-1, true);
				}
				return true;
			}
			else if(downX>event.getX())
			{				
				if(position<fiesta.getFotos().length-1)
				{
					loadImage(position + 1, false);
				}
				return true;
			}
			return false;
		}
		
	}
	
	@Override
	public void onBackPressed()
	{
		// A screen opened from a link has no app screen beneath it, so back opens the main screen
		// and closes this one.
		if(isBrowsable)
		{
			Intent i = new Intent(ActivityFiesta.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every toolbar item, the home arrow included, acts as back.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds every dot on each call: 6dp squares with 2dp margins on each side. For example,
	 * three photos at position 1 give light, dark, light.
	 */
	public void setBolitas(int position)
	{
		lytBolitas.removeAllViews();
		int px6 = Comun.getpixels(6, this);
		for (int i = 0; i < fiesta.getFotos().length; i++)
		{
			ImageView bolita = new ImageView(this);
			LayoutParams paramsBol = new LayoutParams(px6, px6);
			paramsBol.setMargins(px6 / 3, 0, px6 / 3, 0);
			bolita.setLayoutParams(paramsBol);
			if (position == i)
				bolita.setImageResource(R.drawable.bolita_gris_oscuro);
			else
				bolita.setImageResource(R.drawable.bolita_gris_claro);
			lytBolitas.addView(bolita);
		}
	}
	
	/**
	 * Flattens the fiesta into one list: a FiestaDia header for each day, followed by that day's
	 * FiestaEvento rows.
	 */
	class AdaptadorEventos extends BaseAdapter
	{
		ArrayList<Object> array=new ArrayList<Object>();
		public AdaptadorEventos()
		{
			// Starts with the fiesta's first day. Each event whose formatted day sorts after the
			// current one opens a new header, e.g. e1 and e2 on day A and e3 on day B give [A, e1,
			// e2, B, e3].
			Calendar aux=fiesta.getFechaInicio();
			addDiaToArray(aux);
			for(final FiestaEvento evento:fiesta.getEventos())
			{
				if(Comun.getFormatterFecha().format(aux.getTime()).compareTo(Comun.getFormatterFecha().format(evento.getFechaInicio().getTime()))<0)
				{
					aux=evento.getFechaInicio();
					addDiaToArray(aux);
				}
				array.add(evento);
			}
		}
		
		void addDiaToArray(Calendar aux)
		{
			boolean esta=false;
			// Every stored FiestaDia with the same formatted date is added; when none matches, a
			// new FiestaDia is built for that date.
			for(FiestaDia dia:fiesta.getDias())
			{
				if(Comun.getFormatterFecha().format(aux.getTime()).compareTo(Comun.getFormatterFecha().format(dia.getFecha().getTime()))==0)
				{
					array.add(dia);
					esta=true;
				}
			}
			if(!esta)
				array.add(new FiestaDia(fiesta.getId(),aux,ActivityFiesta.this));
		}
		
		@Override
		public int getCount()
		{
			return array.size();
		}
		
		@Override
		public Object getItem(int pos)
		{
			return array.get(pos);
		}
		
		@Override
		public long getItemId(int arg0)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2)
		{
			// Type 0 is an event row and type 1 a day header, as getItemViewType decides.
			if (getItemViewType(position) == 0)
			{
				ViewHolder holder;
				if (v == null)
				{
					v = getContext().getLayoutInflater().inflate(R.layout.layout_lista_evento, null);
					
					holder = new ViewHolder();
					holder.lblDescripcion = (TextView) v.findViewById(R.id.lblDescripcion);
					holder.lblTime = (TextView) v.findViewById(R.id.lblTime);
					holder.btnLlegar = (ImageButton) v.findViewById(R.id.btnLlegar);
					final int dp34 = Comun.getpixels(34, getContext());
					holder.btnLlegar.setImageDrawable(Comun.resizeSVG(R.raw.ic_comollegar_app, dp34, dp34, getContext()));
					v.setTag(holder);
				} 
				else
				{
					holder = (ViewHolder) v.getTag();
				}
				
				
				final FiestaEvento evento=(FiestaEvento)array.get(position);
				// The map opens only when both coordinates are non-zero. The empty listener in the
				// other branch replaces any listener a recycled row still carries from an earlier
				// event.
				if(evento.getLatitud().doubleValue()!=0d&& evento.getLongitud().doubleValue()!=0d)
				{
					v.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							//VIAJA AL MAPA CON EL PUNO ENFOCADO
							Intent i = new Intent(getContext(), ActivityMapEvento.class);
							i.putExtra(FiestaEvento.EXTRA_OBJ, evento);
							i.putExtra("FIESTA", fiesta);
							startActivity(i);
						}
					});
					holder.btnLlegar.setVisibility(View.VISIBLE);
				}
				else
				{
					v.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
						}
					});
					// INVISIBLE rather than GONE keeps the button's space, so the text lines up
					// the same on every row.
					holder.btnLlegar.setVisibility(View.INVISIBLE);
				}
				
				
				
				holder.lblDescripcion.setText(evento.getDescripcion());
				holder.lblTime.setText(evento.getTimeString());

				return v;
			} 
			else
			{
				// Header views are built fresh on each call and never recycled.
				TextView txtDia=new TextView(getContext());
				txtDia.setText(((FiestaDia)array.get(position)).getNombre());
				txtDia.setTextColor(getResources().getColor(R.color.app));
				txtDia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				int px10= Comun.getpixels(10, getContext());
				txtDia.setPadding(px10, px10, px10, px10);
				return txtDia;
			}
		}

		@Override
		public int getItemViewType(int position)
		{
			return (array.get(position) instanceof FiestaDia?1:0);
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		
		class ViewHolder
		{
			TextView lblDescripcion, lblTime;
			ImageButton btnLlegar;
		}
	}
	
	/**
	 * Lets the inner classes reach the activity as an Activity, for example for getLayoutInflater
	 * in getView.
	 */
	Activity getContext()
	{
		return this;
	}

}
