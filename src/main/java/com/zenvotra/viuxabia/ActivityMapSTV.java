/*
 * Shows a Street View panorama for a LocalOficial record passed in the launching Intent, with
 * toolbar art and four action buttons. onCreate reads the record and picks the starting position:
 * the record's coordinates on a fresh start, or the position saved in the Bundle after recreation.
 * It then builds the panorama fragment and wires the buttons to navigation, a Maps link, sharing
 * and the detail screen. Once the panorama is ready, onStreetViewPanoramaChange keeps
 * markerPosition current as the user moves, and onSaveInstanceState stores it so a rotation
 * resumes at the last spot viewed.
 */
package com.zenvotra.viuxabia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.LocalOficial;
import com.zenvotra.clases.onClickOpenMaps;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class ActivityMapSTV extends AppCompatActivity implements
        StreetViewPanorama.OnStreetViewPanoramaChangeListener,
        StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener {

    private static final String MARKER_POSITION_KEY = "MarkerPosition";

    /**
     * Static, so it is shared by every instance of this activity and is reassigned from the
     * incoming record on each onCreate.
     */
    private static LatLng POSITION_STV ;

    private StreetViewPanorama mStreetViewPanorama;
    /**
     * Last known panorama position; onCreate sets it before use, and it is the value
     * onSaveInstanceState stores under MARKER_POSITION_KEY.
     */
    LatLng markerPosition = POSITION_STV;
    LocalOficial lo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_stv);

        int alto = Comun.getpixels(30, this);
         // The rest of onCreate and every click handler dereference lo, so the Intent must carry a
         // LocalOficial under LocalOficial.EXTRA_OBJ.
         lo = getIntent().getParcelableExtra(LocalOficial.EXTRA_OBJ);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, alto, alto, this));

        alto= Comun.getpixels(30, this);
        ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
        // Width is 10/3 of the height, using integer division: alto 90 gives 300 by 90, and alto
        // 91 gives 303 by 91.
        imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, alto*10/3, alto, this));


        POSITION_STV = new LatLng(lo.getLatitud(), lo.getLongitud());

        // A fresh launch starts at the record's coordinates; on recreation the saved position is
        // used, so the user stays where they had navigated to.
        if (savedInstanceState == null) {
            markerPosition = POSITION_STV;
        } else {
            markerPosition = savedInstanceState.getParcelable(MARKER_POSITION_KEY);
        }

        StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();
        // The options carry both a panorama id, taken from getStv as is, and a position.
        options.panoramaId(lo.getStv());
        options.position(markerPosition);
        options.userNavigationEnabled(true);
        options.panningGesturesEnabled(true);

        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                SupportStreetViewPanoramaFragment.newInstance(options);
        // The panorama arrives asynchronously, so mStreetViewPanorama stays null until this
        // callback runs, and position tracking starts only then.
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                mStreetViewPanorama = panorama;
                mStreetViewPanorama.setOnStreetViewPanoramaChangeListener(ActivityMapSTV.this);
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.map, streetViewPanoramaFragment)
                .commit();

        final ImageButton btnCompartir =(ImageButton) findViewById(R.id.btnCompartir);
        final ImageButton btnMasInfo = (ImageButton) findViewById(R.id.btnMasInfo);
        final ImageButton btnLlegar= (ImageButton) findViewById(R.id.btnLlegar);
        final ImageButton btnFichaGoogle= (ImageButton) findViewById(R.id.btnFichaGoogle);
        alto= Comun.getpixels(34, this);
        btnCompartir.setImageDrawable( Comun.resizeSVG(R.raw.ic_compartir, alto, alto, this));
        btnLlegar.setImageDrawable(Comun.resizeSVG(R.raw.ic_comollegar, alto, alto, this));
        btnMasInfo.setImageDrawable(Comun.resizeSVG(R.raw.ic_leermas, alto, alto, this));
        btnFichaGoogle.setImageDrawable(Comun.resizeSVG(R.raw.google, alto, alto, this));

        btnLlegar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Builds a navigation URI from the coordinates; for example, latitude 40.4
                        // and longitude -3.7 give google.navigation:q=40.4,-3.7.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" +lo.getLatitud() + "," +lo.getLongitud()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ActivityMapSTV.this, "Por favor instale la App de Google Maps", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        btnFichaGoogle.setOnClickListener(new onClickOpenMaps(this, lo.getFichaGoogleLink()));


        btnCompartir .setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Sharing goes ahead only when getStvLink is non-empty; the text sent is
                        // getStvLinkLink, offered as plain text to whichever app handles
                        // ACTION_SEND.
                        if(lo.getStvLink().length()>0){
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, lo.getStvLinkLink() );
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }else{
                            Toast.makeText(ActivityMapSTV.this, "No se ha encontrado el enlace al Street View", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        btnMasInfo .setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        // Opens the detail screen for the same record by passing lo on under the
                        // same extra key.
                        Intent i = new Intent(ActivityMapSTV.this, ActivityLocalOficial.class);
                        i.putExtra(LocalOficial.EXTRA_OBJ,  lo);
                        startActivity(i);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(MARKER_POSITION_KEY, markerPosition);
    }

    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
        // A null location is ignored, so markerPosition keeps the last valid position.
        if (location != null) {
            markerPosition = location.position;
        }
    }

    @Override
    public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera pano) {
        // Duration 0 makes the camera jump straight to the given camera; this needs
        // mStreetViewPanorama to have been set by the ready callback.
        mStreetViewPanorama.animateTo(pano, 0);
    }


    public void scaleView(View v, float startScale, float endScale) {
        // Scales only the height and pivots on the view's bottom edge, so scaleView(v, 0f, 1f)
        // grows v upward from its bottom over one second.
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start Horizontal, End Horizontal
                startScale, endScale, // Start Vertical, End Vertical
                Animation.RELATIVE_TO_SELF, 0f, // Pivot Horizontal
                Animation.RELATIVE_TO_SELF, 1f); // Pivot Vertical
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(1000);
        v.startAnimation(anim);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item, including the home arrow set up in onCreate, closes this screen
        // the way the back button would.
        this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
