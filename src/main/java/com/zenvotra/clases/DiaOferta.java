/*
 * Holds one offer id with a day, built from JSON or from a cursor row and passed between
 * components as a Parcelable. toJSON writes the same idOferta and fecha keys the JSON constructor
 * reads, formatting with the same yyyy-MM-dd pattern it parses with, so an object survives a round
 * trip; only the day is kept and any time of day is dropped.
 */
package com.zenvotra.clases;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Día en que se muestra una oferta. La fecha es un día (Comun.getFormatterFecha).
 */
public class DiaOferta implements Parcelable {
    int idOferta;
    Calendar fecha;

    public DiaOferta(JSONObject json) throws JSONException {
        idOferta = json.getInt("idOferta");
        fecha = Calendar.getInstance();
        // Si la fecha no se puede leer queda en el año 3000
        fecha.set(Calendar.YEAR, 3000);
        try {
            // On success setTime overwrites the year 3000 set just above; on a ParseException the
            // value keeps today's month and day, but in year 3000.
            fecha.setTime(Comun.getFormatterFecha().parse(json.getString("fecha")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public DiaOferta(Cursor c) {
        idOferta = c.getInt(c.getColumnIndex("idOferta"));
        fecha = Calendar.getInstance();
        fecha.set(Calendar.YEAR, 3000);
        try {
            fecha.setTime(Comun.getFormatterFecha().parse(c.getString(c.getColumnIndex("fecha"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idOferta", idOferta);
        // A day left in year 3000 by a failed parse is written out as that day in year 3000, not
        // as the text that failed.
        json.put("fecha", Comun.getFormatterFecha().format(fecha.getTime()));
        return json;
    }

    public int getIdOferta() {
        return idOferta;
    }

    public Calendar getFecha() {
        return fecha;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idOferta);
        dest.writeSerializable(fecha);
    }

    public DiaOferta(Parcel in) {
        idOferta = in.readInt();
        fecha = (Calendar) in.readSerializable();
    }

    public static final Parcelable.Creator<DiaOferta> CREATOR = new Parcelable.Creator<DiaOferta>() {
        public DiaOferta createFromParcel(Parcel in) {
            return new DiaOferta(in);
        }

        public DiaOferta[] newArray(int size) {
            return new DiaOferta[size];
        }
    };
}
