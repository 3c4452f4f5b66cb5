/*
 * Shows one offer: its business name, address, postcode, phones, distance, title, description, a
 * swipeable photo gallery with dot indicators, and buttons to share, call, get directions and open
 * a 360 link. The offer comes as a Parcelable extra or, when the screen is opened from a URI, by
 * the numeric id at the end of its path. That id is looked up in the local database first and then
 * on the server through SoapLoadOferta. Once oferta is set, setOnCreate fills the views, either
 * straight from onCreate or after the server replies. ImageFragment reads the activity's oferta
 * field, replaces itself on horizontal swipes and calls setBolitas when it resumes.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.ActivityNotFoundException;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.CP;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.DialogCallPhone;
import com.zenvotra.clases.FotoOferta;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.SoapController;
import com.zenvotra.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOferta extends AppCompatActivity {
	/**
	 * The offer on screen; it stays null until it comes from the intent, the database or the
	 * server, and setOnCreate, setBolitas and ImageFragment all read it from here.
	 */
	Oferta oferta;
	/**
	 * When true, tapping the business name finishes this screen instead of opening another
	 * business screen.
	 */
	boolean isFromNegocio;
	/**
	 * Screen width in pixels, set in onCreate before setOnCreate uses it to size the gallery.
	 */
	int screenWidth=0;
	LinearLayout lytBolitas;
	/**
	 * Set only when the intent carried no Parcelable offer; back then opens MainActivity instead
	 * of returning.
	 */
	boolean isBrowsable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oferta);
		screenWidth = Comun.getWidth(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		int size30 = Comun.getpixels(30, this);
		ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
		// The shield is 10/3 as wide as it is tall.
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, size30*10/3,
				size30, this));
		setSupportActionBar(toolbar);
		isFromNegocio = getIntent().getBooleanExtra(ActivityNegocio.EXTRA_FROM_DETAIL, false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar()
				.setHomeAsUpIndicator(
						Comun.resizeSVG(R.raw.ic_ab_home, size30, size30, this));


		oferta = getIntent().getParcelableExtra(Oferta.EXTRA_OBJ);
		if (oferta == null) {
			isBrowsable = true;
			Uri data = getIntent().getData();
			// The last path segment must be an integer; otherwise the main screen opens, as back
			// does.
			String id = data.getPath().substring(
					data.getPath().lastIndexOf("/") + 1);
			int intID;
			try {
				// For a path ending in "/x/42", id is "42" and intID is 42.
				intID = Integer.parseInt(id);
			} catch (NumberFormatException e) {
				onBackPressed();
				return;
			}
			// The business is loaded by the offer's business id within the same open session,
			// before cerrar.
			AdaptadorBD ad = new AdaptadorBD(this);
			ad.abrir();
			oferta = ad.getOferta(intID);
			if (oferta != null){
				oferta.setNegocio(ad.getNegocio(oferta.getIdNegocio()));
			}
			ad.cerrar();
			// Not found locally, so the server is asked with the string id; the screen stays
			// unfilled until SoapLoadOferta sets oferta and calls setOnCreate.
			if (oferta == null) {
				SoapLoadOferta soap = new SoapLoadOferta(this, getResources()
						.getString(R.string.actualizando));
				soap.execute("getOferta", "id", id);
			}
		}
		if (oferta != null) {
			setOnCreate();
		}
	}

	/**
	 * Needs oferta and its business to be set; it runs once per offer load, from onCreate or from
	 * SoapLoadOferta.onPostExecute.
	 */
	public void setOnCreate() {
		lytBolitas = (LinearLayout) findViewById(R.id.lytBolitas);
		// The gallery keeps a 3:2 ratio; a width of 1080 gives a height of 720.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth,
				screenWidth*2/3);
		findViewById(R.id.fragment_imgs_container).setLayoutParams(params);
		TextView txtNombre = (TextView) findViewById(R.id.txtNombre);
		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
		TextView txtDireccion = (TextView) findViewById(R.id.txtDireccion);
		TextView txtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
		TextView txtCp = (TextView) findViewById(R.id.txtCp);
		TextView txtTelefono = (TextView) findViewById(R.id.txtTelefono);
		txtNombre.setText(oferta.getNegocio().getNombre());
		txtNombre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isFromNegocio)
					finish();
				else{
					Intent i = new Intent(ActivityOferta.this,
							ActivityNegocio.class);
					// The business screen gets the business with all its offers from the database
					// and this offer's distance.
					AdaptadorBD ad = new AdaptadorBD(ActivityOferta.this);
					ad.abrir();
					oferta.getNegocio().setOfertas(
							ad.getOfertas(oferta.getNegocio().getId()));
					oferta.getNegocio().setDistance(oferta.getDistance());
					ad.cerrar();
					i.putExtra(Negocio.EXTRA_OBJ, oferta.getNegocio());
					i.putExtra(ActivityNegocio.EXTRA_FROM_DETAIL, true);
					startActivity(i);
				}
			}
		});
		txtDireccion.setText(oferta.getNegocio().getDireccion());
		txtTitulo.setText(oferta.getTitulo());
		txtDescripcion.setText(oferta.getDescripcion());

		// The postcode line is set from every entry whose id matches, so the last match wins; if
		// CP.listar throws, the line stays empty.
		try {
			for (CP cp : CP.listar(this)) {
				if (cp.getId() == oferta.getNegocio().getIdCP())
					txtCp.setText(cp.getCp() + " " + cp.getLocalidad());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The mobile number is appended after " | " only when it is not empty.
		txtTelefono.setText("Tlf. " + oferta.getNegocio().getTelefono()
				+ (oferta.getNegocio().getMovil().length() > 0 ? " | "
						+ oferta.getNegocio().getMovil() : ""));

		// Distance is in metres: 2345 gives round(23.45)=23, shown as "2.3Km"; exactly 1000 is not
		// over 1, so it shows "1000m"; below 20 shows the aqui string; 456.6 shows "457m".
		Float distance = oferta.getDistance();
		if (distance != null) {
			if (distance / 1000f > 1) {
				txtLocation.setText(Math.round(distance / 100f) / 10f + "Km");
			} else {
				if (distance < 20f) {
					txtLocation.setText(R.string.aqui);
				} else {
					txtLocation.setText(Math.round(distance) + "m");
				}
			}
		}

		// The main photo, matched by formatting its time the way the SQL date string is written,
		// sorts first; the rest sort newest first. If both sides match, the first argument wins
		// with -1000.
		Arrays.sort(oferta.getFotos(), new Comparator<FotoOferta>() {
			public int compare(FotoOferta img, FotoOferta img1) {
				if (Comun.getFormatterFechaCompleta()
						.format(oferta.getFotoPrincipal().getTime())
						.equals(img.getFechaStringSQL()))
					return -1000;
				if (Comun.getFormatterFechaCompleta()
						.format(oferta.getFotoPrincipal().getTime())
						.equals(img1.getFechaStringSQL()))
					return 1000;
				return -(img.getFecha().getTime().compareTo(img1.getFecha()
						.getTime()));
			}
		});

		// Each photo's thumbnail, at size 50, downloads in parallel on the thread pool, and its
		// full image, at 900dp, on AsyncTask's default executor, with no target view.
		for (FotoOferta foto : oferta.getFotos()) {
			ImageDownloader thumbDownloader = new ImageDownloader(this, null,
					foto.getUrlMini(), FotoOferta.FOLDER, 50, false, true);
			thumbDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[] { null });
			ImageDownloader fullDownloader = new ImageDownloader(
					this,
					null,
					foto.getUrl(),
					FotoOferta.FOLDER,
					Comun.getpixels(900, this),
					false, false);
			fullDownloader.execute(new Void[] { null });
		}

		// The offer may arrive from the server after the screen was left or turned: then the
		// screen is gone, or its state saved.
		ImageFragment frag = new ImageFragment();
		// An ImageFragment without arguments shows position 0.
		if (!getSupportFragmentManager().isDestroyed())
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_imgs, frag).commitAllowingStateLoss();

		ImageButton btnCompartir = (ImageButton) findViewById(R.id.imgCompartir);
		ImageButton imgTelefono = (ImageButton) findViewById(R.id.imgTelefono);
		ImageButton imgLlegar = (ImageButton) findViewById(R.id.imgLlegar);
		ImageButton imgSTV = (ImageButton) findViewById(R.id.imgSTV);

		int size34 = Comun.getpixels(34, this);
		btnCompartir.setImageDrawable(Comun.resizeSVG(R.raw.ic_compartir,
				size34, size34, this));
		btnCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With photos, the share carries the text plus the first photo after the sort,
				// which is the main one, and grants read access to its content URI; without photos
				// it sends plain text only.
				if (oferta.getFotos().length > 0) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"Viu Xàbia\n\n"
											+ oferta.getTitulo()
											+ "\n"
											+ Comun.DOMINIO_PORTAL
											+ "producto/"
											+ oferta.getId());
					shareIntent
							.putExtra(Intent.EXTRA_STREAM, getImageUri());
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(shareIntent,
							"Selecciona"));
				} else {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"Viu Xàbia\n\n"
											+ oferta.getTitulo()
											+ "\n"
											+ Comun.DOMINIO_PORTAL
											+ "producto/"
											+ oferta.getId());
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}
			}
		});

		imgTelefono.setImageDrawable(Comun.resizeSVG(R.raw.ic_llamar, size34,
				size34, this));
		imgTelefono.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog gets both the landline and the mobile so the user can pick one.
				DialogCallPhone dialog = new DialogCallPhone();
				Bundle args = new Bundle();
				args.putString(DialogCallPhone.EXTRA_TELEFONO, oferta.getNegocio()
						.getTelefono());
				args.putString(DialogCallPhone.EXTRA_MOVIL, oferta.getNegocio()
						.getMovil());
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), "");
			}
		});

		imgLlegar.setImageDrawable(Comun.resizeSVG(R.raw.ic_comollegar, size34,
				size34, this));
		imgLlegar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The directions use the business coordinates; if no app handles the
				// google.navigation URI, a toast asks the user to install Google Maps.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("google.navigation:q="
								+ oferta.getNegocio().getLatitud()
								+ ","
								+ oferta.getNegocio()
										.getLongitud()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ActivityOferta.this, "Por favor instale la App de Google Maps", Toast.LENGTH_LONG).show();
				}
			}
		});

		if (oferta.getNegocio().getStv().length() > 0) {
			imgSTV.setImageDrawable(Comun.resizeSVG(R.raw.ic_360, size34,
					size34, this));
			imgSTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String url = oferta.getNegocio().getStv();
					if (!url.startsWith("http://")
							&& !url.startsWith("https://"))
						url = "http://" + url;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(browserIntent);
				}
			});
		} else
			imgSTV.setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		// A screen opened from a URI goes to MainActivity and finishes itself rather than
		// returning to the previous screen.
		if (isBrowsable){
			Intent i = new Intent(ActivityOferta.this,
					MainActivity.class);
			startActivity(i);
			finish();
		}else{
			super.onBackPressed();
		}
	}	
	
	
	/**
	 * Needs at least one photo, which the share button checks. A first photo URL ending in
	 * "/b.jpg" maps to cacheDir/FOLDER/b.jpg, and the authority string must match the FileProvider
	 * the app declares.
	 */
	public Uri getImageUri() {
		String path = getCacheDir().getAbsolutePath() + File.separator
				+ FotoOferta.FOLDER
				+ File.separator
				+ oferta.getFotos()[0].getUrl().substring(
						oferta.getFotos()[0].getUrl().lastIndexOf("/") + 1);
		File newFile = new File(path);
		return FileProvider.getUriForFile(this, "com.zenvotra.viuxabia.fileprovider", newFile);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including home-up, acts as back.
		onBackPressed();
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Rebuilds the indicator with one dot per photo: each dot is 6dp square with side margins of
	 * size/3 (integer division), dark at position and light elsewhere.
	 */
	public void setBolitas(int position) {
		lytBolitas.removeAllViews();
		int size = Comun.getpixels(6, this);
		for (int i = 0; i < oferta.getFotos().length; i++) {
			ImageView bolita = new ImageView(this);
			LinearLayout.LayoutParams paramsBol = new LinearLayout.LayoutParams(
					size, size);
			paramsBol.setMargins(size / 3, 0, size / 3, 0);
			bolita.setLayoutParams(paramsBol);
			if (position == i)
				bolita.setImageResource(R.drawable.bolita_gris_oscuro);
			else
				bolita.setImageResource(R.drawable.bolita_gris_claro);

			lytBolitas.addView(bolita);
		}
	}

	/**
	 * Shows the photo at the "position" argument, or 0 when there is none, zoomable through
	 * PhotoViewAttacher. Gestures the attacher does not consume arrive in onNoAction, which swaps
	 * in the neighbouring photo.
	 */
	public static class ImageFragment extends Fragment implements
			PhotoViewAttacher.OnPhotoViewAttacherNoAction {

		PhotoViewAttacher attacher;
		int position;
		Oferta oferta;

		@Override
		public void onResume() {
			super.onResume();
			// Dots are drawn only once the offer exists.
			if (oferta != null)
				((ActivityOferta) getActivity()).setBolitas(position);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			position = getArguments() != null ? getArguments().getInt(
					"position") : 0;
			// A fragment restored while the offer is still being fetched shows nothing;
			// setOnCreate replaces it.
			oferta = ((ActivityOferta) getActivity()).oferta;
			if (oferta == null)
				return null;
			View v = inflater.inflate(R.layout.fragments_imgs, null);
			ImageView img = ((ImageView) v.findViewById(R.id.img));
			ImageDownloader fullDownloader = null;
			// The thumbnail loads first on the thread pool and the full image then goes into the
			// same view. When position is past the last photo, including when there are no photos,
			// only a full download with an empty URL is started.
			if (oferta.getFotos().length > position) {
				ImageDownloader thumbDownloader = new ImageDownloader(
						getActivity(),
						img,
						oferta.getFotos()[position].getUrlMini(),
						FotoOferta.FOLDER, 50,
						false, true);
				fullDownloader = new ImageDownloader(
						getActivity(),
						img,
						oferta.getFotos()[position].getUrl(),
						FotoOferta.FOLDER,
						Comun.getpixels(900, getActivity()), false, false);
				thumbDownloader.setAttacher(this);
				thumbDownloader.setHasResize(true);
				thumbDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[] { null });
			} else {
				fullDownloader = new ImageDownloader(
						getActivity(),
						img,
						"",
						FotoOferta.FOLDER,
						Comun.getpixels(900, getActivity()), false, false);
			}
			fullDownloader.setAttacher(this);
			fullDownloader.setHasResize(true);
			fullDownloader.execute(new Void[] { null });
			attacher = new PhotoViewAttacher(img);
			attacher.setNoActionListener(this);
			attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return v;
		}

		/**
		 * A new fragment for the target position replaces this one, and toLeft picks the slide
		 * direction of the animations.
		 */
		public void loadImage(int position, boolean toLeft) {
			ImageFragment frag = new ImageFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			frag.setArguments(args);
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			if (toLeft) {
				ft.setCustomAnimations(R.anim.right_in, R.anim.right_out,
						R.anim.left_in, R.anim.left_out);
			} else {
				ft.setCustomAnimations(R.anim.left_in, R.anim.left_out,
						R.anim.right_in, R.anim.right_out);
			}
			ft.replace(R.id.fragment_imgs, frag).commit();
		}

		@Override
		public boolean onNoAction(MotionEvent event, float downX) {
			boolean handled = true;
			if (downX < event.getX()) { // act as left
				if (position > 0) {
					loadImage(position - 1, true);
				}
			} else if (downX > event.getX()) {// act as right
				if (position < oferta.getFotos().length - 1) {
					loadImage(position + 1, false);
				}

			} else {
				handled = false;
			}
			return handled;
		}
	}

	/**
	 * Fetches the offer from the server when it is not in the database. A null result shows the
	 * connection-error toast, and a JSON failure leaves oferta null and the screen unfilled.
	 */
	class SoapLoadOferta extends SoapController {

		protected SoapLoadOferta(Context ctx, String msg) {
			super(ctx, msg);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null)
				Toast.makeText(ctx, ctx.getResources().getString(R.string.error_conexion),
						Toast.LENGTH_LONG).show();
			else {
				try {
					// The business is read from the nested "negocio" object of the same reply
					// before setOnCreate runs, since setOnCreate reads it throughout.
					oferta = new Oferta(new JSONObject(result));
					oferta.setNegocio(new Negocio(new JSONObject(result)
							.getJSONObject("negocio")));
					setOnCreate();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The base class's onPostExecute runs last on every path.
			super.onPostExecute(result);
		}

	}

}
