/*
 * Models a festival with its days, photos and events. It is built either from a JSON object that
 * includes the three nested arrays or from a database cursor row that leaves them null until the
 * setters fill them. All four date fields go through parseFecha with the full date-time pattern.
 * isNow and getFechasEventosString read the start and end dates, and the Parcelable methods let
 * the whole object, nested arrays included, travel inside Intents.
 */
package com.zenvotra.clases;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvotra.viuxabia.R;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fiesta con sus días, fotos y eventos. Viaja en los Intent como "FIESTA".
 */
public class Fiesta implements Parcelable {
    // El constructor de Cursor deja dias, fotos y eventos en null: AdaptadorBD los pone después.
    int id, idPadre, idPortal;
    String nombre, descripcion, estado, cartel;
    Calendar fechaInicio, fechaFin, fotoPrincipal, fechaPublicacion;
    FiestaDia[] dias;
    FotoFiesta[] fotos;
    FiestaEvento[] eventos;

    // Las fechas que no se pueden leer quedan en el año 3000
    static Calendar parseFecha(String fecha) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 3000);
        try {
            c.setTime(Comun.getFormatterFechaCompleta().parse(fecha));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }

    public Fiesta(JSONObject json) throws JSONException {
        id = json.getInt("id");
        idPadre = json.getInt("idPadre");
        idPortal = json.getInt("idPortal");
        nombre = json.getString("nombre");
        descripcion = json.getString("descripcion");
        estado = json.getString("estado");
        cartel = json.getString("cartel");
        fechaInicio = parseFecha(json.getString("fechaInicio"));
        fechaFin = parseFecha(json.getString("fechaFin"));
        fotoPrincipal = parseFecha(json.getString("fotoPrincipal"));
        fechaPublicacion = parseFecha(json.getString("fechaPublicacion"));

        JSONArray jsonArray;
        int i;

        // getJSONArray throws JSONException if dias, fotos or eventos is missing or not an array,
        // so this constructor needs all three keys, even when they are empty.
        jsonArray = json.getJSONArray("dias");
        dias = new FiestaDia[jsonArray.length()];
        for (i = 0; i < jsonArray.length(); i++)
            dias[i] = new FiestaDia(jsonArray.getJSONObject(i));

        jsonArray = json.getJSONArray("fotos");
        fotos = new FotoFiesta[jsonArray.length()];
        for (i = 0; i < jsonArray.length(); i++)
            fotos[i] = new FotoFiesta(jsonArray.getJSONObject(i));

        jsonArray = json.getJSONArray("eventos");
        eventos = new FiestaEvento[jsonArray.length()];
        for (i = 0; i < jsonArray.length(); i++)
            eventos[i] = new FiestaEvento(jsonArray.getJSONObject(i));
    }

    /**
     * Each named column must be in the query, since getColumnIndex returns -1 for a name it does
     * not find; the date columns hold the same full date-time text as the JSON fields.
     */
    public Fiesta(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        idPadre = c.getInt(c.getColumnIndex("idPadre"));
        idPortal = c.getInt(c.getColumnIndex("idPortal"));
        nombre = c.getString(c.getColumnIndex("nombre"));
        descripcion = c.getString(c.getColumnIndex("descripcion"));
        estado = c.getString(c.getColumnIndex("estado"));
        cartel = c.getString(c.getColumnIndex("cartel"));
        fechaInicio = parseFecha(c.getString(c.getColumnIndex("fechaInicio")));
        fechaFin = parseFecha(c.getString(c.getColumnIndex("fechaFin")));
        fotoPrincipal = parseFecha(c.getString(c.getColumnIndex("fotoPrincipal")));
        fechaPublicacion = parseFecha(c.getString(c.getColumnIndex("fechaPublicacion")));
    }

    // Ahora está entre el inicio y el fin
    public boolean isNow() {
        // Both bounds are inclusive, so at exactly fechaInicio or fechaFin the result is true. A
        // fechaFin left in year 3000 by a failed parse makes every moment after the start count as
        // now.
        Calendar ahora = Calendar.getInstance();
        return !ahora.before(fechaInicio) && !ahora.after(fechaFin);
    }

    // "20 de julio", "Del 20 al 25 de julio" o "Del 30 de julio al 2 de agosto"
    public String getFechasEventosString(Context ctx) {
        String[] meses = ctx.getResources().getStringArray(R.array.meses);
        int d1 = fechaInicio.get(Calendar.DAY_OF_MONTH), m1 = fechaInicio.get(Calendar.MONTH);
        int d2 = fechaFin.get(Calendar.DAY_OF_MONTH), m2 = fechaFin.get(Calendar.MONTH);
        // Comparing the formatted days ignores hours, so a festival that starts at 10:00 and ends
        // at 23:00 on the same day gets the single-date form, d1 followed by the month name.
        if (Comun.getFormatterFecha().format(fechaInicio.getTime()).equals(Comun.getFormatterFecha().format(fechaFin.getTime())))
            return d1 + " de " + meses[m1];
        // The year check stops two dates in the same month of different years from collapsing into
        // "Del d1 al d2"; they fall through to the last form with both month names. Months index
        // meses from 0, as Calendar.MONTH does, so month 6 gives the seventh entry.
        if (m1 == m2 && fechaInicio.get(Calendar.YEAR) == fechaFin.get(Calendar.YEAR))
            return "Del " + d1 + " al " + d2 + " de " + meses[m1];
        return "Del " + d1 + " de " + meses[m1] + " al " + d2 + " de " + meses[m2];
    }

    public int getId() {
        return id;
    }

    public int getIdPadre() {
        return idPadre;
    }

    public int getIdPortal() {
        return idPortal;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getEstado() {
        return estado;
    }

    public String getCartel() {
        return cartel;
    }

    public Calendar getFechaInicio() {
        return fechaInicio;
    }

    public Calendar getFechaFin() {
        return fechaFin;
    }

    public Calendar getFotoPrincipal() {
        return fotoPrincipal;
    }

    public Calendar getFechaPublicacion() {
        return fechaPublicacion;
    }

    public FiestaDia[] getDias() {
        return dias;
    }

    public void setDias(FiestaDia[] dias) {
        this.dias = dias;
    }

    public FotoFiesta[] getFotos() {
        return fotos;
    }

    public void setFotos(FotoFiesta[] fotos) {
        this.fotos = fotos;
    }

    public FiestaEvento[] getEventos() {
        return eventos;
    }

    public void setEventos(FiestaEvento[] eventos) {
        this.eventos = eventos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(idPadre);
        dest.writeInt(idPortal);
        dest.writeString(nombre);
        dest.writeString(descripcion);
        dest.writeString(estado);
        dest.writeString(cartel);
        dest.writeSerializable(fechaInicio);
        dest.writeSerializable(fechaFin);
        dest.writeSerializable(fotoPrincipal);
        dest.writeSerializable(fechaPublicacion);
        // writeParcelableArray writes a null array as a length of -1, so an object built from a
        // cursor, with null arrays, can still be parceled.
        dest.writeParcelableArray(dias, 0);
        dest.writeParcelableArray(fotos, 0);
        dest.writeParcelableArray(eventos, 0);
    }

    // Mismo orden que writeToParcel
    public Fiesta(Parcel in) {
        id = in.readInt();
        idPadre = in.readInt();
        idPortal = in.readInt();
        nombre = in.readString();
        descripcion = in.readString();
        estado = in.readString();
        cartel = in.readString();
        fechaInicio = (Calendar) in.readSerializable();
        fechaFin = (Calendar) in.readSerializable();
        fotoPrincipal = (Calendar) in.readSerializable();
        fechaPublicacion = (Calendar) in.readSerializable();

        // The class loader lets the parcel find FiestaDia when rebuilding items.
        // readParcelableArray returns a Parcelable[] that cannot be cast to FiestaDia[], so the
        // items are copied into an array of the element type. A null array reads back as null, and
        // the field then keeps its default null.
        Parcelable[] list = in.readParcelableArray(FiestaDia.class.getClassLoader());
        if (list != null)
            dias = Arrays.copyOf(list, list.length, FiestaDia[].class);
        list = in.readParcelableArray(FotoFiesta.class.getClassLoader());
        if (list != null)
            fotos = Arrays.copyOf(list, list.length, FotoFiesta[].class);
        list = in.readParcelableArray(FiestaEvento.class.getClassLoader());
        if (list != null)
            eventos = Arrays.copyOf(list, list.length, FiestaEvento[].class);
    }

    public static final Parcelable.Creator<Fiesta> CREATOR = new Parcelable.Creator<Fiesta>() {
        public Fiesta createFromParcel(Parcel in) {
            return new Fiesta(in);
        }

        public Fiesta[] newArray(int size) {
            return new Fiesta[size];
        }
    };
}
