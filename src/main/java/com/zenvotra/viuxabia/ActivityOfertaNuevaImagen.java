/*
 * Lets the user pick a new image for an offer, or mark the current photo as the offer's main one,
 * and sends the change to a SOAP service. onCreate reads the photo and offer from the launching
 * Intent, shows the current photo if one was passed, and opens the picker when the image is
 * tapped. onActivityResult keeps the picked bitmap in upload, which the tick button checks to
 * choose between an upload and a plain offer update. SoapSubirImagen then rebuilds the business
 * from the reply, saves it to the stored user and returns the refreshed offer to the caller.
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
import com.zenvotra.clases.FotoOferta;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.Usuario;
import com.mvc.imagepicker.ImagePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOfertaNuevaImagen extends AppCompatActivity {

    /**
     * Result code sent back when the server accepted the change; the result Intent carries the
     * refreshed offer under Oferta.EXTRA_OBJ.
     */
    public static final int RESULT_OK_IMAGEN = 33;
    ImageView img;
    /**
     * Stays null until a picked image arrives in onActivityResult, and the tick button only
     * uploads when it is set.
     */
    Bitmap upload = null;
    /**
     * May be null when no photo extra was passed; then no download runs and the camera icon stays.
     */
    FotoOferta foto;
    Oferta offer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_imagen);
        // Set before any pick so that every image the picker returns uses this minimum.
        ImagePicker.setMinQuality(600, 600);
        foto = getIntent().getParcelableExtra(FotoOferta.EXTRA_OBJ);
        offer = getIntent().getParcelableExtra(Oferta.EXTRA_OBJ);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        int px = Comun.getpixels(30, this);
        //barra superior
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, px, px, this));
        //escudo
        ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
        // The shield keeps a 10:3 shape with integer division, e.g. px 90 gives a 300x90 drawable.
        imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, px*10/3, px, this));
        //tamaño de la imagen
        int margen = Comun.getpixels(20, this);
        // The image takes the screen width minus a margin on each side, at two thirds of that
        // height, e.g. width 1080 and margin 60 give 960x640.
        int pantalla = Comun.getWidth(this)-(2*margen);
        int altoImagen = pantalla*2/3;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pantalla, altoImagen);
        lp.setMargins(margen, margen, margen, margen);
        img = (ImageView) findViewById(R.id.img);
        final SwitchCompat switchPrincipal = (SwitchCompat) findViewById(R.id.switch_principal);
        //marcada si la foto ya es la principal o si la oferta no tiene fotos
        boolean checked = false;
        // Matches by milliseconds between the offer's main-photo time and this photo's date; offer
        // must be present, since both branches call it.
        if(foto != null && offer.getFotoPrincipal().getTimeInMillis() == foto.getFecha().getTimeInMillis())
            checked = true;
        else if(offer.getFotos().length == 0)
            checked = true;
        switchPrincipal.setChecked(checked);
        img.setLayoutParams(lp);
        img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, margen*3, margen*3, this));
        //boton de foto
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(ActivityOfertaNuevaImagen.this, ActivityOfertaNuevaImagen.this.getResources().getString(R.string.cargar_imagen));
            }
        });
        //foto actual
        if(foto != null){
            // Both downloads write into the same view: a small thumbnail on the thread pool and
            // the full image sized to the frame width via execute.
            ImageDownloader imgDownloader = new ImageDownloader(this, img, foto.getUrlMini(), FotoOferta.FOLDER, 50, false, true);
            imgDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
            ImageDownloader imgBDownloader = new ImageDownloader(this, img, foto.getUrl(), FotoOferta.FOLDER, pantalla, false, false);
            imgBDownloader.execute(new Void[]{null});
        }
        //botón tick
        ImageButton btnGuardar = (ImageButton) findViewById(R.id.btnGuardar);
        int btnPx = Comun.getpixels(34, this);
        btnGuardar.setImageDrawable(Comun.resizeSVG(R.raw.ic_tick, btnPx, btnPx, this));
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload branch needs a picked bitmap and an offer id above zero.
                if(upload != null && offer.getId() > 0) {
                    //se envia la imagen
                    SoapSubirImagen controller = new SoapSubirImagen(ActivityOfertaNuevaImagen.this, getResources().getString(R.string.subiendo));
                    // After the operation name, the arguments alternate name and value;
                    // borrarFecha carries the edited photo's SQL date, or an empty string when no
                    // photo was passed.
                    controller.execute("subirImagenOferta", "data", Comun.bitmapToBase64(upload), "id", String.valueOf(offer.getId()), "borrarFecha", foto != null ? foto.getFechaStringSQL() : "", "imagenPrinical", switchPrincipal.isChecked() ? "1" : "0");
                }else if(foto != null && switchPrincipal.isChecked() && !offer.getFotoPrincipalString().equals(foto.getFechaStringSQL())){
                    //solo se cambia la imagen principal
                    SoapSubirImagen controller = new SoapSubirImagen(ActivityOfertaNuevaImagen.this, getResources().getString(R.string.actualizando));
                    // The main-photo date is set on the offer before it is serialised, so the JSON
                    // sent carries the new main photo.
                    try {
                        offer.setFotoPrincipal(foto.getFecha());
                        controller.execute("updateOferta", "json", offer.toJSON().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else
                    Toast.makeText(ActivityOfertaNuevaImagen.this, ActivityOfertaNuevaImagen.this.getResources().getString(R.string.no_hay_imagen), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result leaves both upload and the shown image unchanged.
        Bitmap result = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        if(result != null){
            upload = result;
            // CENTER_CROP makes the picked bitmap fill the fixed 3:2 frame.
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setImageBitmap(upload);
        }
    }

    /**
     * Handles replies for both uploads and offer updates: null means a connection error, "0" a
     * failed change, and anything else the business as JSON.
     */
    class SoapSubirImagen extends SoapController {

        protected SoapSubirImagen(Context ctx, String mensaje) {
            super(ctx, mensaje);
        }

        @Override
        protected void onPostExecute(String s) {
            if(s == null)
                Toast.makeText(ctx, ActivityOfertaNuevaImagen.this.getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
            else if("0".equals(s))
                Toast.makeText(ctx, ActivityOfertaNuevaImagen.this.getResources().getString(R.string.error_realizando_cambios), Toast.LENGTH_LONG).show();
            else
                try{
                    JSONObject jobNegocio = new JSONObject(s);
                    Negocio negocio;
                    // The business may come back bare or wrapped under "negocio"; isNull is also
                    // true when that key is absent, so a bare object goes to the first branch.
                    if(jobNegocio.isNull("negocio"))
                        negocio = new Negocio(jobNegocio);
                    else
                        negocio = new Negocio(jobNegocio.getJSONObject("negocio"));
                    Usuario user = Usuario.getUsuario(ctx);
                    // The stored user is reset and saved first, so the offer looked up by id below
                    // comes from the new business data.
                    user.resetNegocio(negocio);
                    user.save(ctx);
                    Intent i = new Intent(); //pasamos el objeto nuevo para que vuelvan a poner las imagenes
                    i.putExtra(Oferta.EXTRA_OBJ, user.getOferta(offer.getId()));//se le pasa directamente la oferta
                    setResult(RESULT_OK_IMAGEN, i);
                    finish();
                }catch(JSONException e){
                    Toast.makeText(ctx, ActivityOfertaNuevaImagen.this.getResources().getString(R.string.error_realizando_cambios), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            // Called in every branch, after the result has been handled.
            super.onPostExecute(s);
        }
    }

    @Override
    public void onBackPressed() {
        // Back discards any picked image and reports a cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
