/*
 * Holds one notice id with a day, built from a JSON object or from the current row of a database
 * cursor, and passed between components as a Parcelable. Both builders parse the day with the
 * yyyy-MM-dd formatter; writeToParcel writes the id and then the Calendar as a Serializable, and
 * the Parcel constructor reads them back in that order.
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
 * Día en que se muestra una noticia. La fecha es un día (Comun.getFormatterFecha).
 */
public class DiaNoticia implements Parcelable {
    int idNoticia;
    Calendar fecha;

    public DiaNoticia(JSONObject json) throws JSONException {
        idNoticia = json.getInt("idNoticia");
        fecha = Calendar.getInstance();
        // Si la fecha no se puede leer queda en el año 3000
        fecha.set(Calendar.YEAR, 3000);
        try {
            // On success setTime replaces the whole instant, so year 3000 survives only when
            // parsing fails; a parsed day starts at midnight in the default time zone.
            fecha.setTime(Comun.getFormatterFecha().parse(json.getString("fecha")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public DiaNoticia(Cursor c) {
        // getColumnIndex returns -1 when the query lacks a column, so both idNoticia and fecha
        // must be selected.
        idNoticia = c.getInt(c.getColumnIndex("idNoticia"));
        fecha = Calendar.getInstance();
        fecha.set(Calendar.YEAR, 3000);
        try {
            fecha.setTime(Comun.getFormatterFecha().parse(c.getString(c.getColumnIndex("fecha"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getIdNoticia() {
        return idNoticia;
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
        dest.writeInt(idNoticia);
        dest.writeSerializable(fecha);
    }

    public DiaNoticia(Parcel in) {
        idNoticia = in.readInt();
        fecha = (Calendar) in.readSerializable();
    }

    public static final Parcelable.Creator<DiaNoticia> CREATOR = new Parcelable.Creator<DiaNoticia>() {
        public DiaNoticia createFromParcel(Parcel in) {
            return new DiaNoticia(in);
        }

        public DiaNoticia[] newArray(int size) {
            return new DiaNoticia[size];
        }
    };
}
