/*
 * Edits a business record (Negocio) received in the launching intent, either a new one (id 0) or
 * an existing one, and saves it through a SOAP call. onCreate fills the form from the record,
 * selects the spinner entries whose ids match it, locks the extra fields for non-premium records
 * and wires the tag, map and save buttons. The tag and map screens return an updated copy through
 * onActivityResult, which replaces the negocio field and may push an update to the server.
 * SoapNuevoNegocio's onPostExecute swaps in the server's copy of the record, stores it on the
 * user, refreshes the form, tags and image fragment.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.clases.CP;
import com.zenvotra.clases.Categoria;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.SpinnerAdapter;
import com.zenvotra.clases.Tag;
import com.zenvotra.clases.TagsLayout;
import com.zenvotra.clases.Usuario;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNuevoNegocio extends AppCompatActivity{
	/**
	 * Working copy of the business: it is replaced whole by copies returned from child activities
	 * and by the server's reply, so handlers must read the field at call time rather than cache
	 * it.
	 */
	Negocio negocio;
	EditText txtNombre;
	Spinner spinCats;
	EditText txtFichaGoogle;
	EditText txtSTV;
    EditText txtDireccion;
	Spinner spinCP;
	EditText txtTelefono;
	EditText txtMovil;
    ImageButton btnLocation;
	/**
	 * Category and postcode arrays whose indexes match the spinner positions; saving reads
	 * cats[position] and cps[position], so the adapter lists and these arrays must keep the same
	 * order.
	 */
	Categoria[] cats;
	CP[] cps;
    TagsLayout lytTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuevo_negocio);

		// The caller must supply the business under Negocio.EXTRA_OBJ; an id of 0 marks one not
		// yet stored on the server.
		negocio=getIntent().getParcelableExtra(Negocio.EXTRA_OBJ);
        
        try {
			cps=CP.listar(this);
		} catch (JSONException e1) {
			e1.printStackTrace();
        	}

        try {
			cats=Categoria.listar(this);
		} catch (JSONException e1) {
			e1.printStackTrace();
        	}

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Base icon size is 30 dp. The shield is drawn 10/3 as wide as it is
        // high: at 90 px high it is 300 px wide.
        int pixels30=Comun.getpixels(30, this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, pixels30,pixels30,this));
        
        ImageView imgEscudo=(ImageView)findViewById(R.id.imgEscudo);
        imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, pixels30*10/3,pixels30,this));
        
        txtNombre=(EditText)findViewById(R.id.txtNombre);
        spinCats=(Spinner)findViewById(R.id.txtCategoria);
        lytTags=(TagsLayout)findViewById(R.id.lytTags);
        txtDireccion=(EditText)findViewById(R.id.txtDireccion);
        txtFichaGoogle=(EditText)findViewById(R.id.txtFichaGoogle);
        txtSTV=(EditText)findViewById(R.id.txtSTV);
        spinCP=(Spinner)findViewById(R.id.txtCPCiudad);
        txtTelefono=(EditText)findViewById(R.id.txtTelefono);
        txtMovil=(EditText)findViewById(R.id.txtMovil);
        
        try {
            SpinnerAdapter adapterCats = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, Categoria.listarString(this));
            adapterCats.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinCats.setAdapter(adapterCats); 
        } catch (JSONException e) {
            e.printStackTrace();
        	}
        
        try {
            SpinnerAdapter adapterCP = new SpinnerAdapter(this,android.R.layout.simple_spinner_item, CP.listarString(this));
            adapterCP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinCP.setAdapter(adapterCP); 
        } catch (JSONException e) {
            e.printStackTrace();
        	}
        
        txtNombre.setText(negocio.getNombre());
        txtDireccion.setText(negocio.getDireccion());
        txtFichaGoogle.setText(negocio.getFichaGoogle());
        txtSTV.setText(negocio.getStv());
        txtMovil.setText(negocio.getMovil());
        txtTelefono.setText(negocio.getTelefono());
    	// Selects the postcode whose id matches the record; if none matches, the spinner keeps its
    	// default first entry, and if several match, the last one wins.
    	for(int i=0;i<cps.length;i++){
    		if(cps[i].getId()==negocio.getIdCP())
    			spinCP.setSelection(i);
    		}
    	for(int i=0;i<cats.length;i++){
    		if(cats[i].getId()==negocio.getIdCategoria())
    			spinCats.setSelection(i);
    		}
        // Non-premium records cannot edit the Google card and STV fields: both are disabled and
        // get a 10 dp lock icon at their right edge.
        if(!negocio.isPremium()){
            txtFichaGoogle.setEnabled(false);
            txtSTV.setEnabled(false);
            int pixels10=Comun.getpixels(10, this);
            txtFichaGoogle.setCompoundDrawablesWithIntrinsicBounds(null, null, Comun.resizeSVG(R.raw.ic_candado, pixels10,pixels10,this), null);
            txtSTV.setCompoundDrawablesWithIntrinsicBounds(null, null, Comun.resizeSVG(R.raw.ic_candado, pixels10,pixels10,this), null);
            ((TextView)findViewById(R.id.lblBasicPremium)).setText(getResources().getString(R.string.negocio_basic));
        	}
        else
            ((TextView)findViewById(R.id.lblBasicPremium)).setText(getResources().getString(R.string.negocio_premium));

        lytTags.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View v) {
                Intent i=new Intent(ActivityNuevoNegocio.this,ActivitySetTags.class);
                i.putExtra(Negocio.EXTRA_OBJ, negocio);
                // The tag and map screens are both started with request code 0, so
                // onActivityResult tells them apart only by resultCode.
                startActivityForResult(i,0);
            }
        });
        
        refreshTags();

        final int pixels34=Comun.getpixels(34, this);

        btnLocation=(ImageButton)findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ActivityNuevoNegocio.this,ActivityMap.class);
				// Copies the typed address into the record before opening the map, so the map
				// screen sees unsaved edits to that field.
				negocio.setDireccion(txtDireccion.getText().toString());
				i.putExtra(Negocio.EXTRA_OBJ, negocio);
				startActivityForResult(i,0);
			}
		});
        // Integer arithmetic truncates: if pixels34 were 68, the icon would be 68*2/3 = 136/3 = 45
        // px square.
        btnLocation.setImageDrawable(Comun.resizeSVG(R.raw.ic_mapa, pixels34*2/3,pixels34*2/3,this));

        ImageButton btnGuardar=(ImageButton)findViewById(R.id.btnGuardar);
        btnGuardar.setImageDrawable(Comun.resizeSVG(R.raw.ic_tick, pixels34,pixels34,this));
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v) {
                // Clears any red or mandatory-field marks left by the previous failed attempt
                // before validating again.
                btnLocation.setBackgroundResource(R.drawable.selector_boton_app);
                txtNombre.setBackgroundColor(getResources().getColor(android.R.color.white));
                txtTelefono.setBackgroundColor(getResources().getColor(android.R.color.white));
                txtDireccion.setBackgroundColor(getResources().getColor(android.R.color.white));
                // The phone must have more than 8 characters: a 9-digit number passes, an 8-digit
                // one fails.
                if(txtNombre.getText().length()>0 && txtTelefono.getText().length()>8 && txtDireccion.getText().length()>0){
                    // A latitude of exactly 0 is treated as no position set; the button turns red
                    // and nothing is sent until the map screen returns a position.
                    if(negocio.getLatitud()!=0){
	                        negocio.setNombre(txtNombre.getText().toString());
	                        negocio.setDireccion(txtDireccion.getText().toString());
	                        negocio.setTelefono(txtTelefono.getText().toString());
	                        negocio.setMovil(txtMovil.getText().toString());
	                        negocio.setStv(txtSTV.getText().toString());
	                        negocio.setFichaGoogle(txtFichaGoogle.getText().toString());
	                        negocio.setIdCP(cps[spinCP.getSelectedItemPosition()].getId());
	                        negocio.setIdCategoria(cats[spinCats.getSelectedItemPosition()].getId());
	                        // Id 0 means the record was never stored, so it is inserted; any other
	                        // id updates the existing row.
	                        if(negocio.getId()==0){
	                            SoapNuevoNegocio soap=new SoapNuevoNegocio(ActivityNuevoNegocio.this,getResources().getString(R.string.creando));
	                            try {
                                    // Passes the operation name, then "json", then the whole
                                    // record serialized with toJSON.
                                    soap.execute("insertNegocio","json",negocio.toJSON().toString());
	                            	} catch (JSONException e) {
	                                e.printStackTrace();
	                            	}
                        	}
                        else{
                            SoapNuevoNegocio soap=new SoapNuevoNegocio(ActivityNuevoNegocio.this,getResources().getString(R.string.actualizando));
                            try {
                                soap.execute("updateNegocio","json",negocio.toJSON().toString());
	                            } catch (JSONException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    }
	                else{
	                    btnLocation.setBackgroundResource(R.drawable.selector_boton_rojo);
	                    Toast.makeText(ActivityNuevoNegocio.this,getResources().getString(R.string.posiciona_negocio), Toast.LENGTH_LONG).show();
	                	}
                	}
            else{
            	txtNombre.setBackgroundColor(getResources().getColor(android.R.color.white));
                txtTelefono.setBackgroundColor(getResources().getColor(android.R.color.white));
                txtDireccion.setBackgroundColor(getResources().getColor(android.R.color.white));
                // Marks only the first failing field, checked in the order name, address, phone,
                // so fixing one may reveal the next on the following tap.
                if(txtNombre.getText().length()<=0)
                	txtNombre.setBackgroundResource(R.drawable.campo_obligatorio);
                else if(txtDireccion.getText().length()<=0)
                	txtDireccion.setBackgroundResource(R.drawable.campo_obligatorio);
                else if(txtTelefono.getText().length()<=8)
                	txtTelefono.setBackgroundResource(R.drawable.campo_obligatorio);
                }
        	}
    });
    
    if(negocio.getId()>0)
	    setImagenesFragment(negocio);
	}
    /**
     * Shows one of three states: the record's tags as non-interactive chips, a hint text when a
     * stored record has no tags, or nothing at all (layout and divider gone) for a record not yet
     * saved.
     */
    public void refreshTags(){
        if(negocio.getTags().length>0){
            // Clears old chips first, because this runs again after every save and tag edit and
            // would otherwise append duplicates.
            lytTags.removeAllViews();
            for(Tag tag:negocio.getTags())
                lytTags.addTag(tag,TagsLayout.ACTION_NONE);
			lytTags.setVisibility(View.VISIBLE);
			(findViewById(R.id.dividerTaqs)).setVisibility(View.VISIBLE);
            }
        else if(negocio.getId()>0){
            TextView txt=new TextView(this);
            txt.setText(getResources().getString(R.string.hint_tags));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            int pixels10=Comun.getpixels(10,this);
            txt.setPadding(pixels10,pixels10,pixels10,pixels10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txt.setLayoutParams(params);
            lytTags.removeAllViews();
            lytTags.addView(txt);
            lytTags.setVisibility(View.VISIBLE);
            (findViewById(R.id.dividerTaqs)).setVisibility(View.VISIBLE);
            }
        else{
            lytTags.setVisibility(View.GONE);
            (findViewById(R.id.dividerTaqs)).setVisibility(View.GONE);
            }
        }

    /**
     * Inner class, so it can read and replace the activity's negocio field and refill its views
     * once the server answers.
     */
    class SoapNuevoNegocio extends SoapController{
		 
 	   protected SoapNuevoNegocio(Context context, String progress_message) {
 		   super(context, progress_message);
 	   }
 	 
 	   @Override
 	   protected void onPostExecute(String result) {
 		   // A null result is treated as a connection failure and the string "0" as a rejected
 		   // change; anything else must be JSON with a "negocio" object and a "tags_todos" array.
 		   if(result==null)
 			   Toast.makeText(ctx, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
 		   else if("0".equals(result))
 			   Toast.makeText(ctx, getResources().getString(R.string.error_realizando_cambios), Toast.LENGTH_LONG).show();
 		   else{
 			   Comun.hideSoftKeyboard(ctx);
             try {
	             JSONObject padre=new JSONObject(result);
	    	  	 Usuario user=Usuario.getUsuario(ctx);
	             // Tests the id of the record that was sent: 0 means this reply answers an insert,
	             // so the new server copy (with its assigned id) is added to the user instead of
	             // replacing an existing entry.
	             if(negocio.getId()==0){
					JSONObject json = padre.getJSONObject("negocio");
					negocio=new Negocio(json);
					user.addNegocio(negocio);
	                Toast.makeText(ctx,getResources().getString(R.string.negocio_creado_correctamente),Toast.LENGTH_LONG).show();
                 	}
				else{
					JSONObject json = padre.getJSONObject("negocio");
					negocio=new Negocio(json);
					user.resetNegocio(negocio);
					Toast.makeText(ctx,getResources().getString(R.string.negocio_editado_correctamente),Toast.LENGTH_LONG).show();
                 	}
				// Refills the form from the server's copy so the fields show what was actually
				// stored.
				txtNombre.setText(negocio.getNombre());
                txtDireccion.setText(negocio.getDireccion());
                txtFichaGoogle.setText(negocio.getFichaGoogle());
                txtSTV.setText(negocio.getStv());
                txtMovil.setText(negocio.getMovil());
                txtTelefono.setText(negocio.getTelefono());
		    	for(int i=0;i<cps.length;i++){
		    		if(cps[i].getId()==negocio.getIdCP())
		    			spinCP.setSelection(i);
		    		}
		    	for(int i=0;i<cats.length;i++){
		    		if(cats[i].getId()==negocio.getIdCategoria())
		    			spinCats.setSelection(i);
		    		}
		    	// Stores the full tag list from the reply and persists the user, which now holds
		    	// the updated business.
		    	Tag.saveArray(ctx,padre.getJSONArray("tags_todos"));
                user.save(ctx);
                // Shows the image section, which also covers a just-created business that had no
                // image fragment in onCreate.
                setImagenesFragment(negocio);
                refreshTags();
             	} catch (JSONException e) {
				 Toast.makeText(ctx,getResources().getString(R.string.error_realizando_cambios),Toast.LENGTH_LONG).show();
	             e.printStackTrace();
            	}
 		   	}
 		   // Runs on every branch, including the error toasts.
 		   super.onPostExecute(result);
 	   		}
 	   }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 35: tags changed, 36: map location returned, 33: images refreshed
    	if(resultCode==35){
    		// Sends the new tags to the server at once; refreshTags here shows the local copy, and
    		// onPostExecute refreshes again from the reply.
    		negocio=data.getParcelableExtra(Negocio.EXTRA_OBJ);
            SoapNuevoNegocio soap=new SoapNuevoNegocio(ActivityNuevoNegocio.this,getResources().getString(R.string.actualizando));
            try {
                soap.execute("updateNegocio","json",negocio.toJSON().toString());
            	} catch (JSONException e) {
                e.printStackTrace();
            	}
            refreshTags();
    		}
    	else if(resultCode==ActivityMap.RESULT_OK_MAP){
    		negocio=data.getParcelableExtra(Negocio.EXTRA_OBJ);
    		// Accepts the position if either coordinate is non-zero. An unsaved business only
    		// keeps it locally until the save button sends the insert; a stored one is updated at
    		// once.
    		if(negocio.getLatitud()!=0 || negocio.getLongitud()!=0){
    			btnLocation.setBackgroundResource(R.drawable.selector_boton_app);
    			if(negocio.getId()>0){
    	            SoapNuevoNegocio soap=new SoapNuevoNegocio(ActivityNuevoNegocio.this,getResources().getString(R.string.actualizando));
    	            try {
    	                soap.execute("updateNegocio","json",negocio.toJSON().toString());
    	            } catch (JSONException e) {
    	                e.printStackTrace();
    	            }
    	    	}
    		}
    	}
    	else if(resultCode==ActivityNegocioNuevaImagen.RESULT_OK_IMAGEN){
    		negocio=data.getParcelableExtra(Negocio.EXTRA_OBJ);
    		setImagenesFragment(negocio);
    		}
    	}

    /**
     * The parameter shadows the field, so the fragment gets exactly the copy passed in. Each call
     * replaces whatever fragment is in lytImagenes with a new one.
     */
    private void setImagenesFragment(Negocio negocio){
    	FragmentImagenesNegocio fr=new FragmentImagenesNegocio();
    	Bundle b=new Bundle();
    	b.putParcelable(Negocio.EXTRA_OBJ, negocio);
    	fr.setArguments(b);
		getSupportFragmentManager().beginTransaction().replace(R.id.lytImagenes, fr).commit();
    	}
    
    @Override
	public void onBackPressed() {
		// Hides the keyboard before leaving, so it does not stay open over the previous screen.
		Comun.hideSoftKeyboard(this);
		super.onBackPressed();
		}
	}
