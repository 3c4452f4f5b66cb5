/*
 * Drives the business editor against the replacement server. One test signs in, fills and saves a
 * new business, sends it to the map screen for a position, and checks the record the server
 * stores. The others open an existing business through edit, change its tags or photos in a child
 * screen, and hand the child's result back with receiveResult, since Robolectric does not return
 * results between activities by itself. Each test then compares the server state with what the
 * local user and the editor show. pickPhoto feeds the image picker a PNG from the stubs folder
 * through a registered content URI.
 */
package com.zenvotra.viuxabia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.TagsLayout;
import com.zenvotra.clases.Usuario;
import com.mvc.imagepicker.ImagePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import server.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new or edited business, its tags, position and photos. */
public class BusinessEditTest extends AppTest {

    @Test
    public void newBusinessIsCheckedPositionedAndCreated() throws Exception {
        // The account signed in here has exactly one business at the end of the test, so it starts
        // with none.
        ActivityLogin login = AccountTest.signIn("google-9004");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal of the sign-in dialog finish before the private area is
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityPrivado p = AccountTest.openPrivate(login);
        ((View) ((FragmentMisNegocios) p.fragments[0]).getView().findViewById(R.id.btnNuevoNegocio)).performClick();
        // The intent is kept so the editor's result can later be reported back to the private area
        // with it.
        Intent nuevo = shadowOf(p).getNextStartedActivity();
        ActivityNuevoNegocio a = Robolectric.buildActivity(ActivityNuevoNegocio.class, nuevo).setup().get();
        a.txtNombre.setText("Panadería Nova");
        a.txtDireccion.setText("Calle Nueva, 1");
        // A five-digit phone is too short for the editor to accept.
        a.txtTelefono.setText("96500");
        ((View) a.findViewById(R.id.btnGuardar)).performClick();
        // The rejected field gets the mandatory-field background, and nothing is sent to the
        // server.
        assertEquals(R.drawable.campo_obligatorio, shadowOf(a.txtTelefono.getBackground()).getCreatedFromResId());
        a.txtTelefono.setText("965000777");
        ((View) a.findViewById(R.id.btnGuardar)).performClick();
        // With a valid phone but no position yet, saving only shows a toast asking for one. The
        // server still holds its five seed businesses.
        assertEquals(a.getString(R.string.posiciona_negocio), AccountTest.toast());
        assertEquals(5, server.getState().getJSONArray("negocios").length());

        a.btnLocation.performClick();
        Intent mapa = shadowOf(a).getNextStartedActivity();
        long inicio = System.currentTimeMillis();
        // The elapsed time is measured around setup to show that building the map screen does not
        // block on the address lookup.
        ActivityMap m = Robolectric.buildActivity(ActivityMap.class, mapa).setup().get();
        // The address is looked up off the UI thread (the geocoder here fails after 15 s)
        assertTrue(System.currentTimeMillis() - inicio < 10000);
        ((View) m.findViewById(R.id.btnGuardar)).performClick();
        // The map screen's result code and intent are handed to the editor as if the map screen
        // had returned, carrying the chosen position.
        shadowOf(a).receiveResult(mapa, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        // Spinner positions 2 and 1 end up as idCP 3 and idCategoria 2 in the stored record
        // checked below.
        a.spinCP.setSelection(2);
        a.spinCats.setSelection(1);
        ((View) a.findViewById(R.id.btnGuardar)).performClick();
        // Saving runs over SOAP on another thread. The wait ends once the local user's business
        // list holds the new entry.
        await(() -> Usuario.getUsuario(a).getNegocios().length == 1);
        // The new record is appended after the five seed businesses, so it is at index 5.
        JSONObject n = server.getState().getJSONArray("negocios").getJSONObject(5);
        assertEquals(Usuario.getUsuario(a).getId(), n.getInt("idUsuario"));
        assertEquals("Panadería Nova", n.getString("nombre"));
        assertEquals("965000777", n.getString("telefono"));
        assertEquals(3, n.getInt("idCP"));
        assertEquals(2, n.getInt("idCategoria"));
        assertEquals(m.position.latitude, n.getDouble("latitud"), 1e-9);
        // The id the server assigned is the one kept in the local user's list.
        assertEquals(n.getInt("id"), Usuario.getUsuario(a).getNegocios()[0].getId());
        // Even a cancelled result makes the private area show the new business in its list.
        shadowOf(p).receiveResult(nuevo, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivateAreaTest.texts(((FragmentMisNegocios) p.fragments[0]).getView()).contains("Panadería Nova|Calle Nueva, 1|"));
    }

    @Test
    public void tagsChosenAreSavedAtOnce() throws Exception {
        // Row 0 of the private area is server business 0, the one changed below.
        ActivityNuevoNegocio a = edit(0);
        ((View) a.findViewById(R.id.lytTags)).performClick();
        Intent tagsIntent = shadowOf(a).getNextStartedActivity();
        ActivitySetTags t = Robolectric.buildActivity(ActivitySetTags.class, tagsIntent).setup().get();
        // A tap in the all-tags layout adds the tag to the business; a tap in the business's own
        // layout removes it.
        click(t.lytTagsTodos, "Para llevar|");
        click(t.lytTagsNegocio, "Terraza|");
        ((View) t.findViewById(R.id.btnGuardar)).performClick();
        // The tags screen answers with result code 35, and receiving that result makes the editor
        // save.
        assertEquals(35, shadowOf(t).getResultCode());
        shadowOf(a).receiveResult(tagsIntent, 35, shadowOf(t).getResultIntent());
        // No save button is pressed in the editor: the save starts as soon as the result arrives,
        // and the wait ends at the success toast.
        await(() -> AccountTest.toast() != null && AccountTest.toast().equals(a.getString(R.string.negocio_editado_correctamente)));
        String tags = server.getState().getJSONArray("negocios").getJSONObject(0).getJSONArray("tags").toString();
        assertTrue(tags, tags.contains("Para llevar") && tags.contains("Vistas al mar") && !tags.contains("Terraza"));
        // The kept tags are listed first, followed by the added one.
        assertEquals("Vistas al mar|Pago con tarjeta|Para llevar|", PrivateAreaTest.texts(a.lytTags));
    }

    @Test
    public void aPickedPhotoIsUploadedAndBecomesTheMainOne() throws Exception {
        ActivityNuevoNegocio a = edit(0);
        // The photo grid's first child holds its rows. The last cell of the last row opens the
        // new-photo screen.
        ViewGroup imagenes = (ViewGroup) ((ViewGroup) a.findViewById(R.id.lytImagenes)).getChildAt(0);
        ViewGroup ultima = (ViewGroup) imagenes.getChildAt(imagenes.getChildCount() - 1);
        ultima.getChildAt(ultima.getChildCount() - 1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        ActivityNegocioNuevaImagen n = Robolectric.buildActivity(ActivityNegocioNuevaImagen.class, i).setup().get();
        ((SwitchCompat) n.findViewById(R.id.switch_principal)).setChecked(true);
        pickPhoto(n);
        ((View) n.findViewById(R.id.btnGuardar)).performClick();
        // The upload runs off the UI thread, so the test waits for RESULT_OK_IMAGEN.
        await(() -> shadowOf(n).getResultCode() == ActivityNegocioNuevaImagen.RESULT_OK_IMAGEN);
        JSONObject neg = server.getState().getJSONArray("negocios").getJSONObject(0);
        JSONArray fotos = neg.getJSONArray("fotos");
        // Three seed photos plus the upload make four.
        assertEquals(4, fotos.length());
        // The business's main photo is identified by the fecha value of the new photo.
        assertEquals(fotos.getJSONObject(3).getString("fecha"), neg.getString("fotoPrincipal"));
        Negocio devuelto = shadowOf(n).getResultIntent().getParcelableExtra(Negocio.EXTRA_OBJ);
        assertEquals(neg.getString("fotoPrincipal"), devuelto.getFotoPrincipalString());
        assertEquals(neg.getString("fotoPrincipal"), Usuario.getUsuario(a).getNegocio(1).getFotoPrincipalString());
        // Once the result is fed back, the editor's photo fragment lists four photos with the new
        // main one first.
        shadowOf(a).receiveResult(i, ActivityNegocioNuevaImagen.RESULT_OK_IMAGEN, shadowOf(n).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        FragmentImagenesNegocio f = (FragmentImagenesNegocio) a.getSupportFragmentManager().findFragmentById(R.id.lytImagenes);
        assertEquals(4, f.fotos.length);
        assertEquals(neg.getString("fotoPrincipal"), f.fotos[0].getFechaStringSQL());
    }

    @Test
    public void aMainPhotoChangeThatFailedIsSentAgain() throws Exception {
        ActivityNuevoNegocio a = edit(0);
        // In the first row of the grid, child 1 of the second cell opens an existing photo for
        // editing; no photo is picked here.
        ViewGroup fila = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.lytImagenes)).getChildAt(0)).getChildAt(0);
        ((ViewGroup) fila.getChildAt(1)).getChildAt(1).performClick();
        ActivityNegocioNuevaImagen n = Robolectric.buildActivity(ActivityNegocioNuevaImagen.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((SwitchCompat) n.findViewById(R.id.switch_principal)).setChecked(true);
        // Stopping the server makes the first save fail.
        server.stop();
        ((View) n.findViewById(R.id.btnGuardar)).performClick();
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(n.getString(R.string.error_conexion), AccountTest.toast());
        // On a fresh server, the same screen resends the main-photo change it kept and succeeds.
        server = PortalServer.start();
        ((View) n.findViewById(R.id.btnGuardar)).performClick();
        await(() -> shadowOf(n).getResultCode() == ActivityNegocioNuevaImagen.RESULT_OK_IMAGEN);
    }

    /** Marta's business at that row of her private area, opened for editing. */
    static ActivityNuevoNegocio edit(int row) throws InterruptedException {
        // The helper signs in and opens the private area before tapping the given row.
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1001"));
        ListView lista = (ListView) ((FragmentMisNegocios) p.fragments[0]).getView().findViewById(R.id.lista);
        lista.performItemClick(lista.getChildAt(row), row, 0);
        ActivityNuevoNegocio a = Robolectric.buildActivity(ActivityNuevoNegocio.class, shadowOf(p).getNextStartedActivity()).setup().get();
        // Idling lets the editor finish loading the business before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Picks stubs/server/img/cuadrado_rojo.png through the image picker. */
    static void pickPhoto(Activity a) {
        ((View) a.findViewById(R.id.img)).performClick();
        // The picker must have been started with ImagePicker.PICK_IMAGE_ID, so that the result
        // below is routed back to it.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImagePicker.PICK_IMAGE_ID, pick.requestCode);
        Uri uri = Uri.parse("content://fotos/cuadrado_rojo.png");
        // The content resolver serves the PNG for this URI and opens a new stream on each read.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(new File("stubs/server/img/cuadrado_rojo.png"));
            } catch (IOException e) {
                // The supplier cannot throw a checked IOException, so it is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        // The file is delivered like a gallery pick: RESULT_OK with the URI as data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Only the first row of the layout (child 0) is searched, and the whole text must match. If no
     * tag matches, the helper fails with AssertionError.
     */
    static void click(TagsLayout tags, String texto) {
        ViewGroup fila = (ViewGroup) tags.getChildAt(0);
        for (int i = 0; i < fila.getChildCount(); i++) {
            if (PrivateAreaTest.texts(fila.getChildAt(i)).equals(texto)) {
                fila.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + texto);
    }
}
