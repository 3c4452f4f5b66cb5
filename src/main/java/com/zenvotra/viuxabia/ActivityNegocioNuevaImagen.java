/*
 * Lets the user add a photo to a business, or make an existing photo its main one, and returns the
 * updated business to the calling screen. onCreate reads the photo and business from the intent,
 * sets up the views, and starts downloading the photo if one was passed. Tapping the image opens
 * the picker, and onActivityResult stores the chosen bitmap in upload. The save button then picks
 * one of two server calls from upload, the photo and the switch. SoapSubirImagen handles the
 * answer to both calls: it saves the returned business for the user and finishes with
 * RESULT_OK_IMAGEN.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.FotoNegocio;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.Usuario;
import com.mvc.imagepicker.ImagePicker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class ActivityNegocioNuevaImagen extends AppCompatActivity {
	FotoNegocio foto;
	Negocio neg;
	ImageView img;
	/**
	 * Result code the caller checks for a successful save; the updated business travels in the
	 * result intent under Negocio.EXTRA_OBJ.
	 */
	public static final int RESULT_OK_IMAGEN = 33;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nueva_imagen);
		// Set here, before the image tap can call ImagePicker.pickImage.
		ImagePicker.setMinQuality(600, 600);
		foto = getIntent().getParcelableExtra(FotoNegocio.EXTRA_OBJ);
		neg = getIntent().getParcelableExtra(Negocio.EXTRA_OBJ);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		int size30 = Comun.getpixels(30, this);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setHomeAsUpIndicator(
				Comun.resizeSVG(R.raw.ic_ab_home, size30, size30, this));

		ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);

		// The shield is drawn 10/3 as wide as it is tall, e.g. 300 by 90 px when size30 is 90.
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, size30 * 10
				/ 3, size30, this));

		int margin = Comun.getpixels(20, this);

		// The image spans the screen minus both side margins, at a 3:2 ratio. With a 1080 px
		// screen and a 60 px margin it is 960 by 640 px.
		int width = Comun.getWidth(this) - margin * 2;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width * 2 / 3);

		params.setMargins(margin, margin, margin, margin);

		img = (ImageView) findViewById(R.id.img);

		final SwitchCompat switchPrincipal = (SwitchCompat) findViewById(R.id.switch_principal);

		// The switch starts on when the edited photo's date equals the business's main-photo time,
		// or when the business has no photos yet, so its first photo becomes main by default.
		if (foto != null
				&& neg.getFotoPrincipal().getTimeInMillis() == foto.getFecha()
						.getTimeInMillis()) {
			switchPrincipal.setChecked(true);
		} else if (neg.getFotos().length == 0) {
			switchPrincipal.setChecked(true);
		} else {
			switchPrincipal.setChecked(false);
		}

		img.setLayoutParams(params);

		img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, margin * 3,
				margin * 3, this));

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ImagePicker.pickImage(ActivityNegocioNuevaImagen.this,
						getResources().getString(R.string.cargar_imagen));
			}
		});

		if (foto != null) {
			// The thumbnail URL runs on the thread pool, so it is not queued behind the full-size
			// download, which uses the serial executor.
			ImageDownloader downloadMini = new ImageDownloader(this, img,
					foto.getUrlMini(), FotoNegocio.FOLDER, 50, false, true);
			downloadMini.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

			ImageDownloader download = new ImageDownloader(this, img,
					foto.getUrl(), FotoNegocio.FOLDER, width, false, false);
			download.execute((Void) null);
		}

		ImageButton btnGuardar = (ImageButton) findViewById(R.id.btnGuardar);

		int size34 = Comun.getpixels(34, this);

		btnGuardar.setImageDrawable(Comun.resizeSVG(R.raw.ic_tick, size34,
				size34, this));

		btnGuardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A newly picked bitmap wins, and needs a saved business (id above 0). It is sent
				// base64-encoded together with the switch state as "1" or "0". When editing, the
				// old photo's SQL date goes under borrarFecha; otherwise an empty string is sent.
				if (upload != null && neg.getId() > 0) {
					SoapSubirImagen soap = new SoapSubirImagen(
							ActivityNegocioNuevaImagen.this, getResources()
									.getString(R.string.subiendo));
					soap.execute(
							"subirImagenNegocio",
							"data",
							Comun.bitmapToBase64(upload),
							"id",
							String.valueOf(neg.getId()),
							"borrarFecha",
							foto != null ? foto.getFechaStringSQL() : "",
							"imagenPrinical", switchPrincipal.isChecked() ? "1"
									: "0");
				} else if (foto != null && switchPrincipal.isChecked()
						&& !neg.getFotoPrincipalString().equals(foto.getFechaStringSQL()) ) {
					SoapSubirImagen soap = new SoapSubirImagen(
							ActivityNegocioNuevaImagen.this, getResources()
									.getString(R.string.actualizando));

					try {
						// This must run before toJSON so that the JSON sent carries the new main
						// date. The business keeps its main photo until a saved answer replaces it,
						// so a failed save can be sent again.
						Calendar principal = neg.getFotoPrincipal();
						neg.setFotoPrincipal(foto.getFecha());
						soap.execute("updateNegocio", "json", neg
								.toJSON().toString());
						neg.setFotoPrincipal(principal);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							ActivityNegocioNuevaImagen.this,
							getResources().getString(R.string.no_hay_imagen),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Holds the picked bitmap. It stays null until a pick succeeds, and each later pick replaces
	 * it.
	 */
	Bitmap upload = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode,
				resultCode, data);

		// A null bitmap keeps the previous image and the upload unchanged.
		if (bitmap != null) {

			upload = bitmap;

			img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			img.setImageBitmap(upload);
		}
	}

	@Override
	public void onBackPressed() {
		// The caller reads back and the home arrow as a cancel, with no business returned.
		setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the home arrow, is treated as back.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the answer for both save paths. null means no connection, "0" means the server
	 * refused, and anything else must be JSON.
	 */
	class SoapSubirImagen extends SoapController {

		protected SoapSubirImagen(Context ctx, String message) {
			super(ctx, message);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(ctx,
						getResources().getString(R.string.error_conexion),
						Toast.LENGTH_LONG).show();
			} else if ("0".equals(result)) {// si hubo un error
				Toast.makeText(
						ctx,
						getResources().getString(
								R.string.error_realizando_cambios),
						Toast.LENGTH_LONG).show();
			} else {// si todo fue bien
				try {
					JSONObject json = new JSONObject(result);

					Negocio negocio;

					// The business is read from a "negocio" object when present, otherwise from
					// the root object.
					if (json.isNull("negocio")) {
						negocio = new Negocio(json);
					} else {
						negocio = new Negocio(json.getJSONObject("negocio"));
					}

					Usuario user = Usuario.getUsuario(ctx);

					// The stored user gets the new business and is saved before finishing, so the
					// change survives leaving the screen.
					user.resetNegocio(negocio);

					user.save(ctx);

					Intent i = new Intent();

					i.putExtra(Negocio.EXTRA_OBJ, negocio);

					setResult(RESULT_OK_IMAGEN, i);

					finish();

				} catch (JSONException e) {
					Toast.makeText(
							ctx,
							getResources().getString(
									R.string.error_realizando_cambios),
							Toast.LENGTH_LONG).show();

					e.printStackTrace();
				}
			}

			// Called on every branch, after the result is handled.
			super.onPostExecute(result);
		}

	}
}
