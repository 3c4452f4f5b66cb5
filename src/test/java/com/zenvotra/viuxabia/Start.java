/*
 * Runs the app end to end under Robolectric against the local SOAP server: it prepares the host,
 * starts the server, builds MainActivity and then polls until the activity's noticias array is
 * non-empty and the open tab's view holds some text. It then prints every tab title, marking the
 * current tab with "* ", lays the window out at 480×800, prints the open tab's visible text and
 * saves the drawn screen as a PNG before stopping the server.
 */
package com.zenvotra.viuxabia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import host.Host;
import server.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the replacement SOAP server and MainActivity in Robolectric (the app's host)
 * pointed at it, prints the tabs and the open tab's rows, and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Host.prepare runs before the activity is built, so its image content handler and
        // preloaded ProgressBar are in place by the time the screen first loads.
        Host.prepare();
        PortalServer server = PortalServer.start();
        System.out.println("Servidor SOAP: " + server.getUrl());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits at most 300 rounds of 50 ms (about 15 s), draining the main looper each round so
        // posted work runs. It stops early once both conditions hold; on timeout it still goes on
        // and prints whatever is there.
        for (int i = 0; i < 300 && (a.noticias.length == 0 || rows(a.fn.getView()) == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int i = 0; i < a.viewPager.getAdapter().getCount(); i++) {
            System.out.println((i == a.viewPager.getCurrentItem() ? "* " : "  ") + a.viewPager.getAdapter().getPageTitle(i));
        }
        View screen = a.getWindow().getDecorView();
        // The decor view gets an exact 480×800 size and layout so that the drawing fills the
        // 480×800 bitmap created below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        print(a.fn.getView(), "    ");
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla: target/main-screen.png");
        server.stop();
    }

    /**
     * Counts the TextViews with non-empty text anywhere under v, shown or not. A null view, as
     * when the fragment has no view yet, counts 0.
     */
    static int rows(View v) {
        if (v == null) return 0;
        int n = v instanceof TextView && ((TextView) v).getText().length() > 0 ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += rows(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    static void print(View v, String indent) {
        // Unlike rows, this prints only views that are shown, so text in hidden views is left out.
        // Every line gets the same indent, whatever the nesting.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
