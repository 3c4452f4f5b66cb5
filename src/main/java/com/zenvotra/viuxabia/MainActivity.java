/*
 * Shows the home screen: a toolbar with buttons to other screens and a four-tab pager of offers,
 * news, businesses and sponsors filled from the local database. On start it fills the tabs from
 * the database, then runs the remote listarPrincipal call, stores its answer in the database and
 * preferences, and fills the tabs again when the call returns. While storing, it picks the current
 * or upcoming party and downloads its poster, and the first finished download opens
 * CartelDialogFragment. Once location permission is held, LocationService posts positions through
 * a Messenger to MessageHandler, which hands them to the offers and businesses fragments. A
 * RESULT_REFRESH from any launched screen repeats the call and keeps the current tab.
 */
package com.zenvotra.viuxabia;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.CP;
import com.zenvotra.clases.Categoria;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Fiesta;
import com.zenvotra.clases.FotoFiesta;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.LocationService;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Noticia;
import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.Patrocinador;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.Tag;
import com.zenvotra.gcm.RegistrationIntentService;
import com.zenvotra.photoview.PhotoViewAttacher;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ImageDownloader.OnPostImageDownload {
    /**
     * Filled by refreshTabs from the database and handed to the fragments each time PagerAdapter
     * builds one.
     */
    Noticia[] noticias;
    Oferta[] ofertas;
    Negocio[] negocios;
    Patrocinador[] patrocinadores;
    Patrocinador bigPatro;

    /**
     * Built with the activity, so it is bound to the main thread's Looper and its handleMessage
     * runs there, where it can touch the fragments.
     */
    public Handler messageHandler = new MessageHandler();

    /**
     * Tab that the pager shows after a refresh: 1 (news) at first, then the tab open when a
     * RESULT_REFRESH arrived.
     */
    int actualTab = 1;

    public static final int RESULT_REFRESH = 12;
    public static final int RESULT_HOME = 13;

    ViewPager viewPager;

    /**
     * Each holds the fragment PagerAdapter built last for its tab, which is the one MessageHandler
     * sends locations to.
     */
    FragmentNoticias fn;
    FragmentNegocios fng;
    FragmentOfertas fo;
    FragmentPatrocinadores fnp;
    /**
     * Set in SoapListarPrincipal.onBack and read by CartelDialogFragment for its legend.
     */
    Fiesta selectedFiesta;

    public static final int REQUEST_FINE_LOCATION = 11;
    /**
     * Set only once both location permissions are held; MessageHandler drops locations until then.
     */
    boolean isPermissions = false;
    /**
     * Stays true until a poster dialog has been shown, so only one of the two poster downloads
     * opens it.
     */
    boolean firstDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar images get 100 by 30 in the units Comun.getpixels converts from, and the
        // bottom buttons get 34 by 34.
        int hImg = Comun.getpixels(30, this);
        int wImg = Comun.getpixels(100, this);
        ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
        imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, wImg, hImg, this));
        ImageView imgTitulo = (ImageView) findViewById(R.id.imgTitle);
        imgTitulo.setImageDrawable(Comun.resizeSVG(R.raw.texto_elverger, wImg, hImg, this));
        // The title image is loaded but hidden, and the action bar title is blanked, so only the
        // shield shows in the toolbar.
        imgTitulo.setVisibility(View.GONE);
        getSupportActionBar().setTitle("");

        ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);
        ImageButton btnCuenta = (ImageButton) findViewById(R.id.btnCuenta);
        ImageButton btnOficiales = (ImageButton) findViewById(R.id.btnOficiales);
        ImageButton btnCalendario = (ImageButton) findViewById(R.id.btnCalendario);
        ImageButton btnFiestas = (ImageButton) findViewById(R.id.btnFiestas);

        int p34 = Comun.getpixels(34, this);

        btnHome.setImageDrawable(Comun.resizeSVG(R.raw.ic_home_color_app, p34, p34, this));
        btnFiestas.setImageDrawable(Comun.resizeSVG(R.raw.ic_fiestas, p34, p34, this));
        btnCuenta.setImageDrawable(Comun.resizeSVG(R.raw.ic_micuenta, p34, p34, this));
        btnOficiales.setImageDrawable(Comun.resizeSVG(R.raw.ic_stv, p34, p34, this));
        btnCalendario.setImageDrawable(Comun.resizeSVG(R.raw.ic_agenda, p34, p34, this));

        btnCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button opens its screen with request code 0, so any result comes back to
                // onActivityResult; overridePendingTransition(0, 0) turns off the switch
                // animation.
                Intent i = new Intent(MainActivity.this, ActivityLogin.class);
                startActivityForResult(i, 0);
                overridePendingTransition(0, 0);
            }
        });

        btnCalendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ActivityCalendarNoticias.class);
                startActivityForResult(i, 0);
                overridePendingTransition(0, 0);
            }
        });

        btnOficiales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ActivityListadoSTV.class);
                startActivityForResult(i, 0);
                overridePendingTransition(0, 0);
            }
        });

        btnFiestas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ActivityFiestas.class);
                startActivityForResult(i, 0);
                overridePendingTransition(0, 0);
            }
        });

        // The tabs show what the store holds before the listing is loaded on another thread, so they
        // never read the store (and the tags) while the listing replaces them.
        refreshTabs();

        SoapListarPrincipal slpr = new SoapListarPrincipal(this, "Cargando...");
        // The arguments are the method name followed by one name and value pair, the portal id.
        slpr.execute("listarPrincipal", "idPOrtal", String.valueOf(Comun.ID_PORTAL));

        SharedPreferences prefs = getSharedPreferences("XABIA_PREFS", MODE_PRIVATE);
        // Registration for push messages starts only while no id is stored under ID_GCM, whether
        // the key is missing or holds an empty string.
        if (prefs.getString("ID_GCM", "").length() <= 0) {
            Intent gcmIntent = new Intent(this, RegistrationIntentService.class);
            startService(gcmIntent);
        }

        // Both the fine and the coarse permission must already be granted for the service to start
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isPermissions = true;
            Intent ilocation = new Intent(this, LocationService.class);
            Messenger mess = new Messenger(messageHandler);
            ilocation.putExtra(LocationService.EXTRA_MESSENGER, mess);
            startService(ilocation);
        } else {
            // Also asked again after an earlier denial, so location can still be granted later.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_FINE_LOCATION);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    void refreshTabs() {

        // All five reads run in one transaction; negocios is read before ofertas because the
        // offers are built against that array.
        AdaptadorBD bd = new AdaptadorBD(this);
        bd.abrir();
        bd.db.beginTransaction();
        noticias = bd.getNoticias();
        negocios = bd.getNegocios();
        ofertas = bd.getOfertas(negocios);
        patrocinadores = bd.getPatrocinadores();
        bigPatro = bd.getBigPatro();
        bd.db.setTransactionSuccessful();
        bd.db.endTransaction();
        bd.cerrar();

        // When this branch runs, a new adapter is set on the pager, so every fragment is built
        // again through getItem with the arrays just read.
        if (viewPager == null || !viewPager.isActivated()) {

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            viewPager = (ViewPager) findViewById(R.id.pager);
            final PagerAdapter adapter = new PagerAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            // A refresh builds the pager's listeners again, so the old ones go first.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // setupWithViewPager takes the tab labels from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
            // Puts the user back on the tab saved in actualTab, which is news on first start.
            viewPager.setCurrentItem(actualTab);
        } else {
            for (int i = 0; i < 4; i++) {

                switch (i) {
                    case 0:
                        fo = new FragmentOfertas();
                        fo.setOfertas(ofertas);
                    case 1:
                        fn = new FragmentNoticias();
                        fn.setBigPatro(bigPatro);
                        fn.setNoticias(noticias);
                    case 2:
                        fng = new FragmentNegocios();
                        fng.setNegocios(negocios);
                    case 3:
                        fnp = new FragmentPatrocinadores();
                        fnp.setPatrocinadores(patrocinadores);
                        break;
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A grant sets isPermissions and starts the service; a denial starts nothing. The
            // Messenger lets the service post locations back to messageHandler.
            case REQUEST_FINE_LOCATION: {
                // Only the first result, the fine permission, is checked; an empty array comes
                // from a cancelled request and is treated as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    break;
                isPermissions = true;
                Intent ilocation = new Intent(this, LocationService.class);
                Messenger mess = new Messenger(messageHandler);
                ilocation.putExtra(LocationService.EXTRA_MESSENGER, mess);
                startService(ilocation);
            }
        }
    }

    /**
     * FragmentStatePagerAdapter calls getItem only when it needs a new fragment instance; each
     * call also overwrites the matching activity field.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;

            switch (position) {
                case 0:
                    fo = new FragmentOfertas();
                    fo.setOfertas(ofertas);
                    f = fo;
                    break;
                case 1:
                    fn = new FragmentNoticias();
                    fn.setNoticias(noticias);
                    fn.setBigPatro(bigPatro);
                    f = fn;
                    break;
                case 2:
                    fng = new FragmentNegocios();
                    fng.setNegocios(negocios);
                    f = fng;
                    break;
                case 3:
                    fnp = new FragmentPatrocinadores();
                    fnp.setPatrocinadores(patrocinadores);
                    f = fnp;
                    break;
                default:
                    // Unreachable while getCount returns 4, but it keeps the method from returning
                    // null.
                    f = new Fragment();
                    break;
            }

            return f;

        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 3 gets an empty title.
            String s = "";
            switch (position) {
                case 0:
                    s = "Cerca de tí";
                    break;
                case 1:
                    s = "Noticias";
                    break;
                case 2:
                    s = "Negocios";
                    break;
                case 3:
                    s = "Patrocinadores";
                    break;
            }
            return s;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_REFRESH) {
            // Saved before the call so that refreshTabs, run when the call returns, reopens the
            // tab the user was on.
            actualTab = viewPager.getCurrentItem();
            SoapListarPrincipal slpr = new SoapListarPrincipal(this, "Cargando...");
            slpr.execute("listarPrincipal", "idPOrtal", String.valueOf(Comun.ID_PORTAL));
        }
    }

    /**
     * Passes itself to setTask, so SoapController hands the response text to onBack and then calls
     * onPostExecute with the result.
     */
    class SoapListarPrincipal extends SoapController implements SoapController.OnBackgroundTask {

        AdaptadorBD bd;

        protected SoapListarPrincipal(Context ctx, String message) {
            super(ctx, message);
            setTask(this);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        public void onBack(String res) {
            // The same connection serves the inserts and the party reads below and is closed only
            // at the end of onBack.
            bd = new AdaptadorBD(ctx);
            bd.abrir();

            try {
                JSONObject obj = new JSONObject(res);
                // The six table inserts share one transaction; categories, tags and postal codes
                // are saved outside it, through their own classes.
                bd.db.beginTransaction();
                bd.insertNoticias(obj.getJSONArray("noticias"));
                bd.insertNegocios(obj.getJSONArray("negocios"));
                bd.insertOfertas(obj.getJSONArray("ofertas"));
                bd.insertLocalesOficiales(obj.getJSONArray("locales_oficiales"));
                bd.insertPatrocinadores(obj.getJSONArray("patrocinadores"));
                bd.insertFiestas(obj.getJSONArray("fiestas"));
                bd.db.setTransactionSuccessful();
                bd.db.endTransaction();
                Categoria.saveArray(ctx, obj.getJSONArray("categorias"));
                Tag.saveArray(ctx, obj.getJSONArray("tags"));
                CP.saveArray(ctx, obj.getJSONArray("cps"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Show the poster of the first party running now or starting within 10 days
            Fiesta[] fiestas = bd.getFiestas();
            for (Fiesta f : fiestas) {
                // The start is cloned so that moving it back 10 days leaves the party's own date
                // alone. Example: start on the 20th, end on the 25th, today the 12th: the shifted
                // start (the 10th) is not after today and the end is not before it, so this party
                // is chosen.
                Calendar c = (Calendar) f.getFechaInicio().clone();
                c.add(Calendar.DAY_OF_YEAR, -10);
                // Both days are compared as the strings Comun.getFormatterFecha produces for them,
                // not as Calendar values.
                if (Comun.getFormatterFecha().format(c.getTime()).compareTo(Comun.getFormatterFecha().format(Calendar.getInstance().getTime())) <= 0
                        && Comun.getFormatterFecha().format(f.getFechaFin().getTime()).compareTo(Comun.getFormatterFecha().format(Calendar.getInstance().getTime())) >= 0) {
                    // Two downloads start: one from the mini URL that Comun.getUrlMini builds and
                    // one from the full poster address; both report to onPostImageDownload.
                    ImageDownloader idPoster = new ImageDownloader(ctx, null, Comun.getUrlMini(f.getCartel()), FotoFiesta.FOLDER, Comun.getWidth(ctx), false, true);
                    idPoster.setListener(MainActivity.this);
                    idPoster.execute((Void) null);

                    ImageDownloader idCartel = new ImageDownloader(ctx, null, f.getCartel(), FotoFiesta.FOLDER, Comun.getWidth(ctx), false, false);
                    idCartel.setListener(MainActivity.this);
                    idCartel.execute((Void) null);
                    selectedFiesta = f;
                    // Only the first matching party in the order getFiestas returns is used.
                    break;
                }

            }


            bd.cerrar();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result skips the refresh, so the tabs keep what refreshTabs read before the
            // call.
            if (result != null) {
                refreshTabs();
            }
        }


    }

    @Override
    public void onPostImageDownload(Bitmap bmp) {
        try {
            // show throws IllegalStateException once the activity has saved its state; the catch
            // then drops the dialog and firstDialog stays true, so a later download can still open
            // it.
            if (firstDialog) {
                CartelDialogFragment f = new CartelDialogFragment(bmp);
                f.show(getSupportFragmentManager(), "");
                firstDialog = false;
            }
        } catch (IllegalStateException e) {

        }
    }

    /**
     * This dialog shows the downloaded poster. The name and date legend appears only when
     * selectedFiesta is set. One restored after the activity was recreated has no poster and
     * closes: the recreated activity loads the listing and opens the dialog again.
     */
    public static class CartelDialogFragment extends DialogFragment {

        /**
         * Set only by the one-argument constructor; when the system restores the fragment through
         * the empty constructor, it stays null.
         */
        Bitmap bmp;

        public CartelDialogFragment() {
        }

        public CartelDialogFragment(Bitmap bmp) {
            this.bmp = bmp;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The cast means this dialog works only when hosted by MainActivity.
            Fiesta selectedFiesta = ((MainActivity) getActivity()).selectedFiesta;
            View v = inflater.inflate(R.layout.fragment_cartel_fiesta, null);
            TextView lblNombreFiesta = (TextView) v.findViewById(R.id.lblNombreFiesta);
            TextView lblFecha = (TextView) v.findViewById(R.id.lblFecha);
            LinearLayout lytLeyenda = (LinearLayout) v.findViewById(R.id.lytLeyenda);
            ImageView img = (ImageView) v.findViewById(R.id.img);
            ImageButton btnCerrar = (ImageButton) v.findViewById(R.id.btnCerrar);

            img.setImageBitmap(bmp);
            // PhotoViewAttacher lets the user zoom and pan the poster inside the dialog.
            PhotoViewAttacher pvAtc = new PhotoViewAttacher(img);
            pvAtc.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (selectedFiesta != null) {
                lblNombreFiesta.setText(selectedFiesta.getNombre());

                lblFecha.setText(selectedFiesta.getFechasEventosString(getContext()));
                lytLeyenda.setVisibility(View.VISIBLE);
            }

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            int pCerrar = Comun.getpixels(40, getContext());
            btnCerrar.setImageDrawable(Comun.resizeSVG(R.raw.ic_quitarcartel, pCerrar, pCerrar, getContext()));

            return v;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog mDialog = super.onCreateDialog(savedInstanceState);
            if (bmp == null)
                dismiss();
            // Sin titulo
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


            return mDialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog mDialog = getDialog();
            if (mDialog != null) {
                // Height follows from the screen width; for a width of 1080, 1080 * 420 / 297
                // gives 1527 after integer division, and the width fills the parent.
                int dw = Comun.getWidth(getContext());
                // A-series paper proportions (297 x 420)
                int hw = dw * 420 / 297;
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, hw);
                // A transparent window background leaves only the inflated layout visible around
                // the poster.
                mDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // Locations are forwarded only after permission was granted here, to both tabs that
            // sort by distance.
            if (isPermissions) {
                // Each message carries the position under LocationService.EXTRA_LOCATION; a
                // fragment still null because the pager has not built it yet is skipped.
                Location loc = message.getData().getParcelable(LocationService.EXTRA_LOCATION);
                if (fo != null) fo.onChangeLocation(loc);
                if (fng != null) fng.onChangeLocation(loc);
            }
        }

    }
}
