/*
 * Turns business tags to and from JSON and parcels, and keeps the full tag list as one JSON text
 * under the TAGS key of XABIA_PREFS. saveArray stores the array it is given, and listar rebuilds
 * Tag objects from that text through the JSON constructor. The stored entries therefore need the
 * "id" and "nombre" keys that toJSON writes. Parcels carry id and then nombre, read back in the
 * same order by the Parcel constructor that CREATOR calls.
 */
package com.zenvotra.clases;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Etiqueta de un negocio. La lista de todas se guarda como texto JSON en XABIA_PREFS.
 */
public class Tag implements Parcelable {
    static final String PREFS_KEY = "TAGS";
    int id;
    String nombre;

    /**
     * Throws JSONException when a key is missing or id is not an int, so one bad stored entry
     * makes listar throw.
     */
    public Tag(JSONObject json) throws JSONException {
        id = json.getInt("id");
        nombre = json.getString("nombre");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("nombre", nombre);
        return json;
    }

    public static void saveArray(Context ctx, JSONArray array) {
        ctx.getSharedPreferences("XABIA_PREFS", Context.MODE_PRIVATE).edit().putString(PREFS_KEY, array.toString()).apply();
    }

    public static Tag[] listar(Context ctx) throws JSONException {
        // With nothing saved, the default "[]" parses to an empty array and listar returns a
        // zero-length array.
        JSONArray array = new JSONArray(ctx.getSharedPreferences("XABIA_PREFS", Context.MODE_PRIVATE).getString(PREFS_KEY, "[]"));
        Tag[] tags = new Tag[array.length()];
        for (int i = 0; i < array.length(); i++)
            tags[i] = new Tag(array.getJSONObject(i));
        return tags;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(nombre);
    }

    public Tag(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
