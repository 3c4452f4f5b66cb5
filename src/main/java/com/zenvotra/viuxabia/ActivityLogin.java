/*
 * Signs the user in with a Google account, logs that account in against the server, and opens the
 * private area. onCreate builds and connects a GoogleApiClient, and onConnected tries a silent
 * sign-in. The login button starts an interactive sign-in, whose result comes back through
 * onActivityResult. Both paths end in updateUI, which sends the account to the server through
 * SoapLogin. Its reply replaces the shared user field, is saved, and leads to openPrivate.
 * openPrivate either opens ActivityPrivado or asks for an activation code, and SoapActivar sends
 * that code and handles its reply the same way.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.Usuario;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code for ActivityPrivado; since it differs from RC_SIGN_IN, its result reaches the
	 * branch of onActivityResult that can close this screen.
	 */
	public static final int REQUEST_PRIVADO = 13;
	/**
	 * onActivityResult treats only this request code as a sign-in result, so no other request code
	 * here may use 32.
	 */
	public static final int RC_SIGN_IN = 32;

	/**
	 * Starts as the stored user and is replaced by the server reply in SoapLogin or SoapActivar;
	 * openPrivate reads it.
	 */
	Usuario user;
	GoogleApiClient mGoogleApiClient;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		user=Usuario.getUsuario(this);
		// Asking for email and profile lets updateUI read the email, display name and photo URL
		// from the account.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestProfile()
				.build();
		
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		
		// The connection is made asynchronously, so the silent sign-in in onConnected runs only
		// after onCreate has returned.
		mGoogleApiClient.connect();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		int size=Comun.getpixels(30, this);
		ImageView imgEscudo=(ImageView) findViewById(R.id.imgEscudo);
		// The width is ten thirds of the height; the multiplication comes first, so a height of 90
		// px gives 900/3 = 300 px.
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, size*10/3, size, this));
		
	        
		Button btnLogin=(Button) findViewById(R.id.btnLogin);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs the client built above; the result returns to onActivityResult tagged
				// RC_SIGN_IN.
				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		        startActivityForResult(signInIntent, RC_SIGN_IN);
			}
		});
		
		ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);
		ImageButton btnCuenta = (ImageButton) findViewById(R.id.btnCuenta);
		ImageButton btnOficiales = (ImageButton) findViewById(R.id.btnOficiales);
		ImageButton btnCalendario = (ImageButton) findViewById(R.id.btnCalendario);
		
		size=Comun.getpixels(34, this);
		btnHome.setImageDrawable(Comun.resizeSVG(R.raw.ic_home, size, size, this));
		btnCuenta.setImageDrawable(Comun.resizeSVG(R.raw.ic_micuenta_color_app, size, size, this));
		btnOficiales.setImageDrawable(Comun.resizeSVG(R.raw.ic_stv, size, size, this));
		btnCalendario.setImageDrawable(Comun.resizeSVG(R.raw.ic_agenda, size, size, this));
		
		ImageView logo=(ImageView) findViewById(R.id.logoVergel);
		int sizeLogo=Comun.getpixels(75, this);
		
		logo.setImageDrawable(Comun.resizeSVG(R.raw.texto_elverger, sizeLogo*2, sizeLogo, this));
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen without setting a result, with no transition animation.
				finish();
				overridePendingTransition(0,0);
			}
		});
		
		ImageButton btnFiestas = (ImageButton) findViewById(R.id.btnFiestas);
		
		btnFiestas.setImageDrawable(Comun.resizeSVG(R.raw.ic_fiestas, size, size, this));
		
		btnFiestas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ActivityLogin.this, ActivityFiestas.class);
				// Request code 0 falls into the second branch of onActivityResult, so a child that
				// returns RESULT_REFRESH or RESULT_HOME also closes this screen.
				startActivityForResult(i, 0);
				overridePendingTransition(0,0);
			}
		});
		
		btnOficiales.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ActivityLogin.this, ActivityListadoSTV.class);
				startActivityForResult(i, 0);
				overridePendingTransition(0,0);
			}
		});
		
		btnCalendario.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(ActivityLogin.this, ActivityCalendarNoticias.class);
				startActivityForResult(i, 0);
				overridePendingTransition(0,0);
			}
		});
	}
	
	/**
	 * Sign-in results go to updateUI. Any other child that returns MainActivity.RESULT_REFRESH or
	 * RESULT_HOME closes this screen too, and that code is handed on to the caller.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			updateUI(result);
		}else if(resultCode==MainActivity.RESULT_REFRESH || resultCode==MainActivity.RESULT_HOME){
			setResult(resultCode);
			finish();
		}
	}

	void updateUI(GoogleSignInResult result){
		// Any failed result, including a cancelled sign-in, gets only this generic toast.
		if (result.isSuccess()) {
			// Signed in successfully, log in against the server.
			GoogleSignInAccount acct = result.getSignInAccount();
			// This local variable hides the field, so the field keeps the stored user until the
			// server reply replaces it in SoapLogin.
			Usuario user=new Usuario();
			user.setEmail(acct.getEmail());
			user.setIdPortal(Comun.ID_PORTAL);
			user.setNombre(acct.getDisplayName());
			user.setIdGoogle(acct.getId());
			// The photo URL can be null, and then the image is left unset.
			if(acct.getPhotoUrl()!=null){
				user.setImage(acct.getPhotoUrl().toString());
			}
			SoapLogin soap=new SoapLogin(this, getResources().getString(R.string.enviando));
			try {
				// If toJSON throws, no request is sent and the user sees no message.
				soap.execute(new String[]{"login", "json", user.toJSON().toString()});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
		}
	}
	
	void openPrivate(){
		// The negocios come from the server reply; a user with at least one of them goes straight
		// to the private screen, and any other user is asked for an activation code.
		if(user.getNegocios().length>0){
			Intent i=new Intent(this, ActivityPrivado.class);
			i.putExtra(Usuario.EXTRA_OBJ, user);
			startActivityForResult(i, REQUEST_PRIVADO);
		}else{
			final EditText txt=new EditText(this);
			int size=Comun.getpixels(20, this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(100*size, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_HORIZONTAL;
			txt.setLayoutParams(params);
			final AlertDialog dialog=new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage(R.string.llegado_correo_codigo_activacion)
			.setView(txt)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Handled below so the dialog stays open when the code is empty
				}
			})
			.setNegativeButton(R.string.no_continuar, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining still opens the private screen with the current user.
					Intent i=new Intent(ActivityLogin.this, ActivityPrivado.class);
					i.putExtra(Usuario.EXTRA_OBJ, user);
					startActivityForResult(i, REQUEST_PRIVADO);				
				}
			})
			.create();
			
			// The dialog is shown before getButton is called because its buttons exist only then.
			// Replacing the listener also removes the automatic dismiss, so an empty code keeps
			// the dialog open.
			dialog.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(txt.length()>0){
						SoapActivar soap=new SoapActivar(ActivityLogin.this, "ENTRANDO...");
						try {
							// Sends the user id, the typed code and the whole user as JSON, under
							// the keys as written.
							soap.execute(new String[]{"getActivarNegocio", "idUsuario", String.valueOf(user.getId()), "cogdigo", txt.getText().toString(), 
									"json", user.toJSON().toString()});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The dialog closes as soon as the request starts; SoapActivar handles the
						// reply later.
						dialog.dismiss();
					}else{
						Toast.makeText(ActivityLogin.this, R.string.introduce_codigo_activacion, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		Toast.makeText(this, "Ha habido un problema de conexión", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnected(Bundle data) {
		// If the result is not ready at once, this pending result is not used further, and the
		// user must tap the login button.
		OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
		if (pendingResult.isDone()) {
			// There's immediate result available.
			GoogleSignInResult result = pendingResult.get();
			updateUI(result);
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		
	}
	
	@Override
	protected void onDestroy() {
		// Disconnects the client that onCreate connected, before the activity is torn down.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}
	
	class SoapLogin extends SoapController{

		protected SoapLogin(Context ctx, String msg) {
			super(ctx, msg);
		}
		
		protected void onPostExecute(String result) {
			// A null result is reported as a connection error, "0" as a refused login, and
			// anything else is parsed as the user's JSON.
			if(result==null){
				Toast.makeText(ctx, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
			}else if(result.equals("0")){
				Toast.makeText(ctx, getResources().getString(R.string.error_no_podido_entrar), Toast.LENGTH_LONG).show();
			}else{
				try {
					// Keeps the previous user's saved image so that this value survives replacing
					// the whole Usuario; without a previous user it is set to an empty string.
					String guardada="";
					
					if(user!=null){
						guardada=user.getImageGuardada();
					}
					
					user=new Usuario(new JSONObject(result));
					user.setImageGuardada(guardada);
					
					// Saved before openPrivate, so the stored user matches what the private screen
					// receives.
					user.save(ctx);
					
					openPrivate();
					
				} catch (JSONException e) {
					Toast.makeText(ctx, getResources().getString(R.string.error_no_podido_entrar), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			// Called on every branch, after the reply has been handled.
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Handles the activation reply like SoapLogin but with its own message for "0". A success runs
	 * openPrivate again, so a reply that still has no negocios shows the code dialog once more.
	 */
	class SoapActivar extends SoapController{

		protected SoapActivar(Context ctx, String msg) {
			super(ctx, msg);
		}
		
		protected void onPostExecute(String result) {
			if(result==null){
				Toast.makeText(ctx, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
			}else if(result.equals("0")){
				Toast.makeText(ctx, R.string.codigo_activacion_erroneo, Toast.LENGTH_LONG).show();
			}else{
				try {
					String guardada="";
					
					if(user!=null){
						guardada=user.getImageGuardada();
					}
					
					user=new Usuario(new JSONObject(result));
					user.setImageGuardada(guardada);
					
					user.save(ctx);
					
					openPrivate();
					
				} catch (JSONException e) {
					Toast.makeText(ctx, getResources().getString(R.string.error_no_podido_entrar), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
	}

}
