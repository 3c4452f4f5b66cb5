package com.zenvotra.clases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Datos del portal y funciones comunes
 */
public class Comun {
    // Portal que se pide al servidor (listarPrincipal, login)
    public static final int ID_PORTAL = 1;
    // Dirección web del portal, con la que se hacen los enlaces y los textos para compartir
    public static final String DOMINIO_PORTAL = "https://portal.example/";

    // Fechas del servidor y de la base de datos: se ordenan como texto
    public static SimpleDateFormat getFormatterFechaCompleta() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    // Días, comparados como texto
    public static SimpleDateFormat getFormatterFecha() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    // Hora en pantalla
    public static SimpleDateFormat getFormatterTimeAndroid() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    // Fecha en pantalla
    public static SimpleDateFormat getFormatterFechaAndroid() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    }

    // Miniatura de una imagen: ".../img/a.png" da ".../img/mini_a.png"
    public static String getUrlMini(String url) {
        int i = url.lastIndexOf("/") + 1;
        return url.substring(0, i) + "mini_" + url.substring(i);
    }

    public static int getpixels(int dp, Context ctx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    // Ancho de la pantalla en píxeles
    public static int getWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    // Dibuja el SVG de res/raw a w x h. Si no se puede leer, queda transparente.
    public static Drawable resizeSVG(int rawId, int w, int h, Context ctx) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {
            SVG svg = SVG.getFromResource(ctx.getResources(), rawId);
            if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0)
                svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            svg.renderToCanvas(new Canvas(bmp), new RectF(0, 0, w, h));
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(ctx.getResources(), bmp);
    }

    public static Bitmap drawableToBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null)
            return ((BitmapDrawable) d).getBitmap();
        Bitmap bmp = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bmp;
    }

    // JPEG en base64 (sin saltos de línea), el "data" de las fotos que se suben
    public static String bitmapToBase64(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void hideSoftKeyboard(Context ctx) {
        if (ctx instanceof Activity) {
            View v = ((Activity) ctx).getCurrentFocus();
            if (v != null)
                ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // Abre una dirección web; sin esquema (p. ej. "www.x.es") se le pone "http://"
    public static void openURL(Context ctx, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }
}
