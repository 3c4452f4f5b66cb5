/*
 * Stores the postal code list as one JSON string in the XABIA_PREFS shared preferences and reads
 * it back. saveArray replaces the whole stored array, listar parses it into CP objects, and
 * listarString builds one label per entry in the same order, so a spinner index picks the CP at
 * that same index.
 */
package com.zenvotra.clases;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Código postal con su localidad. La lista de todos se guarda como texto JSON en XABIA_PREFS.
 */
public class CP {
    static final String PREFS_KEY = "CPS";
    int id;
    String cp;
    String localidad;

    /**
     * Each object needs id, cp and localidad; a missing key throws JSONException, which listar
     * passes on, so one bad entry fails the whole list.
     */
    public CP(JSONObject json) throws JSONException {
        id = json.getInt("id");
        cp = json.getString("cp");
        localidad = json.getString("localidad");
    }

    public static void saveArray(Context ctx, JSONArray array) {
        ctx.getSharedPreferences("XABIA_PREFS", Context.MODE_PRIVATE).edit().putString(PREFS_KEY, array.toString()).apply();
    }

    public static CP[] listar(Context ctx) throws JSONException {
        JSONArray array = new JSONArray(ctx.getSharedPreferences("XABIA_PREFS", Context.MODE_PRIVATE).getString(PREFS_KEY, "[]"));
        CP[] cps = new CP[array.length()];
        for (int i = 0; i < array.length(); i++)
            cps[i] = new CP(array.getJSONObject(i));
        return cps;
    }

    // Filas del spinner ("03730 Xàbia"), en el mismo orden que listar
    public static String[] listarString(Context ctx) throws JSONException {
        CP[] cps = listar(ctx);
        String[] res = new String[cps.length];
        for (int i = 0; i < cps.length; i++)
            res[i] = cps[i].getCp() + " " + cps[i].getLocalidad();
        return res;
    }

    public int getId() {
        return id;
    }

    public String getCp() {
        return cp;
    }

    public String getLocalidad() {
        return localidad;
    }
}
