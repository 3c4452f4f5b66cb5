/*
 * Checks the local database after it is filled from the test server's JSON state. cargar inserts
 * each list into its table and saves the tags to the preferences. json and unir turn the server's
 * children and the loaded children into the same "a|b|" text, so one assertEquals compares both
 * content and order. One test loads twice and checks counts and children; the other checks which
 * business each offer points to.
 */
package com.zenvotra.clases;

import com.zenvotra.viuxabia.AppTest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The local store loaded with the server's listing, as MainActivity loads it.
 */
public class StoreTest extends AppTest {
    AdaptadorBD bd;
    JSONObject s;

    @Before
    public void abrir() {
        bd = new AdaptadorBD(RuntimeEnvironment.getApplication());
        // s is read once per test, so the expected values and the inserted rows come from the same
        // state.
        s = server.getState();
    }

    void cargar() throws JSONException {
        bd.insertNoticias(s.getJSONArray("noticias"));
        bd.insertNegocios(s.getJSONArray("negocios"));
        bd.insertOfertas(s.getJSONArray("ofertas"));
        bd.insertLocalesOficiales(s.getJSONArray("locales_oficiales"));
        bd.insertPatrocinadores(s.getJSONArray("patrocinadores"));
        bd.insertFiestas(s.getJSONArray("fiestas"));
        Tag.saveArray(RuntimeEnvironment.getApplication(), s.getJSONArray("tags"));
    }

    /** The values of clave in the children (hijos) of the listed item with this id, joined. */
    String json(String lista, int id, String hijos, String clave) throws JSONException {
        JSONArray a = s.getJSONArray(lista);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getInt("id") == id) {
                StringBuilder sb = new StringBuilder();
                JSONArray h = a.getJSONObject(i).getJSONArray(hijos);
                // Each value gets a trailing bar, so children "a" and "b" give "a|b|" and no
                // children give "".
                for (int j = 0; j < h.length(); j++) sb.append(h.getJSONObject(j).getString(clave)).append('|');
                return sb.toString();
            }
        }
        // An id missing from the list gives null, which never equals a unir text.
        return null;
    }

    static <T> String unir(T[] xs, Function<T, String> f) {
        StringBuilder sb = new StringBuilder();
        // Same format as json: ["x", "y"] gives "x|y|".
        for (T x : xs) sb.append(f.apply(x)).append('|');
        return sb.toString();
    }

    static String dia(java.util.Calendar c) {
        // Dates become day texts so they can be compared with the server's fecha strings. Those
        // strings must use this same format for the test to pass.
        return Comun.getFormatterFecha().format(c.getTime());
    }

    @Test
    public void loadingTwiceReplacesRowsAndKeepsEachChildWithItsParent() throws Exception {
        cargar();
        // The second load must replace the rows, not add to them; the length checks fail on any
        // duplicates.
        cargar();
        Noticia[] noticias = bd.getNoticias();
        assertEquals(s.getJSONArray("noticias").length(), noticias.length);
        for (Noticia n : noticias) {
            assertEquals(json("noticias", n.getId(), "fotos", "url"), unir(n.getFotos(), FotoNoticia::getUrl));
            assertEquals(json("noticias", n.getId(), "dias", "fecha"), unir(n.getDias(), d -> dia(d.getFecha())));
        }
        Oferta[] ofertas = bd.getOfertas();
        assertEquals(s.getJSONArray("ofertas").length(), ofertas.length);
        for (Oferta o : ofertas) {
            assertEquals(json("ofertas", o.getId(), "fotos", "url"), unir(o.getFotos(), FotoOferta::getUrl));
            assertEquals(json("ofertas", o.getId(), "dias", "fecha"), unir(o.getDias(), d -> dia(d.getFecha())));
        }
        Fiesta[] fiestas = bd.getFiestas();
        assertEquals(s.getJSONArray("fiestas").length(), fiestas.length);
        for (Fiesta f : fiestas) {
            assertEquals(json("fiestas", f.getId(), "fotos", "url"), unir(f.getFotos(), FotoFiesta::getUrl));
            // Fiesta days are compared by name rather than by date.
            assertEquals(json("fiestas", f.getId(), "dias", "nombre"), unir(f.getDias(), FiestaDia::getNombre));
            assertEquals(json("fiestas", f.getId(), "eventos", "descripcion"), unir(f.getEventos(), FiestaEvento::getDescripcion));
        }
        for (Negocio n : bd.getNegocios()) {
            assertEquals(json("negocios", n.getId(), "fotos", "url"), unir(n.getFotos(), FotoNegocio::getUrl));
            assertEquals(json("negocios", n.getId(), "tags", "nombre"), unir(n.getTags(), Tag::getNombre));
        }
        // The negocios loop above checks only children, so the count is checked here.
        assertEquals(s.getJSONArray("negocios").length(), bd.getNegocios().length);
        assertEquals(s.getJSONArray("locales_oficiales").length(), bd.getLocalesOficiales().length);
        assertEquals(s.getJSONArray("patrocinadores").length(), bd.getPatrocinadores().length);
    }

    @Test
    public void offersAreLinkedToTheBusinessOfTheirId() throws Exception {
        cargar();
        Negocio[] negocios = bd.getNegocios();
        Oferta[] ofertas = bd.getOfertas(negocios);
        Function<Oferta, String> negocio = o -> o.getNegocio() == null ? "-" : String.valueOf(o.getNegocio().getId());
        // These are the business ids of the offers, in the order getOfertas returns them; "-"
        // would mark an offer with no business.
        assertEquals("1|1|2|3|5|4|", unir(ofertas, negocio));
        // assertSame shows the offer holds the very Negocio from the array passed in. Here
        // negocios[0] is business 1, so dropping it with copyOfRange(1, 5) turns the first two
        // offers into "-".
        assertSame(negocios[0], ofertas[1].getNegocio());
        // Without its business in the array, an offer keeps none
        assertEquals("-|-|2|3|5|4|", unir(bd.getOfertas(Arrays.copyOfRange(negocios, 1, 5)), negocio));
    }
}
