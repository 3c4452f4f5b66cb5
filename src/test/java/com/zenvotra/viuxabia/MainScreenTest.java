/*
 * Drives the main screen under Robolectric against the test server's state and checks what it
 * shows: the tabs and the local store filled from the listing, the fiesta poster dialog, offers
 * and businesses sorted once a position arrives, the permission path, news rows and the news
 * screen, sponsor layouts and distance text. Helpers build the screen and wait for its first news
 * load, fetch a fragment's list, bind one row through its adapter, read a row's text and switch
 * tabs. Steps that change views usually idle the main looper afterwards, so posted work and
 * fragment transactions run before the next assertion.
 */
package com.zenvotra.viuxabia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.LocationService;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Noticia;
import com.zenvotra.clases.Oferta;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: start, fiesta poster, location, news, sponsors; and the rules of its tabs.
 */
public class MainScreenTest extends AppTest {

    /**
     * Builds, creates, starts and resumes the activity, then waits until both the activity and its
     * news fragment hold news and that fragment has a view, so callers can read lists without
     * racing the first load.
     */
    MainActivity start() throws InterruptedException {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> a.noticias.length > 0 && a.fn.getView() != null && a.fn.noticias.length > 0);
        return a;
    }

    static ListView lista(android.support.v4.app.Fragment f) {
        return (ListView) f.getView().findViewById(R.id.lista);
    }

    /**
     * Binds the row afresh with no recycled view, so its text reflects the item's current fields,
     * including distances changed after the list was drawn.
     */
    static View fila(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper lets the pager attach the page's fragment and create its view before
     * the caller looks it up.
     */
    static void tab(MainActivity a, int i) {
        a.viewPager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsListingAndShowsFourTabs() throws Exception {
        MainActivity a = start();
        String tabs = "";
        // Each title is followed by "|", so the expected string fixes both the names and the order
        // of the four pages.
        for (int i = 0; i < a.viewPager.getAdapter().getCount(); i++) tabs += a.viewPager.getAdapter().getPageTitle(i) + "|";
        assertEquals("Cerca de tí|Noticias|Negocios|Patrocinadores|", tabs);
        // Page 1, the news page, is the one shown first.
        assertEquals(1, a.viewPager.getCurrentItem());
        // Each table of the local store must hold as many rows as the matching array in the server
        // state, which shows the whole listing was stored.
        AdaptadorBD bd = new AdaptadorBD(a);
        JSONObject s = server.getState();
        assertEquals(s.getJSONArray("noticias").length(), bd.getNoticias().length);
        assertEquals(s.getJSONArray("negocios").length(), bd.getNegocios().length);
        assertEquals(s.getJSONArray("ofertas").length(), bd.getOfertas().length);
        assertEquals(s.getJSONArray("patrocinadores").length(), bd.getPatrocinadores().length);
        assertEquals(s.getJSONArray("fiestas").length(), bd.getFiestas().length);
        assertEquals(s.getJSONArray("locales_oficiales").length(), bd.getLocalesOficiales().length);
        bd.cerrar();
    }

    @Test
    public void fiestaWithinTenDaysOpensItsPoster() throws Exception {
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = pantalla.get();
        // The poster dialog is looked up by the tag the screen adds it under; the wait covers
        // reading the listing before the dialog appears.
        await(() -> a.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(d.getDialog().isShowing());
        assertNotNull(((ImageView) d.getView().findViewById(R.id.img)).getDrawable());
        assertEquals("Fiestas de Sant Joan", texto(d.getView(), R.id.lblNombreFiesta));
        // The date label is compared with the selected fiesta's own formatted dates, so the check
        // holds whatever days the seed data gives.
        assertEquals(a.selectedFiesta.getFechasEventosString(a), texto(d.getView(), R.id.lblFecha));
        // Turned, the screen comes back with its tabs and opens the poster once more
        MainActivity b = pantalla.recreate().get();
        // recreate() destroys and rebuilds the activity as a configuration change would; the wait
        // also needs the new instance's firstDialog flag cleared before the dialog is looked up
        // again.
        await(() -> !b.firstDialog && b.getSupportFragmentManager().findFragmentByTag("") != null);
        d = (DialogFragment) b.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(((ImageView) d.getView().findViewById(R.id.img)).getDrawable());
        // Closing through its button and idling removes the dialog fragment, so nothing is found
        // under its tag afterwards.
        d.getView().findViewById(R.id.btnCerrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(b.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void locationFixSortsOffersAndBusinessesByDistance() throws Exception {
        // Both location permissions are granted before the screen starts, so it starts
        // LocationService instead of asking.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = start();
        // Started services are taken from the queue until LocationService's intent comes up, since
        // other services may be queued ahead of it; that intent then builds a real service.
        Intent i = app.getNextStartedService();
        while (!i.getComponent().getClassName().equals(LocationService.class.getName())) i = app.getNextStartedService();
        // create followed by startCommand with flags 0 and start id 1 makes the service register
        // for updates; the idle that follows lets that registration run.
        ServiceController<LocationService> servicio = Robolectric.buildService(LocationService.class, i).create().startCommand(0, 1);
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // Beside the ice-cream shop (id 2), 96 m from the bookshop (id 3), 2 km from the port
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(38.7905);
            l.setLongitude(0.1635);
            l.setTime(System.currentTimeMillis());
            // The simulated position reaches the registered listener; idling afterwards lets the
            // screen re-sort and redraw its lists.
            shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
            shadowOf(Looper.getMainLooper()).idle();
            ListView ofertas = lista(a.fo);
            assertEquals(3, ofertas.getAdapter().getCount());
            assertEquals("2x1 en granizados", texto(fila(ofertas, 0), R.id.lblTitulo));
            assertEquals("A 62m", texto(fila(ofertas, 0), R.id.lblLocation));
            assertEquals("A 96m", texto(fila(ofertas, 1), R.id.lblLocation));
            // Offers come nearest first, shown as whole metres below a kilometre and as kilometres
            // with one decimal beyond it, so about 2000 m reads "A 2.0Km".
            assertEquals("A 2.0Km", texto(fila(ofertas, 2), R.id.lblLocation));
            ListView negocios = lista(a.fng);
            assertEquals("Heladería Montgó", texto(fila(negocios, 0), R.id.txtNombre));
            assertEquals(View.VISIBLE, fila(negocios, 0).findViewById(R.id.txtLocation).getVisibility());
            // The nearest business shows a visible distance, and each business's distance must be
            // no less than the one before it.
            for (int k = 1; k < negocios.getAdapter().getCount(); k++)
                assertTrue(a.fng.negocios[k - 1].getDistance() <= a.fng.negocios[k].getDistance());
            // A tab built again after the fix asks for it
            tab(a, 3);
            tab(a, 0);
            assertEquals("A 62m", texto(fila(lista(a.fo), 0), R.id.lblLocation));
            // Started again it listens once; stopped, not at all
            LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
            // A second start command with start id 2 must leave a single listener rather than add
            // one; destroying the service removes it.
            servicio.startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
            servicio.destroy();
            assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
        } finally {
            // Unbinding in finally releases the service even when an assertion fails.
            servicio.unbind();
        }
    }

    @Test
    public void locationAskedForAgainAfterADenialAndADenialStartsNothing() throws Exception {
        // With the rationale flag set, the screen opens by asking for fine location under
        // REQUEST_FINE_LOCATION.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_FINE_LOCATION, pedido.requestCode);
        // Both requested permissions come back denied; the loop then drains every started service
        // and fails if any of them is LocationService.
        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            assertNotEquals(LocationService.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void newsTabWithSponsorBannerOpensNewsScreen() throws Exception {
        MainActivity a = start();
        ListView l = lista(a.fn);
        // Five rows: the sponsor banner at position 0, then the news items.
        assertEquals(5, l.getAdapter().getCount());
        View banner = fila(l, 0);
        assertEquals("Caixa de la Marina", a.fn.bigPatro.getNombre());
        // Clicking the banner opens the sponsor's web address as the data of the started intent.
        l.performItemClick(banner, 0, 0);
        assertEquals("http://www.caixamarina.example", shadowOf(a).getNextStartedActivity().getDataString());
        View fila = fila(l, 1);
        assertEquals("Socorristas y bandera azul desde hoy en la playa del centro.", texto(fila, R.id.txtEncabezado));
        // The row's item id is passed as the click id; the screen opens ActivityNoticia with news
        // id 1 in Noticia.EXTRA_ID, which would read 0 if it were missing.
        l.performItemClick(fila, 1, l.getAdapter().getItemId(1));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityNoticia.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra(Noticia.EXTRA_ID, 0));
        // The news screen is built from that same intent, so it loads the item from the id alone;
        // its indicator layout must hold two children.
        ActivityNoticia n = Robolectric.buildActivity(ActivityNoticia.class, i).setup().get();
        View v = n.getWindow().getDecorView();
        assertEquals("Abre la temporada de baño en la Grava", texto(v, R.id.txtTitulo));
        assertEquals("www.xabia.example", texto(v, R.id.txtFuente));
        assertEquals(2, ((LinearLayout) v.findViewById(R.id.lytBolitas)).getChildCount());
    }

    @Test
    public void sponsorsTabShowsEachKind() throws Exception {
        MainActivity a = start();
        tab(a, 3);
        ViewGroup lyt = (ViewGroup) a.fnp.getView().findViewById(R.id.lyt);
        // BIG, the two MEDIUM in one row, two LITTLE by name
        assertEquals(4, lyt.getChildCount());
        assertEquals(2, ((ViewGroup) lyt.getChildAt(1)).getChildCount());
        // Little sponsors are plain text views, and clicking one opens its web address.
        assertEquals("Autoescuela Arenal", ((TextView) lyt.getChildAt(3)).getText().toString());
        lyt.getChildAt(3).performClick();
        assertEquals("http://www.autoescuelaarenal.example", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void distancesShowInMetresUpToOneKmThenInKm() throws Exception {
        MainActivity a = start();
        ListView negocios = lista(a.fng), ofertas = lista(a.fo);
        // The first business row and the first offer row get 850.5 m, set on the very objects
        // their adapters show.
        Negocio n = a.fng.negocios[0];
        Oferta o = (Oferta) ofertas.getAdapter().getItem(0);
        n.setDistance(850.5f);
        o.setDistance(850.5f);
        // No location: no distance shown
        a.fng.location = a.fo.location = null;
        assertEquals(View.INVISIBLE, fila(negocios, 0).findViewById(R.id.txtLocation).getVisibility());
        assertEquals(View.INVISIBLE, fila(ofertas, 0).findViewById(R.id.lblLocation).getVisibility());
        // Any non-null location turns the display back on; only the stored distance is formatted,
        // never the location itself.
        a.fng.location = a.fo.location = new Location(LocationManager.GPS_PROVIDER);
        String textos = "";
        for (float d : new float[]{850.5f, 1000f, 1250f, 23456f}) {
            n.setDistance(d);
            o.setDistance(d);
            textos += texto(fila(negocios, 0), R.id.txtLocation) + " " + texto(fila(ofertas, 0), R.id.lblLocation) + "|";
        }
        // Traced: 850.5 shows "850.5m" for businesses but rounds to "A 851m" for offers; 1000
        // stays in metres ("1000.0m", "A 1000m"); 1250 becomes "1.3Km" and 23456 becomes "23.5Km",
        // so kilometres start only above 1000 m.
        assertEquals("850.5m A 851m|1000.0m A 1000m|1.3Km A 1.3Km|23.5Km A 23.5Km|", textos);
    }

    /**
     * Returns the date n days from now (negative n for past days), formatted with the app's date
     * formatter, with the given time appended.
     */
    static String dia(int n, String hora) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, n);
        return Comun.getFormatterFecha().format(c.getTime()) + " " + hora;
    }

    /**
     * Copies base through its JSON text so the stored fiesta stays untouched, then renames the
     * copy, starts it at 18:00 on day inicio and ends it at 02:00 on day fin.
     */
    static JSONObject fiesta(JSONObject base, String nombre, int inicio, int fin) throws Exception {
        return new JSONObject(base.toString()).put("nombre", nombre)
                .put("fechaInicio", dia(inicio, "18:00:00")).put("fechaFin", dia(fin, "02:00:00"));
    }

    @Test
    public void posterOnlyForAFiestaFromTenDaysAheadUntilItsEnd() throws Exception {
        JSONObject base = server.getState().getJSONArray("fiestas").getJSONObject(0);
        // The seeded fiesta serves only as a template; the server's list is replaced by one fiesta
        // that ended yesterday and one that starts in 11 days.
        server.getState().put("fiestas", new JSONArray().put(fiesta(base, "Acabada ayer", -5, -1)).put(fiesta(base, "En 11 días", 11, 12)));
        // Neither qualifies, so no fiesta is selected: the window runs from ten days before the
        // start until the end.
        assertNull(start().selectedFiesta);
        // A fiesta starting in exactly 10 days is appended, which falls inside the window.
        server.getState().getJSONArray("fiestas").put(fiesta(base, "En 10 días", 10, 12));
        // The store already holds a listing, so the screen is waited for until the new one is read.
        final MainActivity a = start();
        await(() -> a.selectedFiesta != null);
        assertEquals("En 10 días", a.selectedFiesta.getNombre());
    }
}
