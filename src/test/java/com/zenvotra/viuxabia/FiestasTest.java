/*
 * Covers fiestas. A UI test loads the portal first, then walks the fiesta list, a fiesta's screen,
 * its poster dialog, a recreate, and the event map screen, including an event with no position and
 * unreadable postal-code preferences. Two further tests build Fiesta, FiestaEvento and AdaptadorBD
 * directly from copies of the server's JSON. They check event times, date-range texts, and that
 * empty dates come back as year 3000. fechas writes start and end dates into the JSON it is given
 * and returns the fiesta's formatted range.
 */
package com.zenvotra.viuxabia;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.Fiesta;
import com.zenvotra.clases.FiestaDia;
import com.zenvotra.clases.FiestaEvento;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.zenvotra.viuxabia.DetailScreensTest.texto;
import static com.zenvotra.viuxabia.DetailScreensTest.tocar;
import static com.zenvotra.viuxabia.DetailScreensTest.tocarFila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fiestas list, a fiesta's screen and an event's map; the date texts they show.
 */
public class FiestasTest extends AppTest {

    @Test
    public void fiestasPantallaDeFiestaYMapaDeEvento() throws Exception {
        // The portal is loaded first so that the fiestas are available to the list screen.
        DetailScreensTest.portal();
        ActivityFiestas fiestas = Robolectric.buildActivity(ActivityFiestas.class).setup().get();
        ListView lista = (ListView) fiestas.findViewById(R.id.lista);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Fiestas de Sant Joan", texto(lista.getAdapter().getView(0, null, lista), R.id.lblNombre));
        // The controller is kept so that this same activity can be recreated with its dialog open.
        ActivityController<ActivityFiesta> pantalla = Robolectric.buildActivity(ActivityFiesta.class, tocarFila(fiestas, lista, 1)).setup();
        ActivityFiesta a = pantalla.get();
        assertEquals("Fiestas de Sant Joan", texto(a, R.id.lblNombre));
        ImageView foto = (ImageView) a.findViewById(R.id.fragment_imgs).findViewById(R.id.img);
        await(() -> a.lytBolitas.getChildCount() == 2 && foto.getDrawable() instanceof BitmapDrawable);
        // The poster opens in a dialog
        a.findViewById(R.id.imgCartel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The poster dialog is found by the empty tag it was shown with.
        ImageView cartel = (ImageView) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.img);
        await(() -> cartel.getDrawable() instanceof BitmapDrawable);
        // Turned with the poster open, the screen comes back with its photos and poster
        ActivityFiesta girada = pantalla.recreate().get();
        ImageView cartelGirado = (ImageView) ((DialogFragment) girada.getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.img);
        await(() -> girada.lytBolitas.getChildCount() == 2 && cartelGirado.getDrawable() instanceof BitmapDrawable);
        // Each day's name, then its events
        ListAdapter eventos = ((ListView) a.findViewById(R.id.lista)).getAdapter();
        JSONArray dias = server.getState().getJSONArray("fiestas").getJSONObject(0).getJSONArray("dias");
        // The eight rows alternate a day header and one event, so day i sits at position 2i and
        // its event at 2i+1.
        assertEquals(8, eventos.getCount());
        for (int i = 0; i < 4; i++)
            assertEquals(dias.getJSONObject(i).getString("nombre"), ((FiestaDia) eventos.getItem(2 * i)).getNombre());
        // Row 1 is the first day's event.
        View pregon = eventos.getView(1, null, null);
        assertEquals("Pregón de fiestas", texto(pregon, R.id.lblDescripcion));
        assertEquals("20:00 - 21:00", texto(pregon, R.id.lblTime));
        // An event without a position has no map
        assertEquals(View.INVISIBLE, eventos.getView(3, null, null).findViewById(R.id.btnLlegar).getVisibility());
        // The tap starts the map screen; its intent is read further down, once the permission is
        // granted.
        pregon.performClick();
        // Opened all the same, its town is looked up off the UI thread (the geocoder here fails after 15 s); no location permission
        Intent sinSitio = new Intent(a, ActivityMapEvento.class).putExtra("event", (FiestaEvento) eventos.getItem(3)).putExtra("FIESTA", a.fiesta);
        long inicio = System.currentTimeMillis();
        Robolectric.buildActivity(ActivityMapEvento.class, sinSitio).setup();
        assertTrue(System.currentTimeMillis() - inicio < 10000);
        // With no readable postal codes, on the default point
        a.getSharedPreferences("XABIA_PREFS", 0).edit().putString("CPS", "{").commit();
        ViewGroup porDefecto = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(ActivityMapEvento.class, sinSitio).setup().get().findViewById(R.id.map)).getChildAt(0);
        // The map text shows the default point and zoom 15.
        assertEquals("Mapa 39.8596584, -1.27036393 (zoom 15.0)", ((TextView) porDefecto.getChildAt(0)).getText());
        // With location permission granted, the map screen is opened for the tapped event.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityMapEvento mapa = Robolectric.buildActivity(ActivityMapEvento.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Pregón de fiestas", texto(mapa, R.id.lblDescripcion));
        // The date label shows the name of the event's day.
        assertEquals(dias.getJSONObject(0).getString("nombre"), texto(mapa, R.id.lblFecha));
        ViewGroup vistaMapa = (ViewGroup) ((ViewGroup) mapa.findViewById(R.id.map)).getChildAt(0);
        // The map's second child carries the marker's title.
        assertEquals("El evento es aquí", ((TextView) vistaMapa.getChildAt(1)).getText());
        assertEquals("google.navigation:q=38.7906,0.1632", tocar(mapa, R.id.btnLlegar).getDataString());
        // With no navigation app, a message
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tocar(mapa, R.id.btnLlegar);
        assertEquals("Por favor instale la App de Google Maps", AccountTest.toast());
    }

    static String fechas(JSONObject fiesta, String inicio, String fin) throws Exception {
        // put changes the JSONObject passed in, so each call overwrites the dates of the same
        // copy.
        return new Fiesta(fiesta.put("fechaInicio", inicio).put("fechaFin", fin)).getFechasEventosString(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eventoSinFinYFechasDeUnaFiesta() throws Exception {
        // The fiesta is copied from its string form, so later edits leave the server state
        // untouched.
        JSONObject fiesta = new JSONObject(server.getState().getJSONArray("fiestas").getJSONObject(0).toString());
        // An event with no end shows its start time alone, also once read back from the local store
        assertEquals("12:00", new FiestaEvento(fiesta.getJSONArray("eventos").getJSONObject(1)).getTimeString());
        // The event is written to the local store and read back as event 1 of fiesta 1, then the
        // store is closed.
        AdaptadorBD bd = new AdaptadorBD(RuntimeEnvironment.getApplication());
        bd.abrir();
        bd.insertFiestas(new JSONArray().put(fiesta));
        FiestaEvento guardado = bd.getFiesta(1).getEventos()[1];
        bd.cerrar();
        assertEquals("Pasacalles con la Unió Musical", guardado.getDescripcion());
        assertEquals("12:00", guardado.getTimeString());
        // One day; days of one month; days of two months
        assertEquals("20 de julio", fechas(fiesta, "2026-07-20 10:00:00", "2026-07-20 23:00:00"));
        assertEquals("Del 20 al 25 de julio", fechas(fiesta, "2026-07-20 10:00:00", "2026-07-25 23:00:00"));
        // When the months differ, each end of the range carries its own month.
        assertEquals("Del 30 de julio al 2 de agosto", fechas(fiesta, "2026-07-30 10:00:00", "2026-08-02 23:00:00"));
    }

    @Test
    public void fechasSinValorQuedanEnElAnyo3000() throws Exception {
        // The first news item's publication date is emptied on the server before its screen loads
        // it.
        server.getState().getJSONArray("noticias").getJSONObject(0).put("fechaPublicacion", "");
        ActivityNoticia noticia = (ActivityNoticia) LinksTest.abrir(0, "1");
        await(() -> noticia.noticia != null);
        // The date text is day/month/year, so from the sixth character on it reads "/3000".
        assertEquals("/3000", texto(noticia, R.id.txtFecha).substring(5));
        JSONObject oferta = new JSONObject(server.getState().getJSONArray("ofertas").getJSONObject(0).toString());
        AdaptadorBD bd = new AdaptadorBD(RuntimeEnvironment.getApplication());
        bd.abrir();
        // An empty fotoPrincipal is stored locally and read back as a date in year 3000.
        bd.insertOfertas(new JSONArray().put(oferta.put("fotoPrincipal", "")));
        assertEquals(3000, bd.getOferta(1).getFotoPrincipal().get(Calendar.YEAR));
        bd.cerrar();
    }
}
