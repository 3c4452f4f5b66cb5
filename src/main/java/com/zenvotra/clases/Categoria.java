/*
 * Keeps the business categories as one JSON string in XABIA_PREFS: saveArray overwrites it, listar
 * parses it into Categoria objects, and listarString returns their names in that same order for a
 * spinner.
 */
package com.zenvotra.clases;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categoría de negocio. La lista de todas se guarda como texto JSON en XABIA_PREFS.
 */
public class Categoria {
    static final String PREFS_KEY = "CATEGORIAS";
    int id;
    String nombre;

    public Categoria(JSONObject json) throws JSONException {
        id = json.getInt("id");
        nombre = json.getString("nombre");
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * listar right after this sees the new array.
     */
    public static void saveArray(Context ctx, JSONArray array) {
        ctx.getSharedPreferences("XABIA_PREFS", Context.MODE_PRIVATE).edit().putString(PREFS_KEY, array.toString()).apply();
    }

    public static Categoria[] listar(Context ctx) throws JSONException {
        // With nothing saved yet the default "[]" gives an empty array rather than an error;
        // stored text that is not a JSON array throws JSONException.
        JSONArray array = new JSONArray(ctx.getSharedPreferences("XABIA_PREFS", Context.MODE_PRIVATE).getString(PREFS_KEY, "[]"));
        Categoria[] cats = new Categoria[array.length()];
        for (int i = 0; i < array.length(); i++)
            cats[i] = new Categoria(array.getJSONObject(i));
        return cats;
    }

    // Filas del spinner, en el mismo orden que listar
    public static String[] listarString(Context ctx) throws JSONException {
        Categoria[] cats = listar(ctx);
        String[] res = new String[cats.length];
        for (int i = 0; i < cats.length; i++)
            res[i] = cats[i].getNombre();
        return res;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
