/*
 * Opens each of the five screens in ENLACES through an ACTION_VIEW link intent. It checks loading
 * from the server, a link with no number, a screen left before the answer arrives, an id the
 * server does not know, and a stopped server. abrir builds and starts the screen, nombre reads its
 * name view, and cargando reports whether the latest dialog, the loading one, is still showing.
 */
package com.zenvotra.viuxabia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens opened from a portal link, and their SOAP error paths.
 */
public class LinksTest extends AppTest {
    // Screen, link path, the view that shows the item's name
    static final Object[][] ENLACES = {
            {ActivityNoticia.class, "noticia/", R.id.txtTitulo},
            {ActivityNegocio.class, "negocio/", R.id.txtNombre},
            {ActivityOferta.class, "producto/", R.id.txtTitulo},
            {ActivityFiesta.class, "fiesta/", R.id.lblNombre},
            {ActivityLocalOficial.class, "localoficial/", R.id.txtNombre},
    };

    @SuppressWarnings("unchecked")
    static Activity abrir(int i, String id) {
        // The id is appended after the path; an empty id leaves a link that ends with a slash.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/" + ENLACES[i][1] + id));
        // The table stores classes as Object, hence the unchecked cast.
        return Robolectric.buildActivity((Class<Activity>) ENLACES[i][0], intent).setup().get();
    }

    static String nombre(Activity a, int i) {
        return ((TextView) a.findViewById((Integer) ENLACES[i][2])).getText().toString();
    }

    static boolean cargando() {
        // getLatestDialog is null when no dialog has been shown in the test.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void enlaceDesconocidoLocalmenteSeTraeDelServidorYAtrasVaAlInicio() throws Exception {
        // A fresh test has nothing stored locally
        String[] nombres = {"Mercado medieval en el centro histórico", "Heladería Montgó", "Arroz a banda para dos",
                "Moros y Cristianos", "Museu Arqueològic i Etnogràfic"};
        // Each screen must fetch its item from the server. The name view becomes non-empty once
        // the answer arrives.
        for (int i = 0; i < ENLACES.length; i++) {
            Activity a = abrir(i, "2");
            int n = i;
            await(() -> nombre(a, n).length() > 0);
            assertEquals(nombres[i], nombre(a, i));
            // Back from a screen opened by link starts MainActivity and finishes the screen.
            a.onBackPressed();
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void enlaceSinNumeroAbreElInicio() throws Exception {
        for (int i = 0; i < ENLACES.length; i++) {
            // With no number in the link, the screen starts MainActivity at once and finishes.
            Activity a = abrir(i, "");
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void elElementoQueLlegaConLaPantallaYaDejadaNoFalla() throws Exception {
        for (int i = 0; i < ENLACES.length; i++) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/" + ENLACES[i][1] + "2"));
            // The answer arrives after the state was saved, and in the second build after the
            // screen was destroyed. The waits let each answer come in without an exception.
            Robolectric.buildActivity((Class<Activity>) ENLACES[i][0], intent).create().saveInstanceState(new Bundle());
            await(() -> !cargando());
            Robolectric.buildActivity((Class<Activity>) ENLACES[i][0], intent).create().destroy();
            await(() -> !cargando());
        }
    }

    @Test
    public void idDesconocidoParaElServidorDejaLaPantallaVacia() throws Exception {
        for (int i = 0; i < ENLACES.length; i++) {
            // The server does not know id 99: the name stays empty and no toast is shown.
            Activity a = abrir(i, "99");
            await(() -> !cargando());
            assertEquals("", nombre(a, i));
            assertNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void sinRespuestaDelServidorAvisaDelProblemaDeConexion() throws Exception {
        server.stop();
        for (int i = 0; i < ENLACES.length; i++) {
            // Resetting the toasts lets each screen's own connection toast be detected.
            ShadowToast.reset();
            Activity a = abrir(i, "2");
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Ha habido un problema de conexión", ShadowToast.getTextOfLatestToast());
            // The loading dialog is closed even after the failure.
            assertFalse(cargando());
            assertEquals("", nombre(a, i));
        }
    }
}
