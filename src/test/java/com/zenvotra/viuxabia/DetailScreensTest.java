/*
 * Checks the portal's list and detail screens against the seed data. portal starts MainActivity
 * and waits until the offers and both list fragments are loaded. tocarFila, tocar and llamar each
 * perform a tap and return the intent it started, which a test builds the next screen from. Each
 * detail screen is also rebuilt with recreate to check that its photos come back after a
 * configuration change.
 */
package com.zenvotra.viuxabia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.Oferta;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * Offers of today and an offer's screen; businesses and a business's screen; the agenda.
 */
public class DetailScreensTest extends AppTest {

    /** MainActivity with the portal loaded into the local store. */
    static MainActivity portal() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both list fragments need views, not just loaded data, before the tests read their lists.
        await(() -> main.ofertas != null && main.ofertas.length > 0 && main.fo.getView() != null && main.fng.getView() != null);
        // Clearing the intents MainActivity started leaves getNextStartedActivity with only the
        // test's own taps.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the row of the list whose item has that id, and answers the screen it started. */
    static Intent tocarFila(Activity a, ListView lista, long id) {
        // Rows are matched by adapter id, not by position, and each row view is built fresh with
        // getView. If no id matches, nothing is clicked and the returned intent is null.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItemId(i) == id)
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, id);
        }
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the call button and then the dialog's first (landline) or second (mobile) button. */
    static Intent llamar(AppCompatActivity a, int boton) {
        a.findViewById(R.id.imgTelefono).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone dialog is found by the empty tag it was shown with. Its root's children are
        // the buttons, indexed by boton.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
        ((ViewGroup) d.getView()).getChildAt(boton).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent tocar(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void ofertasDeHoyYPantallaDeOferta() throws Exception {
        MainActivity main = portal();
        ListView lista = (ListView) main.fo.getView().findViewById(R.id.lista);
        // Only offers 1, 3 and 4 have today among their days
        assertEquals(3, lista.getAdapter().getCount());
        // Row id 1 is offer 1.
        ActivityOferta a = Robolectric.buildActivity(ActivityOferta.class, tocarFila(main, lista, 1)).setup().get();
        assertEquals("Menú del día con vistas", texto(a, R.id.txtTitulo));
        assertEquals("Restaurante La Llotja", texto(a, R.id.txtNombre));
        // The phone label joins the landline and mobile numbers with " | ".
        assertEquals("Tlf. 965000101 | 600000101", texto(a, R.id.txtTelefono));
        assertEquals("03737 Xàbia - El Puerto", texto(a, R.id.txtCp));
        // Two photos, the main one shown first
        ImageView foto = (ImageView) a.findViewById(R.id.fragment_imgs).findViewById(R.id.img);
        // The test waits for two dot indicators, one per photo, and for the first photo to be
        // decoded into a bitmap.
        await(() -> a.lytBolitas.getChildCount() == 2 && foto.getDrawable() instanceof BitmapDrawable);
        // The share button starts a chooser; the real share intent is its EXTRA_INTENT, carrying
        // the title, the link and the main photo as a stream.
        Intent compartir = tocar(a, R.id.imgCompartir).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).endsWith("Menú del día con vistas\nhttps://portal.example/producto/1"));
        assertTrue(compartir.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/circulo_azul.png"));
        // Button 1 dials the mobile number.
        assertEquals("tel:600000101", llamar(a, 1).getDataString());
        assertEquals("google.navigation:q=38.7965,0.1858", tocar(a, R.id.imgLlegar).getDataString());
        Intent negocio = tocar(a, R.id.txtNombre);
        assertEquals(ActivityNegocio.class.getName(), negocio.getComponent().getClassName());
        assertTrue(negocio.getBooleanExtra(ActivityNegocio.EXTRA_FROM_DETAIL, false));
        // A swipe to the left brings the next photo in from the right
        long t = SystemClock.uptimeMillis();
        // A finger moving from x 300 to x 100 within 100 ms is a swipe to the left.
        foto.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        foto.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        a.getSupportFragmentManager().executePendingTransactions();
        View siguiente = a.getSupportFragmentManager().findFragmentById(R.id.fragment_imgs).getView();
        // The private mFromXValue field is read through reflection. A value of 1 means the
        // incoming photo starts one width to the right.
        assertEquals(1f, (float) getField(siguiente.getAnimation(), "mFromXValue"), 0f);
        // Turned, the offer comes back with its photos
        ActivityOferta girada = Robolectric.buildActivity(ActivityOferta.class, a.getIntent()).setup().recreate().get();
        await(() -> girada.lytBolitas.getChildCount() == 2);
    }

    @Test
    public void negociosYPantallaDeNegocio() throws Exception {
        MainActivity main = portal();
        ListView lista = (ListView) main.fng.getView().findViewById(R.id.lista);
        // All five seed businesses are listed.
        assertEquals(5, lista.getAdapter().getCount());
        ActivityNegocio a = Robolectric.buildActivity(ActivityNegocio.class, tocarFila(main, lista, 1)).setup().get();
        assertEquals("Restaurante La Llotja", texto(a, R.id.txtNombre));
        assertEquals("Restauración", texto(a, R.id.txtCategoria));
        // The tags are joined with ", ".
        assertEquals("Terraza, Vistas al mar, Pago con tarjeta", texto(a, R.id.txtTags));
        // Today's offer is 1, not 2
        assertEquals("Menú del día con vistas", texto(a, R.id.lblTitulo));
        ((View) a.findViewById(R.id.lblTitulo).getParent()).performClick();
        Intent oferta = shadowOf(a).getNextStartedActivity();
        // Tapping today's offer row opens offer 1.
        assertEquals(1, ((Oferta) oferta.getParcelableExtra(Oferta.EXTRA_OBJ)).getId());
        // Button 0 dials the landline.
        assertEquals("tel:965000101", llamar(a, 0).getDataString());
        assertEquals("google.navigation:q=38.7965,0.1858", tocar(a, R.id.imgLlegar).getDataString());
        ActivityNegocio girada = Robolectric.buildActivity(ActivityNegocio.class, a.getIntent()).setup().recreate().get();
        // The rebuilt screen must show as many dots as the original.
        await(() -> girada.lytBolitas.getChildCount() == a.lytBolitas.getChildCount());
        ActivityMapSTVNegocio stv = Robolectric.buildActivity(ActivityMapSTVNegocio.class, tocar(a, R.id.imgSTV)).setup().get();
        // The panorama is the last path segment of the business's Street View link
        TextView panorama = (TextView) ((ViewGroup) stv.findViewById(R.id.map)).getChildAt(0);
        // The map's first child is a TextView whose text starts with the panorama id.
        assertTrue(panorama.getText().toString().startsWith("Street View llotja_puerto\n"));
        // With no navigation app, a message
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tocar(stv, R.id.btnLlegar);
        assertEquals("Por favor instale la App de Google Maps", AccountTest.toast());
    }

    @Test
    public void agendaDeNoticiasPorDia() throws Exception {
        MainActivity main = portal();
        ActivityCalendarNoticias a = Robolectric.buildActivity(ActivityCalendarNoticias.class, tocar(main, R.id.btnCalendario)).setup().get();
        ListView lista = (ListView) a.findViewById(R.id.lista);
        // Today: news 1 and 3
        assertEquals(2, lista.getAdapter().getCount());
        // Position 1 is news 3.
        assertEquals("Corte de tráfico en la avenida del Puerto", texto(lista.getAdapter().getView(1, null, lista), R.id.lblTitulo));
        // Picking the day after tomorrow: news 2
        CalendarView calendario = (CalendarView) a.findViewById(R.id.calendar);
        Calendar dia = Calendar.getInstance();
        // The day chosen is two days after today.
        dia.add(Calendar.DAY_OF_YEAR, 2);
        // What the calendar calls when a day is tapped
        CalendarView.OnDateChangeListener elegir = getField(getField(calendario, "mDelegate"), "mOnDateChangeListener");
        elegir.onSelectedDayChange(calendario, dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, lista.getAdapter().getCount());
        // List id 2 is news 2.
        ActivityNoticia noticia = Robolectric.buildActivity(ActivityNoticia.class, tocarFila(a, lista, 2)).setup().get();
        assertEquals("Mercado medieval en el centro histórico", texto(noticia, R.id.txtTitulo));
        ActivityNoticia girada = Robolectric.buildActivity(ActivityNoticia.class, noticia.getIntent()).setup().recreate().get();
        await(() -> girada.lytBolitas.getChildCount() == noticia.lytBolitas.getChildCount());
    }
}
