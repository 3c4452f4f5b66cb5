/*
 * Lets the user create or edit an offer of the first business in the stored user. onCreate takes
 * an Oferta from the launching Intent and shows its title and description. The save button sends
 * the offer as JSON through the inner SoapNuevoOferta task, using "insertOferta" when its id is 0
 * and "updateOferta" otherwise. When the task finishes it rebuilds the business from the reply,
 * stores it in the saved user and shows the images fragment for the returned offer. The oferta and
 * negocio fields are replaced both by that task and by onActivityResult, so each later save sends
 * the newest copies.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.Usuario;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNuevaOferta extends AppCompatActivity{

    Negocio negocio;
    Oferta oferta;
    EditText txtTitulo,txtDescripcion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nueva_oferta);
		
		//RECOJO OFERTA
		oferta = getIntent().getParcelableExtra(Oferta.EXTRA_OBJ);
		
		//RECUPERO EL NEGOCIO DEL USUARIO
		Usuario user = Usuario.getUsuario(this);
		// The offer belongs to the user's first business, and a new offer takes that business's id
		// when it is saved.
		negocio = user.getNegocios()[0];

		//Seteo ActionBar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        int size30 = Comun.getpixels(30,this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, size30 ,size30 ,this));
        ImageView imgEscudo = (ImageView)findViewById(R.id.imgEscudo);
        // The shield keeps a 10:3 ratio to the icon size; if size30 is 90 px it is drawn 300 by
        // 90. Multiplying before dividing avoids losing the fraction.
        imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, size30*10/3 ,size30 ,this));

        //RECOJO CAMPOS
        txtTitulo = (EditText) findViewById(R.id.txtTitulo);
        txtDescripcion = (EditText) findViewById(R.id.txtDescripcion);
        
        // The fields are prefilled from the passed offer, so an edit starts from its current
        // values.
        txtTitulo.setText(oferta.getTitulo());
        txtDescripcion.setText(oferta.getDescripcion());
        
        //Seteo textos informativos
        if (!negocio.isPremium()){
            TextView lblBasicPremium = (TextView) findViewById(R.id.lblBasicPremium);
            lblBasicPremium.setText(getResources().getString(R.string.solo_una_oferta));
        }else{
            TextView lblBasicPremium = (TextView) findViewById(R.id.lblBasicPremium);
            lblBasicPremium.setText(getResources().getString(R.string.todas_ofertas_quieras));
        }
      //Seteo el boton de guardar
        int size34 = Comun.getpixels(34,this);
        ImageButton btnGuardar = (ImageButton) findViewById(R.id.btnGuardar);
        btnGuardar.setImageDrawable(Comun.resizeSVG(R.raw.ic_tick, size34 ,size34 ,this));
        btnGuardar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are reset to white first, so a required-field mark from an earlier
				// failed tap disappears once the input is valid.
				txtTitulo.setBackgroundColor(getResources().getColor(android.R.color.white));
				txtDescripcion.setBackgroundColor(getResources().getColor(android.R.color.white));
		        // Length is checked without trimming, so a single space counts as filled in.
		        if (txtTitulo.getText().length()>0 && txtDescripcion.getText().length()>0){
			        oferta.setTitulo(txtTitulo.getText().toString());
			        oferta.setDescripcion(txtDescripcion.getText().toString());
			        // The publication date is set to the current time on every save, edits
			        // included.
			        oferta.setFechaPublicacion(Calendar.getInstance());

			        // An id of 0 means the offer has no server id yet. Only in that case is the
			        // business id attached and the insert call used.
			        if (oferta.getId()==0){
			        	//LLAMO A HILO PARA CREAR OFERTA
				        oferta.setIdNegocio(negocio.getId());			        
				        SoapNuevoOferta soap = new SoapNuevoOferta(ActivityNuevaOferta.this, getResources().getString(R.string.creando));
			        	try {
							// If serialization fails, the exception is only printed and no request
							// is sent.
							soap.execute("insertOferta" , "json" , oferta.toJSON().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        }else{
		        	    	//LLAMO A HILO PARA ACTUALIZAR
					        SoapNuevoOferta soap = new SoapNuevoOferta(ActivityNuevaOferta.this, getResources().getString(R.string.actualizando));
				        	try {
								soap.execute("updateOferta" , "json" , oferta.toJSON().toString());
							} catch (JSONException e) {					
								e.printStackTrace();
							}
				        		
			        }		           
			        
					try {
						Log.d("DEVLOG" , oferta.toJSON().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}					
		        }else{
		        	txtTitulo.setBackgroundColor(getResources().getColor(android.R.color.white));
		        	txtDescripcion.setBackgroundColor(getResources().getColor(android.R.color.white));
		        	// Only the first empty field is marked. If both are empty, only the title gets
		        	// the required background, and the description is marked on a later tap once
		        	// the title is filled.
		        	if (txtTitulo.getText().length()<=0)
		        		txtTitulo.setBackgroundResource(R.drawable.campo_obligatorio);		   
		        	else if (txtDescripcion.getText().length()<=0)
		        		txtDescripcion.setBackgroundResource(R.drawable.campo_obligatorio);
		        }
				
			}
		});	
        
        // Images are shown only for an offer that already has an id. A new offer gets the image
        // section after onPostExecute replaces it.
        if(oferta.getId()>0){
        	setImagenesFragment(oferta);
        }
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home-up arrow included, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The offer returned by the image screen replaces the held one, so its images are shown
		// and the next save sends it.
		if (resultCode==ActivityOfertaNuevaImagen.RESULT_OK_IMAGEN){
			oferta = data.getParcelableExtra(Oferta.EXTRA_OBJ);
			setImagenesFragment(oferta);
		}
	}
	
	private void setImagenesFragment(Oferta oferta){
		FragmentImagenesOferta fr;
		fr = new FragmentImagenesOferta();
		Bundle b = new Bundle();
		b.putParcelable(Oferta.EXTRA_OBJ, oferta);
		b.putParcelable(Negocio.EXTRA_OBJ , negocio);
		fr.setArguments(b); 
		// replace drops any earlier fragment in lytImagenes, so repeated calls leave a single
		// image section.
		getSupportFragmentManager().beginTransaction().replace(R.id.lytImagenes, fr).commit();		      
	}
	
	class SoapNuevoOferta extends SoapController{
		
		protected SoapNuevoOferta(Context ctx,String message) {
			super(ctx,message);
		}
		
		@Override
		protected void onPostExecute(String result){
			//COMPRUEBO RESULTADO
			if (result==null)
				Toast.makeText(ctx, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
			else if ("0".equals(result))
				Toast.makeText(ctx, getResources().getString(R.string.error_realizando_cambios), Toast.LENGTH_LONG).show();
			else{
				//MUESTRO MENSAJE
				Comun.hideSoftKeyboard(ctx);
				try {		
					JSONObject padre = new JSONObject(result);
					Usuario user = Usuario.getUsuario(ctx);
					// This test only picks the message, since oferta is still the sent copy here.
					// Both branches rebuild the business from the "negocio" object and reset it in
					// the user.
					if (oferta.getId()==0){
						JSONObject json = padre.getJSONObject("negocio");
						negocio = new Negocio(json);
						user.resetNegocio(negocio);
						Toast.makeText(ctx, getResources().getString(R.string.oferta_creado_correctamente), Toast.LENGTH_LONG).show();
					}else{
						JSONObject json = padre.getJSONObject("negocio");
						negocio = new Negocio(json);
						user.resetNegocio(negocio);
						Toast.makeText(ctx, getResources().getString(R.string.oferta_editado_correctamente), Toast.LENGTH_LONG).show();
					}
					// The first offer of the returned business becomes the held one. When it
					// carries a nonzero id, the next save after a create takes the update path.
					oferta = negocio.getOfertas()[0];
					setImagenesFragment(oferta);
					// The user is saved after resetNegocio, so the stored copy matches the reply.
					user.save(ctx);
				} catch (JSONException e) {		
					Toast.makeText(ctx, getResources().getString(R.string.error_realizando_cambios), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}				
			}
			super.onPostExecute(result);
		}
	}

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen closes.
        Comun.hideSoftKeyboard(this);
        super.onBackPressed();
    }
}
