/*
 * Creates an offer and gives an offer a new main photo through the private area's screens, then
 * checks the server state and the screens fed by the results. Each case signs in, opens the
 * private area, follows the intent a click starts into the next activity, and hands results back
 * with receiveResult so the calling screen refreshes. The tall-screen qualifier lets list and
 * image rows be laid out as children, because getChildAt only sees rows that have been laid out.
 */
package com.zenvotra.viuxabia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.Usuario;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new or edited offer with its photos. */
@Config(qualifiers = "h1400dp")
public class OfferEditTest extends AppTest {

    @Test
    public void aNewOfferReachesTheServerAndTheList() throws Exception {
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1001"));
        ((View) p.findViewById(R.id.btnNuevaOferta)).performClick();
        Intent i = shadowOf(p).getNextStartedActivity();
        ActivityNuevaOferta a = Robolectric.buildActivity(ActivityNuevaOferta.class, i).setup().get();
        a.txtTitulo.setText("Paella para llevar");
        ((View) a.findViewById(R.id.btnGuardar)).performClick();
        // Saving with a blank description marks that field with the required-field background
        // instead of sending the offer.
        assertEquals(R.drawable.campo_obligatorio, shadowOf(a.txtDescripcion.getBackground()).getCreatedFromResId());
        a.txtDescripcion.setText("Los domingos, por encargo.");
        ((View) a.findViewById(R.id.btnGuardar)).performClick();
        // After the second save the offer gets its id from the server, and the new entry is the
        // one at index 6 of the server's offer array, holding business 1 and the title typed.
        await(() -> a.oferta.getId() > 0);
        JSONObject nueva = server.getState().getJSONArray("ofertas").getJSONObject(6);
        assertEquals(a.oferta.getId(), nueva.getInt("id"));
        assertEquals(1, nueva.getInt("idNegocio"));
        assertEquals("Paella para llevar", nueva.getString("titulo"));
        // Even a cancelled result makes the private area reload its offer list, which then shows
        // the new offer next to the existing ones.
        shadowOf(p).receiveResult(i, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        String lista = PrivateAreaTest.texts(((FragmentMisProductos) p.fragments[1]).getView());
        assertTrue(lista, lista.contains("Paella para llevar|") && lista.contains("Menú del día con vistas|")
                && lista.contains("2x1 en granizados|"));
    }

    @Test
    public void anOfferPhotoIsUploadedAndBecomesTheMainOne() throws Exception {
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1001"));
        ListView lista = (ListView) ((FragmentMisProductos) p.fragments[1]).getView().findViewById(R.id.lista);
        // Row 1 of the offer list opens the editor for the offer whose id, as the returned parcel
        // later shows, is 2.
        lista.performItemClick(lista.getChildAt(1), 1, 0);
        ActivityNuevaOferta a = Robolectric.buildActivity(ActivityNuevaOferta.class, shadowOf(p).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup imagenes = (ViewGroup) ((ViewGroup) a.findViewById(R.id.lytImagenes)).getChildAt(0);
        ViewGroup fila = (ViewGroup) imagenes.getChildAt(0);
        // The last child of the first image row is the add control, and its click starts the
        // new-image screen.
        fila.getChildAt(fila.getChildCount() - 1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        ActivityOfertaNuevaImagen n = Robolectric.buildActivity(ActivityOfertaNuevaImagen.class, i).setup().get();
        ((SwitchCompat) n.findViewById(R.id.switch_principal)).setChecked(true);
        // pickPhoto supplies an image to the new-image screen; with the principal switch on,
        // saving makes that image the main photo.
        BusinessEditTest.pickPhoto(n);
        ((View) n.findViewById(R.id.btnGuardar)).performClick();
        await(() -> shadowOf(n).getResultCode() == ActivityOfertaNuevaImagen.RESULT_OK_IMAGEN);
        JSONObject oferta = server.getState().getJSONArray("ofertas").getJSONObject(1);
        JSONArray fotos = oferta.getJSONArray("fotos");
        assertEquals(2, fotos.length());
        // The offer now has two photos, and its fotoPrincipal equals the date of the second one,
        // the photo just uploaded.
        assertEquals(fotos.getJSONObject(1).getString("fecha"), oferta.getString("fotoPrincipal"));
        Oferta devuelta = shadowOf(n).getResultIntent().getParcelableExtra("OFER");
        assertEquals(2, devuelta.getId());
        assertEquals(oferta.getString("fotoPrincipal"), devuelta.getFotoPrincipalString());
        // Handing that result to the editor reloads its images fragment, which lists the main
        // photo first; the cached user's offer 2 also holds both photos.
        shadowOf(a).receiveResult(i, ActivityOfertaNuevaImagen.RESULT_OK_IMAGEN, shadowOf(n).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        FragmentImagenesOferta f = (FragmentImagenesOferta) a.getSupportFragmentManager().findFragmentById(R.id.lytImagenes);
        assertEquals(2, f.fotos.length);
        assertEquals(oferta.getString("fotoPrincipal"), f.fotos[0].getFechaStringSQL());
        assertEquals(2, Usuario.getUsuario(a).getOferta(2).getFotos().length);
    }
}
