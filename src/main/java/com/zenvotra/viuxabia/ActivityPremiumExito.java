/*
 * Shows a confirmation once a premium request was accepted. Leaving through any action bar item
 * returns RESULT_PRIVADO, which makes ActivityPremium close as well, while the default back
 * behaviour leaves it open.
 */
package com.zenvotra.viuxabia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.zenvotra.clases.Comun;

public class ActivityPremiumExito extends AppCompatActivity {

    /**
     * Package-private so that ActivityPremium can compare results against it.
     */
    static final int RESULT_PRIVADO = 97;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_exito);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //escudo
        ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
        int px = Comun.getpixels(30, this);
        imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, px*10/3, px, this));
        //barra superior
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, px, px, this));

        //imagenes
        ImageView imgTick = (ImageView) findViewById(R.id.imgTick);
        ImageView imgLblApp = (ImageView) findViewById(R.id.imgLblApp);
        int pxImgs = Comun.getpixels(60, this);
        imgTick.setImageDrawable(Comun.resizeSVG(R.raw.ic_tick_app, pxImgs, pxImgs, this));
        // The label image is twice as wide as it is tall.
        imgLblApp.setImageDrawable(Comun.resizeSVG(R.raw.texto_elvergernegro, pxImgs*2, pxImgs, this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Set before finish so the code reaches the calling activity.
        setResult(RESULT_PRIVADO);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
