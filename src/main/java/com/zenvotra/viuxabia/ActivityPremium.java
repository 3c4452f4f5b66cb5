/*
 * Shows the premium request screen, where the tick button sends a "solicitudPremium" request with
 * the user's id only once the checkbox is ticked. A reply that is neither null nor "0" makes
 * SoapPremium open ActivityPremiumExito for a result. When that screen returns RESULT_PRIVADO,
 * this activity passes the same code to its own caller and closes; any other result leaves it
 * open. user is loaded once in onCreate and read by the tick button.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.Usuario;

public class ActivityPremium extends AppCompatActivity {

    /**
     * Loaded in onCreate; its id is the only value sent in the request.
     */
    Usuario user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        user = Usuario.getUsuario(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        int px = Comun.getpixels(30, this);

        //escudo
        ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
        imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, px*10/3, px, this));

        //barra superior
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, px, px, this));
        //botones
        ImageButton btnLeft = (ImageButton) findViewById(R.id.btnHome);
        ImageButton btnRight = (ImageButton) findViewById(R.id.btnGuardar);
        int pxBtn = Comun.getpixels(34, this);
        btnLeft.setImageDrawable(Comun.resizeSVG(R.raw.ic_home, pxBtn, pxBtn, this));
        btnRight.setImageDrawable(Comun.resizeSVG(R.raw.ic_tick, pxBtn, pxBtn, this));
        //metodo de los botones
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the caller to refresh, although the button is hidden below.
                setResult(MainActivity.RESULT_REFRESH); //se manda un home
                finish();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is read at click time, so ticking it after a failed attempt lets
                // the next tap send.
                CheckBox cb = (CheckBox) findViewById(R.id.cbPremium);
                if(cb.isChecked()){
                    // The message resource id is resolved to text in the constructor.
                    SoapPremium controller = new SoapPremium(ActivityPremium.this, R.string.enviando);
                    controller.execute("solicitudPremium", "idUser", String.valueOf(user.getId()));
                }else
                    Toast.makeText(ActivityPremium.this, ActivityPremium.this.getResources().getString(R.string.p_debes_checkear), Toast.LENGTH_LONG).show();
            }
        });
        // INVISIBLE keeps the button's space in the layout, but it cannot be tapped while hidden.
        btnLeft.setVisibility(View.INVISIBLE);//oculto el botón home
        //labels y ticks de los labels
        int liPx = Comun.getpixels(15, this);
        TextView lbl1 = (TextView) findViewById(R.id.lbl1);
        TextView lbl2 = (TextView) findViewById(R.id.lbl2);
        TextView lbl3 = (TextView) findViewById(R.id.lbl3);
        TextView lbl4 = (TextView) findViewById(R.id.lbl4);
        TextView lbl5 = (TextView) findViewById(R.id.lbl5);
        // All five labels get the same tick icon, with padding at half its size, e.g. liPx 45
        // gives padding 22.
        lbl1.setCompoundDrawablesWithIntrinsicBounds(Comun.resizeSVG(R.raw.ic_tick_app, liPx, liPx, this), null, null, null);
        lbl2.setCompoundDrawablesWithIntrinsicBounds(Comun.resizeSVG(R.raw.ic_tick_app, liPx, liPx, this), null, null, null);
        lbl3.setCompoundDrawablesWithIntrinsicBounds(Comun.resizeSVG(R.raw.ic_tick_app, liPx, liPx, this), null, null, null);
        lbl4.setCompoundDrawablesWithIntrinsicBounds(Comun.resizeSVG(R.raw.ic_tick_app, liPx, liPx, this), null, null, null);
        lbl5.setCompoundDrawablesWithIntrinsicBounds(Comun.resizeSVG(R.raw.ic_tick_app, liPx, liPx, this), null, null, null);
        lbl1.setCompoundDrawablePadding(liPx/2);
        lbl2.setCompoundDrawablePadding(liPx/2);
        lbl3.setCompoundDrawablePadding(liPx/2);
        lbl4.setCompoundDrawablePadding(liPx/2);
        lbl5.setCompoundDrawablePadding(liPx/2);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item acts as back, and back is not overridden here, so the default result
        // applies.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from the success screen, such as its back button, does not reach this branch
        // and leaves this screen open.
        if(resultCode == ActivityPremiumExito.RESULT_PRIVADO){ //si se envia un 97 sale un home directamente
            setResult(resultCode);
            finish();
        }
    }

    class SoapPremium extends SoapController {

        protected SoapPremium(Context ctx, int mensaje) {
            super(ctx, ActivityPremium.this.getResources().getString(mensaje));
        }

        @Override
        protected void onPostExecute(String s) {
            if(s == null)
                Toast.makeText(ctx, ActivityPremium.this.getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
            else if("0".equals(s))
                Toast.makeText(ctx, ActivityPremium.this.getResources().getString(R.string.error_realizando_cambios), Toast.LENGTH_LONG).show();
            else{ //se envio ok la peticion, se muestra la pantalla de exito
                Intent i = new Intent(ActivityPremium.this, ActivityPremiumExito.class);
                // Request code 0 is not checked in onActivityResult, which acts on the result code
                // alone.
                startActivityForResult(i, 0);
            }
            // Called after each branch so the base class can finish its own handling.
            super.onPostExecute(s);
        }
    }

}
