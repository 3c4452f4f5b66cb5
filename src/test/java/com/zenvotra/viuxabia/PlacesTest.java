/*
 * Checks the official places list, its search, its map and the detail screens against a simulated
 * position. A LocationService is started by hand with a Messenger on the main looper, and a
 * position at the port is simulated before the list opens, so distances are known from the start.
 * From the list a place screen opens by tapping a row; its buttons' intents are checked and
 * followed into the details. The map screen is checked both from the list and on its own with no
 * places, and the service field is kept so teardown can disconnect it.
 */
package com.zenvotra.viuxabia;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.LocalOficial;
import com.zenvotra.clases.LocationService;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.zenvotra.viuxabia.DetailScreensTest.texto;
import static com.zenvotra.viuxabia.DetailScreensTest.tocar;
import static com.zenvotra.viuxabia.DetailScreensTest.tocarFila;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Official places, sorted by distance and searchable, their map, Street View and details.
 */
public class PlacesTest extends AppTest {
    /**
     * Set only by the first test and null otherwise, so teardown skips it there.
     */
    ServiceController<LocationService> servicio;

    @After
    public void pararLocalizacion() {
        // Its client is static: disconnect it so no later test sees this location
        if (servicio != null) servicio.get().onUnbind(null);
    }

    @Test
    public void localesOficialesMapaStreetViewYDetalles() throws Exception {
        // The town hall's main photo is its newer one
        JSONObject ayuntamiento = server.getState().getJSONArray("locales_oficiales").getJSONObject(0);
        // The town hall's main photo is changed on the server before the listing is read, so the
        // list must put that photo first in its photos.
        ayuntamiento.put("fotoPrincipal", ayuntamiento.getJSONArray("fotos").getJSONObject(1).getString("fecha"));
        MainActivity main = DetailScreensTest.portal();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The service reports to a Messenger on the main looper; starting it after both
        // permissions are granted lets it register for updates, and idling runs that registration.
        Intent inicio = new Intent(main, LocationService.class).putExtra(LocationService.EXTRA_MESSENGER, new Messenger(new Handler(Looper.getMainLooper())));
        servicio = Robolectric.buildService(LocationService.class, inicio).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // At the port, beside the tourist office
        Location puerto = new Location(LocationManager.GPS_PROVIDER);
        puerto.setLatitude(38.7970);
        puerto.setLongitude(0.1845);
        puerto.setTime(System.currentTimeMillis());
        // The position is simulated before the list screen opens, so the list sorts by it at once.
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).simulateLocation(puerto);

        ActivityListadoSTV a = Robolectric.buildActivity(ActivityListadoSTV.class, tocar(main, R.id.btnOficiales)).setup().get();
        ListView lista = (ListView) a.findViewById(R.id.lista);
        assertEquals(ayuntamiento.getString("fotoPrincipal"), a.los[0].getFotos()[0].getFechaStringSQL());
        // Nearest first: the tourist office, the town hall, the museum
        String[] distancias = {"14m", "2.0Km", "2.1Km"};
        // Expected ids in list order, with their labels; places use bare "m" and "Km" labels, so
        // about 2000 m reads "2.0Km".
        long[] ids = {3, 1, 2};
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[i], lista.getAdapter().getItemId(i));
            assertEquals(distancias[i], texto(lista.getAdapter().getView(i, null, lista), R.id.lblLocation));
        }
        // The search finds the name with or without its accents
        EditText buscador = (EditText) a.findViewById(R.id.txtBuscador);
        for (String busqueda : new String[]{"xàbia", "xabia"}) {
            // Each query narrows the list to the town hall alone, id 1, which shows that the
            // search ignores accents.
            buscador.setText(busqueda);
            assertEquals(1, lista.getAdapter().getCount());
            assertEquals(1, lista.getAdapter().getItemId(0));
        }
        // Clearing the search brings all rows back before a row is tapped.
        buscador.setText("");

        ActivityMapSTV stv = Robolectric.buildActivity(ActivityMapSTV.class, tocarFila(a, lista, 3)).setup().get();
        TextView panorama = (TextView) ((ViewGroup) stv.findViewById(R.id.map)).getChildAt(0);
        // The panorama view shows the place's pano id followed by its coordinates.
        assertEquals("Street View pano_turismo_puerto\n38.7971, 0.1846", panorama.getText().toString());
        assertEquals("https://maps.example/stv/pano_turismo_puerto", tocar(stv, R.id.btnCompartir).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://maps.example/lugar/turismo", tocar(stv, R.id.btnFichaGoogle).getDataString());
        // Directions use a navigation URI of the form q=lat,lng with the place's coordinates.
        assertEquals("google.navigation:q=38.7971,0.1846", tocar(stv, R.id.btnLlegar).getDataString());
        ActivityLocalOficial detalles = Robolectric.buildActivity(ActivityLocalOficial.class, tocar(stv, R.id.btnMasInfo)).setup().get();
        assertEquals("Oficina de Turismo del Puerto", texto(detalles, R.id.txtNombre));
        // Details opened from the sorted list carry the 14 m distance along.
        assertEquals("14m", texto(detalles, R.id.txtLocation));
        assertEquals("Todos los días de 9:30 a 13:30", texto(detalles, R.id.txtHorario));
        assertEquals("tel:965000203", tocar(detalles, R.id.txtTelefono).getDataString());
        // Turned, the details come back with their photo
        ActivityLocalOficial girado = Robolectric.buildActivity(ActivityLocalOficial.class, detalles.getIntent()).setup().recreate().get();
        // The recreated details screen must load its one photo again, seen as one child of the
        // indicator layout.
        await(() -> girado.lytBolitas.getChildCount() == 1);

        // The map: one marker per place; its window opens that place's Street View
        ActivityListadoSTVMap mapa = Robolectric.buildActivity(ActivityListadoSTVMap.class, tocar(a, R.id.btnVerMapa)).setup().get();
        ViewGroup vista = (ViewGroup) ((ViewGroup) mapa.findViewById(R.id.map)).getChildAt(0);
        // The map view holds one base child plus one per place, so three places give 4, and with
        // none stored it holds only 1.
        assertEquals(4, vista.getChildCount());
        assertEquals("Museu Arqueològic i Etnogràfic", ((TextView) vista.getChildAt(2)).getText().toString());
        // Tapping the museum's entry opens the place screen with its LocalOficial parcel, id 2.
        vista.getChildAt(2).performClick();
        Intent museo = shadowOf(mapa).getNextStartedActivity();
        assertEquals(2, ((LocalOficial) museo.getParcelableExtra(LocalOficial.EXTRA_OBJ)).getId());
        // The map knows no distance, so its details show none
        stv = Robolectric.buildActivity(ActivityMapSTV.class, museo).setup().get();
        detalles = Robolectric.buildActivity(ActivityLocalOficial.class, tocar(stv, R.id.btnMasInfo)).setup().get();
        // Opened from the map, the screen has no known distance, so the distance label is empty.
        assertEquals("", texto(detalles, R.id.txtLocation));
    }

    @Test
    public void mapaSinLocalesNiPermiso() {
        // No place stored yet and no location permission: the map opens with no marker
        ActivityListadoSTVMap mapa = Robolectric.buildActivity(ActivityListadoSTVMap.class).setup().get();
        assertEquals(1, ((ViewGroup) ((ViewGroup) mapa.findViewById(R.id.map)).getChildAt(0)).getChildCount());
    }
}
