/*
 * Drives the private area for two seeded users, one whose offers may take any day and one limited
 * to today, plus the premium request screens. Helpers move the pager to the calendar page, find
 * and click a day's grid cell (turning one month ahead if needed), and find the list in an open
 * popup by searching the window manager's views. Texts are gathered depth-first from shown
 * TextViews, each ended by "|", so a check for "name|" can't match a label that only starts with
 * that name. After clicks the main looper is idled, so posted UI work has run before the next
 * assertion.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Usuario;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private area, the offers calendar and the premium request, and the calendar's rules. */
@Config(qualifiers = "h1400dp")
public class PrivateAreaTest extends AppTest {

    @Test
    public void privateAreaShowsBusinessesOffersAndCalendar() throws Exception {
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1001"));
        // fragments[0] is the businesses page, and its shown texts must include the user's
        // businesses.
        FragmentMisNegocios mis = (FragmentMisNegocios) p.fragments[0];
        String negocios = texts(mis.getView());
        assertTrue(negocios, negocios.contains("Marta Ferrer|") && negocios.contains("Restaurante La Llotja|")
                && negocios.contains("Heladería Montgó|"));
        // Once without businesses, the button creates one
        Usuario sin = Usuario.getUsuario(p);
        // Once an empty business array goes through updateData, the page offers the new-business
        // button, whose intent carries a Negocio with id 0.
        sin.setNegocios(new Negocio[0]);
        mis.updateData(sin);
        mis.getView().findViewById(R.id.btnNuevoNegocio).performClick();
        assertEquals(0, ((Negocio) shadowOf(p).getNextStartedActivity().getParcelableExtra(Negocio.EXTRA_OBJ)).getId());
        mis.updateData(Usuario.getUsuario(p));
        String ofertas = texts(((FragmentMisProductos) p.fragments[1]).getView());
        assertTrue(ofertas, ofertas.contains("Menú del día con vistas|") && ofertas.contains("2x1 en granizados|"));
        String calendario = texts(calendar(p).getView());
        assertTrue(calendario, calendario.contains("Arroz a banda para dos|"));
        // From a 31st to a shorter month and back
        FragmentCalendarioOferta cal = calendar(p);
        // Moving forward from January 31 must land in February, and moving back from March 31 must
        // land there too, neither spilling into March nor skipping February.
        cal.month.set(2027, Calendar.JANUARY, 31);
        cal.getView().findViewById(R.id.next).performClick();
        assertEquals(Calendar.FEBRUARY, cal.month.get(Calendar.MONTH));
        cal.month.set(2027, Calendar.MARCH, 31);
        cal.getView().findViewById(R.id.previous).performClick();
        assertEquals(Calendar.FEBRUARY, cal.month.get(Calendar.MONTH));
    }

    @Test
    public void aDayGivenToAnOfferMovesFromTheOldOne() throws Exception {
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1001"));
        FragmentCalendarioOferta cal = calendar(p);
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DAY_OF_YEAR, 1);
        String fecha = Comun.getFormatterFecha().format(manana.getTime());
        // clickDay turns to the next month first when tomorrow falls there; the popup lists the
        // offers that can take the day.
        clickDay(cal, manana);
        clickPopupItem(p, "Arroz a banda para dos");
        // The success toast marks the server's answer; the day then leaves the offer at index 0,
        // joins the one at index 1, and its cell takes colors[1].
        await(() -> AccountTest.toast() != null && AccountTest.toast().equals(p.getString(R.string.oferta_editado_correctamente)));
        JSONArray ofertas = server.getState().getJSONArray("ofertas");
        assertFalse(ofertas.getJSONObject(0).getJSONArray("dias").toString().contains(fecha));
        assertTrue(ofertas.getJSONObject(1).getJSONArray("dias").toString().contains(fecha));
        assertEquals(Color.parseColor(FragmentCalendarioOferta.colors[1]), color(cell(cal, manana)));
        // Given back on the same screen, the day leaves the offer that now holds it
        clickDay(cal, manana);
        clickPopupItem(p, "Menú del día con vistas");
        // The second toast marks the second answer; the day is then back on index 0 and its cell
        // shows colors[0].
        await(() -> ShadowToast.shownToastCount() == 2);
        ofertas = server.getState().getJSONArray("ofertas");
        assertTrue(ofertas.getJSONObject(0).getJSONArray("dias").toString().contains(fecha));
        assertFalse(ofertas.getJSONObject(1).getJSONArray("dias").toString().contains(fecha));
        assertEquals(Color.parseColor(FragmentCalendarioOferta.colors[0]), color(cell(cal, manana)));
    }

    /** A day held by offer i shows colors[getColorPosition(i)], the last such offer winning; the palette wraps. */
    @Test
    public void calendarColours() throws Exception {
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1001"));
        FragmentCalendarioOferta cal = calendar(p);
        // Today is held by offers 1 and 3, the first and third of the user's offers
        assertEquals(Color.parseColor(FragmentCalendarioOferta.colors[2]), color(cell(cal, Calendar.getInstance())));
        assertEquals(3, FragmentCalendarioOferta.getColorPosition(FragmentCalendarioOferta.colors.length + 3));
    }

    /** Basic businesses only: today can be given, another day is refused with its message. */
    @Test
    public void basicBusinessesGiveTodayOnly() throws Exception {
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1002"));
        FragmentCalendarioOferta cal = calendar(p);
        Calendar otro = Calendar.getInstance();
        // Takes yesterday, or tomorrow when today is the 1st, so the other day always stays in the
        // shown month or a later one, since clickDay only turns forward.
        otro.add(Calendar.DAY_OF_YEAR, otro.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        clickDay(cal, otro);
        // A refused day shows the premium message and opens no popup, while today opens one
        // listing this user's offer.
        assertEquals(p.getString(R.string.para_crear_mas_dias_premium), AccountTest.toast());
        assertNull(popupList(p));
        clickDay(cal, Calendar.getInstance());
        assertTrue(texts(popupList(p)).contains("10% en novela negra|"));
    }

    @Test
    public void premiumRequestIsConfirmedAndMakesNothingPremium() throws Exception {
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1002"));
        ((View) p.findViewById(R.id.btnPremium)).performClick();
        ActivityPremium premium = Robolectric.buildActivity(ActivityPremium.class, shadowOf(p).getNextStartedActivity()).setup().get();
        ((View) premium.findViewById(R.id.btnGuardar)).performClick();
        // Saving without ticking the checkbox only shows a toast asking for it.
        assertEquals(premium.getString(R.string.p_debes_checkear), AccountTest.toast());
        ((CheckBox) premium.findViewById(R.id.cbPremium)).setChecked(true);
        ((View) premium.findViewById(R.id.btnGuardar)).performClick();
        // Once the box is ticked, saving waits for the server's answer, after which the success
        // screen starts.
        await(() -> shadowOf(premium).peekNextStartedActivity() != null);
        Intent exito = shadowOf(premium).getNextStartedActivity();
        assertEquals(ActivityPremiumExito.class.getName(), exito.getComponent().getClassName());
        // One request is stored, for user 2, while the businesses at indexes 2 and 4 keep premium
        // "0" on the server and the cached user has no premium business.
        JSONArray solicitudes = server.getState().getJSONArray("solicitudes_premium");
        assertEquals(1, solicitudes.length());
        assertEquals(2, solicitudes.getJSONObject(0).getInt("idUsuario"));
        for (int i : new int[]{2, 4}) {
            assertEquals("0", server.getState().getJSONArray("negocios").getJSONObject(i).getString("premium"));
        }
        assertFalse(Usuario.getUsuario(premium).anyNegocioPremiun());
        ActivityPremiumExito ok = Robolectric.buildActivity(ActivityPremiumExito.class, exito).setup().get();
        // Home on the success screen sets its result; fed back, that result makes the premium
        // screen finish with RESULT_PRIVADO as its own result.
        shadowOf(ok).clickMenuItem(android.R.id.home);
        shadowOf(premium).receiveResult(exito, shadowOf(ok).getResultCode(), null);
        assertTrue(premium.isFinishing());
        assertEquals(ActivityPremiumExito.RESULT_PRIVADO, shadowOf(premium).getResultCode());
    }

    /** With no answer from the server, a calendar day and the premium request say so and change nothing. */
    @Test
    public void withoutAnAnswerNothingChanges() throws Exception {
        ActivityPrivado p = AccountTest.openPrivate(AccountTest.signIn("google-1001"));
        FragmentCalendarioOferta cal = calendar(p);
        // With the server stopped, assigning the day ends in the connection-error toast, and the
        // offer with id 2 keeps its two days.
        server.stop();
        clickDay(cal, Calendar.getInstance());
        clickPopupItem(p, "Arroz a banda para dos");
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(p.getString(R.string.error_conexion), AccountTest.toast());
        assertEquals(2, Usuario.getUsuario(p).getOferta(2).getDias().length);
        // Built without an intent, the premium screen still sends; the same error toast follows
        // and no success screen starts.
        ActivityPremium premium = Robolectric.buildActivity(ActivityPremium.class).setup().get();
        ((CheckBox) premium.findViewById(R.id.cbPremium)).setChecked(true);
        ((View) premium.findViewById(R.id.btnGuardar)).performClick();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(p.getString(R.string.error_conexion), AccountTest.toast());
        assertNull(shadowOf(premium).getNextStartedActivity());
    }

    /**
     * Selecting page 2 and idling attaches the calendar fragment, which is then read from the
     * activity's fragments array.
     */
    static FragmentCalendarioOferta calendar(ActivityPrivado p) {
        ((ViewPager) p.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentCalendarioOferta) p.fragments[2];
    }

    /** The grid's cell of that day, or null when the month shown doesn't hold it. */
    static View cell(FragmentCalendarioOferta cal, Calendar day) {
        GridView grid = (GridView) cal.getView().findViewById(R.id.gridview);
        // Days are compared as formatted dates, so the time of day in either Calendar is ignored;
        // child i is the cell at position firstVisible + i.
        String fecha = Comun.getFormatterFecha().format(day.getTime());
        for (int i = 0; i < grid.getChildCount(); i++) {
            Calendar c = (Calendar) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (Comun.getFormatterFecha().format(c.getTime()).equals(fecha)) return grid.getChildAt(i);
        }
        return null;
    }

    /** Clicks the day's cell, going to the next month when this one doesn't show it. */
    static View clickDay(FragmentCalendarioOferta cal, Calendar day) {
        // Only one step forward is taken, so the day must lie in the shown month or the next;
        // otherwise cell stays null.
        if (cell(cal, day) == null) {
            ((View) cal.getView().findViewById(R.id.next)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        GridView grid = (GridView) cal.getView().findViewById(R.id.gridview);
        View cell = cell(cal, day);
        // The adapter position and id are passed so the grid's click listener gets the same
        // arguments a real tap would give.
        int pos = grid.getPositionForView(cell);
        grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
        return cell;
    }

    static ListView popupList(ActivityPrivado p) {
        // A popup is a separate window, so it is found among the window manager's views rather
        // than in the activity's hierarchy; null means no popup with a list is shown.
        ShadowWindowManagerImpl wm = Shadow.extract(p.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.getClass().getName().contains("PopupWindow") && list(v) != null) return list(v);
        }
        return null;
    }

    static void clickPopupItem(ActivityPrivado p, String titulo) {
        ListView list = popupList(p);
        // Only laid-out children are searched, and a missing title fails with an AssertionError
        // naming it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(titulo + "|")) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + titulo);
    }

    /**
     * Depth-first search, the view itself included, returning the first ListView found or null
     * when there is none.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    static int color(View v) {
        // Assumes the cell's background is a ColorDrawable; the int returned is compared against
        // Color.parseColor of the palette entries.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The texts a view shows, each followed by "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // isShown skips hidden text views and those under a hidden parent, and children are
        // visited in order, depth-first.
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
