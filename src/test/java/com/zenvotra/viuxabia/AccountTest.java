/*
 * Drives the account flow through Robolectric against the test server. signIn opens the main
 * screen and waits for the listing. It then clicks through to the login and fakes a successful
 * Google sign-in result with the given id. The tests check the stored user, the private area the
 * login opens, and the activation-code dialog with an empty, an unknown and a valid code. They
 * also check a sign-in with the server stopped, and that the push-registration service starts at
 * first start and its token is kept.
 */
package com.zenvotra.viuxabia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.zenvotra.clases.Usuario;
import com.zenvotra.gcm.RegistrationIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account with its error paths, and the push registration at first start. */
public class AccountTest extends AppTest {

    /**
     * As the app does it: the main screen loads the listing, its account button opens the login,
     * whose button starts the sign-in; the account idGoogle comes back from it.
     */
    static ActivityLogin signIn(String idGoogle) throws InterruptedException {
        // setup runs create, start and resume, so the listing load starts here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account button is clicked only after the listing has loaded.
        await(() -> main.noticias.length > 0);
        ((View) main.findViewById(R.id.btnCuenta)).performClick();
        // The account button's click is the next started activity, so its intent is used to build
        // the login.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the location permission request
        ((View) login.findViewById(R.id.btnLogin)).performClick();
        // The login button must start the sign-in intent; its action is checked before a result is
        // faked for it.
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        // The faked result carries an id, a display name and an email. The account details checked
        // later differ from these, so they come from the server's account for that id.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, idGoogle).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Nueva Persona")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "nueva@correo.example"));
        // The user is saved asynchronously, so the helper returns only once it is stored.
        await(() -> Usuario.getUsuario(login) != null);
        return login;
    }

    /** The private area the login opened, with the user it was handed. */
    static ActivityPrivado openPrivate(ActivityLogin login) {
        // This takes the next started activity, so any earlier one must already have been
        // consumed.
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityPrivado.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityPrivado.class, i).setup().get();
    }

    static String toast() {
        // This is the latest toast in the test, so each check must follow the action that shows
        // its toast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInStoresTheUserAndOpensThePrivateArea() throws Exception {
        ActivityLogin login = signIn("google-1001");
        Usuario user = Usuario.getUsuario(login);
        assertEquals("Marta Ferrer", user.getNombre());
        assertEquals("marta.ferrer@correo.example", user.getEmail());
        assertEquals(2, user.getNegocios().length);
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityPrivado.class.getName(), i.getComponent().getClassName());
        // The private area gets the user under the "USER" extra, with the server's id 1 for this
        // account.
        assertEquals(1, ((Usuario) i.getParcelableExtra("USER")).getId());
    }

    @Test
    public void activationCodeEmptyUnknownAndValid() throws Exception {
        ActivityLogin login = signIn("google-9001");
        int id = Usuario.getUsuario(login).getId();
        // For this account the login shows an activation-code dialog. Pressing positive with an
        // empty field gives a toast and leaves the dialog showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(login.getString(R.string.introduce_codigo_activacion), toast());
        assertTrue(dialog.isShowing());

        // editText returns the first EditText inside the dialog's view tree.
        editText(dialog.getWindow().getDecorView()).setText("NO-EXISTE");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> login.getString(R.string.codigo_activacion_erroneo).equals(toast()));
        // An unknown code shows the error toast and starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((View) login.findViewById(R.id.btnLogin)).performClick();
        // Signing in again with the same id opens a new dialog. The await below waits until the
        // latest dialog is no longer the first one.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "google-9001"));
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(again.getWindow().getDecorView()).setText("VELA-2024");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A valid code links one business to the user, and the local user is updated once that is
        // done.
        await(() -> Usuario.getUsuario(login).getNegocios().length == 1);
        assertEquals("Escuela de Vela Cap Prim", Usuario.getUsuario(login).getNegocios()[0].getNombre());
        // On the server, the business at index 3 now carries this user's id.
        JSONObject negocio = server.getState().getJSONArray("negocios").getJSONObject(3);
        assertEquals(id, negocio.getInt("idUsuario"));
        ActivityPrivado privado = openPrivate(login);
        // The private area opened afterwards gets the updated user with its one business.
        assertEquals(1, privado.user.getNegocios().length);
    }

    @Test
    public void withoutACodeTheUserGoesOn() throws Exception {
        ActivityLogin login = signIn("google-9002");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button goes on with no code. Idling the main looper runs the posted work,
        // which starts the private area.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityPrivado privado = openPrivate(login);
        // A user who gave no code reaches the private area with no businesses.
        assertEquals(0, privado.user.getNegocios().length);
    }

    @Test
    public void noAnswerStoresNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.noticias.length > 0);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // With the server stopped, the sign-in gets no answer. That must end in the
        // connection-error toast, no stored user and no next screen.
        server.stop();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((View) login.findViewById(R.id.btnLogin)).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "google-1001"));
        await(() -> login.getString(R.string.error_conexion).equals(toast()));
        assertNull(Usuario.getUsuario(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pushRegistrationAtFirstStartKeepsTheId() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.noticias.length > 0);
        // On first start, with no ID_GCM kept, the main screen starts the registration service.
        Intent i = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), i.getComponent().getClassName());
        // Creating the service and sending it a start command runs its handler, which fetches and
        // stores the token.
        Robolectric.buildIntentService(RegistrationIntentService.class, i).create().startCommand(0, 1);
        SharedPreferences prefs = main.getSharedPreferences("XABIA_PREFS", Context.MODE_PRIVATE);
        // The token is written by the service, so the test waits until ID_GCM holds a non-empty
        // text.
        await(() -> prefs.getString("ID_GCM", "").length() > 0);
        MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once ID_GCM is kept, a second main screen starts no registration service.
        assertNull(shadowOf(main).getNextStartedService());
        await(() -> otra.noticias.length > 0);
    }

    /**
     * Depth-first search that returns the first EditText found, or null when there is none.
     */
    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
