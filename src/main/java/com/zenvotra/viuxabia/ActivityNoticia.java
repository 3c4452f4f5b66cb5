/*
 * Shows one news item: title, texts, source, date, and a swipeable gallery of its photos with dot
 * indicators. onCreate looks the item up in the local database by the intent's id. If that fails,
 * the screen counts as opened from a link and reads the id from the URI path instead, asking the
 * server through SoapLoadNoticia when the item is not stored. setOnCreate fills the views and can
 * run only once noticia is set, either from onCreate or after the server answers. ImageFragment
 * reads noticia from the activity, replaces itself with a neighbour on horizontal swipes, and
 * calls setBolitas to mark its position.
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
import com.zenvotra.clases.FotoNoticia;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Noticia;
import com.zenvotra.clases.SoapController;
import com.zenvotra.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNoticia extends AppCompatActivity {

    /**
     * Shared with ImageFragment, which reads it through getActivity(). It is null while the item
     * is being fetched.
     */
    Noticia noticia;

    LinearLayout lytBolitas;

    int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noticia);

        screenWidth = Comun.getWidth(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        int size30 = Comun.getpixels(30, this);

        ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);

        imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, size30 * 10 / 3,
                size30, this));


        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar()
                .setHomeAsUpIndicator(
                        Comun.resizeSVG(R.raw.ic_ab_home, size30, size30, this));

        AdaptadorBD bd = new AdaptadorBD(this);

        bd.abrir();

        // A missing extra gives id 0. A null result from this lookup sends the code down the link
        // path.
        noticia = bd.getNoticia(getIntent().getIntExtra(Noticia.EXTRA_ID, 0));

        if (noticia == null) {

            // Makes back open MainActivity instead of the default back.
            isBrowsable = true;

            Uri data = getIntent().getData();

            // This takes the text after the last '/', e.g. path "/noticia/42" gives "42". A
            // segment that is not a number opens the main screen, as back does.
            String id = data.getPath().substring(
                    data.getPath().lastIndexOf("/") + 1);

            int intID;
            try {
                intID = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                // The database is closed here because return skips the later cerrar.
                bd.cerrar();
                onBackPressed();
                return;
            }

            noticia = bd.getNoticia(intID);

            if (noticia == null) {
                // The answer arrives in SoapLoadNoticia, which builds the item and calls
                // setOnCreate.
                SoapLoadNoticia soap = new SoapLoadNoticia(this, getResources()
                        .getString(R.string.actualizando));

                soap.execute("getNoticia", "id", id);
            }
        }

        bd.cerrar();


        // With the fetch still pending, the views stay unfilled until the server answers.
        if (noticia != null){
            setOnCreate();
        }
    }


    /**
     * Fills every view from noticia, so it must not run while noticia is null.
     */
    public void  setOnCreate(){

        lytBolitas = (LinearLayout) findViewById(R.id.lytBolitas);

        // The gallery spans the screen width at a 3:2 ratio, e.g. 1080 by 720 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth, (screenWidth * 2) / 3);


        findViewById(R.id.fragment_imgs_container).setLayoutParams(params);

        TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        TextView txtEncabezado = (TextView) findViewById(R.id.txtEncabezado);
        TextView txtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        TextView txtFuente = (TextView) findViewById(R.id.txtFuente);
        TextView txtFecha = (TextView) findViewById(R.id.txtFecha);

        txtFecha.setText(Comun.getFormatterFechaAndroid().format(
                noticia.getFechaPublicacion().getTime()));

        txtTitulo.setText(noticia.getTitulo());
        txtEncabezado.setText(noticia.getEncabezado());
        txtDescripcion.setText(noticia.getDescripcion());
        // The scheme is stripped only for display; the click handler below opens the full source.
        txtFuente.setText(noticia.getFuente().replace("HTTP://", "")
                .replace("HTTPS://", "").replace("http://", "")
                .replace("https://", ""));

        // Sorts the photo array in place, main photo first and then newest first. A photo is main
        // when its SQL date string equals the item's main-photo time formatted with
        // getFormatterFechaCompleta. For example, with times 10, 30 and 20 and time 10 as main,
        // the order becomes 10, 30, 20. The ±1000 results only carry a sign.
        Arrays.sort(noticia.getFotos(), new Comparator<FotoNoticia>() {

                @Override
                public int compare(FotoNoticia o1, FotoNoticia o2) {

                    if (Comun.getFormatterFechaCompleta()
                            .format(noticia.getFotoPrincipal().getTime())
                            .equals(o1.getFechaStringSQL())) {
                        return -1000;
                    } else if (Comun.getFormatterFechaCompleta()
                            .format(noticia.getFotoPrincipal().getTime())
                            .equals(o2.getFechaStringSQL())) {
                        return 1000;
                    } else {
                        return -o1.getFecha().getTime()
                                .compareTo(o2.getFecha().getTime());
                    }
                }
            });

            // Each photo is requested at two sizes with no ImageView, one at 50 and one at 900
            // dp-converted pixels. The fragments later request the same full URL at 900 again for
            // display.
            for (FotoNoticia foto : noticia.getFotos()) {

                ImageDownloader downloadMini = new ImageDownloader(this, null,
                        foto.getUrl(), FotoNoticia.FOLDER, 50, false, true);
                downloadMini.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

                ImageDownloader download = new ImageDownloader(this, null,
                        foto.getUrl(), FotoNoticia.FOLDER, Comun.getpixels(900,
                        this), false, false);
                download.execute((Void) null);

            }

            // It has no arguments, so it shows position 0. The item may arrive from the server
            // after the screen was left or turned: then the screen is gone, or its state saved.
            ImageFragment frag = new ImageFragment();

            if (!getSupportFragmentManager().isDestroyed())
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_imgs, frag).commitAllowingStateLoss();



        ImageButton btnCompartir = (ImageButton) findViewById(R.id.imgCompartir);

        int size34 = Comun.getpixels(34, this);

        btnCompartir.setImageDrawable(Comun.resizeSVG(R.raw.ic_compartir,
                size34, size34, this));

        btnCompartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With photos, the first one in sorted order is attached as a JPEG stream along
                // with the text. Without photos, only the text and link are sent.
                if (noticia.getFotos().length > 0) {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");

                    share.putExtra(
                            Intent.EXTRA_TEXT,
                            "Viu Xàbia"+"\n\n"
                                    + noticia.getTitulo()
                                    + "\n"+Comun.DOMINIO_PORTAL+"noticia/"+noticia.getId());

                    share.putExtra(Intent.EXTRA_STREAM, getImageUri());
                    // Lets the receiving app read the FileProvider content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(share, "Selecciona"));
                } else{

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "Viu Xàbia"+"\n\n"
                                    + noticia.getTitulo()
                                    + "\n"+Comun.DOMINIO_PORTAL+"noticia/"+noticia.getId());

                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);

                }
            }
        });

        if ((noticia.getFuente().toLowerCase().startsWith("http://") || noticia
                .getFuente().toLowerCase().startsWith("https://"))
                || noticia.getFuente().matches("^([0-9A-Za-z]+.[0-9A-Za-z]+)")) {
            txtFuente.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Comun.openURL(ActivityNoticia.this, noticia.getFuente());
                }
            });

        }
    }

    /**
     * False unless onCreate took the link path.
     */
    boolean isBrowsable;

    @Override
    public void onBackPressed() {
        if (isBrowsable) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The file name is the part of the first photo's URL after the last '/', looked up in the
     * cache folder for FotoNoticia.FOLDER. The authority must match a FileProvider declared for
     * the app, or getUriForFile throws.
     */
    public Uri getImageUri() {

        String path = getCacheDir().getAbsolutePath() + File.separator
                + FotoNoticia.FOLDER + File.separator
                + noticia.getFotos()[0].getUrl().substring(noticia.getFotos()[0].getUrl().lastIndexOf("/")+1);

        File newFile = new File(path);

        return FileProvider.getUriForFile(this,"com.zenvotra.viuxabia.fileprovider",newFile);
    }


    /**
     * On a JSON error it only logs, so the screen stays empty. A null result shows the connection
     * error.
     */
    class SoapLoadNoticia extends SoapController {

        protected SoapLoadNoticia(Context ctx, String message) {
            super(ctx, message);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(ctx,
                        ctx.getResources().getString(R.string.error_conexion),
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    noticia = new Noticia(new JSONObject(result));

                    setOnCreate();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Shows the photo at position, with zoom through PhotoViewAttacher. Touches the attacher does
     * not use reach onNoAction, which swaps in the neighbouring fragment.
     */
    public static class ImageFragment extends Fragment implements PhotoViewAttacher.OnPhotoViewAttacherNoAction {

        PhotoViewAttacher attacher;
        Noticia noticia;

        /**
         * Updates the dots each time this fragment becomes visible. An empty fragment (null
         * noticia) skips it.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (noticia != null)
                ((ActivityNoticia) getActivity()).setBolitas(position);
        }

        int position;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The initial fragment from setOnCreate has no arguments, so it shows position 0.
            position = getArguments() != null ? getArguments().getInt(
                    "position") : 0;
            // A fragment restored while the news item is still being fetched shows nothing;
            // setOnCreate replaces it.
            noticia = ((ActivityNoticia) getActivity()).noticia;
            if (noticia == null)
                return null;

            View v = inflater.inflate(R.layout.fragments_imgs, null);

            ImageView img = (ImageView) v.findViewById(R.id.img);

            ImageDownloader download;

            // When the item has no photo at this position, only the large download runs, with an
            // empty URL.
            if (noticia.getFotos().length > position) {
                ImageDownloader downloadMini = new ImageDownloader(getActivity(),
                        img, noticia.getFotos()[position].getUrlMini(),
                        FotoNoticia.FOLDER, 50, false, true);

                download = new ImageDownloader(getActivity(), img, noticia
                        .getFotos()[position].getUrl(), FotoNoticia.FOLDER,
                        Comun.getpixels(900, getActivity()), false, false);
                downloadMini.setAttacher(this);
                downloadMini.setHasResize(true);
                downloadMini.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            } else {
                download = new ImageDownloader(getActivity(), img, "",
                        FotoNoticia.FOLDER, Comun.getpixels(900,
                        getActivity()), false, false);
            }

            download.setAttacher(this);

            download.setHasResize(true);

            download.execute((Void) null);

            // Attached after the downloads are set up, with CENTER_CROP matching the 3:2
            // container.
            attacher = new PhotoViewAttacher(img);

            attacher.setNoActionListener(this);

            attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return v;
        }

        /**
         * Replaces this fragment in the same container. toLeft picks the animation pair for moving
         * back to a lower position; otherwise the forward pair is used.
         */
        public void loadImage(int position,boolean toLeft){
            ImageFragment frag = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            frag.setArguments(args);

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            if (toLeft){
                ft.setCustomAnimations(R.anim.right_in,R.anim.right_out, R.anim.left_in,R.anim.left_out);
            }else{
                ft.setCustomAnimations(R.anim.left_in,R.anim.left_out,R.anim.right_in,R.anim.right_out);
            }

            ft.replace(R.id.fragment_imgs, frag).commit();

        }

        @Override
        public boolean onNoAction(MotionEvent event,float downX) {

            // The finger moving right (downX below the current x) goes to the previous photo. For
            // example, downX 100 and x 300 moves from position 2 to 1. Any horizontal move returns
            // true even at either end; no horizontal change returns false.
            if (downX < event.getX()) {
                if (position > 0) {
                    loadImage(position-1,true);
                }

                return true;

            } else if (downX > event.getX()) {

                if (position < noticia.getFotos().length-1) {
                   loadImage(position+1,false);
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, is routed to back, and so to MainActivity
        // when opened from a link.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the row with one 6 dp-converted dot per photo and a third of that as side margins.
     * The dot at position is dark, e.g. 3 photos at position 1 give light, dark, light.
     */
    public void setBolitas(int position) {

        lytBolitas.removeAllViews();

        int size = Comun.getpixels(6, this);

        for (int i = 0; i < noticia.getFotos().length; i++) {

            ImageView bolita = new ImageView(this);

            LinearLayout.LayoutParams paramsBol = new LinearLayout.LayoutParams(
                    size, size);

            paramsBol.setMargins(size / 3, 0, size / 3, 0);

            bolita.setLayoutParams(paramsBol);

            if (position == i) {
                bolita.setImageResource(R.drawable.bolita_gris_oscuro);
            } else {
                bolita.setImageResource(R.drawable.bolita_gris_claro);
            }

            lytBolitas.addView(bolita);
        }
    }
}
