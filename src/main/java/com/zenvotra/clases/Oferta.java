/*
 * Holds one offer together with an optional Negocio and distance, and converts it between a Cursor
 * row, JSON, and a Parcel. The JSON constructor and toJSON use the same keys and the shared Comun
 * full-date formatter, so toJSON output can be parsed back by the JSON constructor. Negocio and
 * distance are not part of the JSON or Cursor forms; they come from setters and travel only
 * through the Parcel. Dates that fail to parse keep a year-3000 fallback.
 */
package com.zenvotra.clases;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase de Oferta
 */
@SuppressWarnings({ "MismatchedReadAndWriteOfArray", "StringEquality", "UnusedDeclaration" })
public class Oferta implements Parcelable {

    int id;
    int idNegocio;
    // Set only through setNegocio or the Parcel constructor. It may be null, and writeParcelable
    // and readParcelable carry a null through unchanged.
    Negocio negocio;
    String titulo;
    String descripcion;
    Calendar fechaPublicacion;
    Calendar fotoPrincipal;
    DiaOferta dias[];
    FotoOferta fotos[];
    // Boxed so that null can mean no distance; writeToParcel encodes that null as the float -1.
    Float distance;

    // Intent
    public static final String EXTRA_OBJ = "OFER";
    public static final String EXTRA_ID = "OFERid";

    // Starts with empty arrays rather than null so toJSON can iterate them. negocio and distance
    // stay null.
    public Oferta(){
        id = 0;
        idNegocio = 0;
        titulo = "";
        descripcion = "";
        fechaPublicacion = Calendar.getInstance();
        fechaPublicacion.set(Calendar.YEAR, 3000);
        fotoPrincipal = Calendar.getInstance();
        fotoPrincipal.set(Calendar.YEAR, 3000);
        dias = new DiaOferta[0];
        fotos = new FotoOferta[0];
    }

    // Unlike the news item, fotos and dias are required here: getJSONArray throws JSONException if
    // either key is missing or not an array. Elements keep their order, so a dias array of three
    // objects gives three DiaOferta at indexes 0 to 2.
    public Oferta(JSONObject json) throws JSONException {
        id = json.getInt("id");
        idNegocio = json.getInt("idNegocio");

        fechaPublicacion = Calendar.getInstance();
        fechaPublicacion.set(Calendar.YEAR, 3000);
        try {
            fechaPublicacion.setTime(Comun.getFormatterFechaCompleta().parse(json.getString("fechaPublicacion")));
        }catch (ParseException e){
            e.printStackTrace();
        }

        titulo = json.getString("titulo");
        descripcion = json.getString("descripcion");
        fotoPrincipal = Calendar.getInstance();
        fotoPrincipal.set(Calendar.YEAR, 3000);
        try {
            fotoPrincipal.setTime(Comun.getFormatterFechaCompleta().parse(json.getString("fotoPrincipal")));
        }catch (ParseException e){
            e.printStackTrace();
        }

        JSONArray jsonArray;
        int i;

        // Para las fotos
        jsonArray = json.getJSONArray("fotos");
        fotos = new FotoOferta[jsonArray.length()];
        for(i=0;i<jsonArray.length();i++) {
            fotos[i] = new FotoOferta(jsonArray.getJSONObject(i));
        }

        // Para los días
        jsonArray = json.getJSONArray("dias");
        dias = new DiaOferta[jsonArray.length()];
        for(i=0;i<jsonArray.length();i++) {
            dias[i] = new DiaOferta(jsonArray.getJSONObject(i));
        }
    }

    // Reads only the scalar columns, so fotos, dias, negocio and distance stay null. Callers must
    // set both arrays before calling toJSON.
    public Oferta(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        idNegocio = c.getInt(c.getColumnIndex("idNegocio"));
        fechaPublicacion = Calendar.getInstance();
        fechaPublicacion.set(Calendar.YEAR, 3000);
        try {
            fechaPublicacion.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fechaPublicacion"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        titulo = c.getString(c.getColumnIndex("titulo"));
        descripcion = c.getString(c.getColumnIndex("descripcion"));
        fotoPrincipal = Calendar.getInstance();
        fotoPrincipal.set(Calendar.YEAR, 3000);
        try {
            fotoPrincipal.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fotoPrincipal"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Iterates dias and fotos directly, so both must be non-null. Dates use the formatter the
    // constructors parse with, which lets the result round-trip through the JSON constructor.
    // negocio and distance are not written.
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("idNegocio",idNegocio);
        json.put("fechaPublicacion", Comun.getFormatterFechaCompleta().format(fechaPublicacion.getTime()));
        json.put("titulo",titulo);
        json.put("descripcion",descripcion);
        json.put("fotoPrincipal",Comun.getFormatterFechaCompleta().format(fotoPrincipal.getTime()));

        JSONArray jsonArray = new JSONArray();
        for (DiaOferta dia : dias) {
            jsonArray.put(dia.toJSON());
        }
        json.put("dias", jsonArray);

        JSONArray jsonArrayF = new JSONArray();
        for (FotoOferta foto : fotos) {
            jsonArrayF.put(foto.toJSON());
        }
        json.put("fotos", jsonArrayF);

        return json;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdNegocio() {
        return idNegocio;
    }

    public void setIdNegocio(int idNegocio) {
        this.idNegocio = idNegocio;
    }

    public Calendar getFechaPublicacion() {
        return fechaPublicacion;
    }

    public void setFechaPublicacion(Calendar fechaPublicacion) {
        this.fechaPublicacion = fechaPublicacion;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Calendar getFotoPrincipal() {
        return fotoPrincipal;
    }

    public void setFotoPrincipal(Calendar fotoPrincipal) {
        this.fotoPrincipal = fotoPrincipal;
    }

    public DiaOferta[] getDias() {
        return dias;
    }

    public void setDias(DiaOferta[] dias) {
        this.dias = dias;
    }

    // Gives the same formatted text that toJSON stores under fotoPrincipal.
    public String getFotoPrincipalString() {
        return Comun.getFormatterFechaCompleta().format(fotoPrincipal.getTime());
    }

    public FotoOferta[] getFotos() {
        return fotos;
    }

    public void setFotos(FotoOferta[] fotos) {
        this.fotos = fotos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The field order here is the contract with the Parcel constructor: scalars, both Calendars,
    // fotos, dias, negocio, then the distance float.
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(idNegocio);
        dest.writeString(titulo);
        dest.writeString(descripcion);
        dest.writeSerializable(fotoPrincipal);
        dest.writeSerializable(fechaPublicacion);
        dest.writeParcelableArray(fotos,0);
        dest.writeParcelableArray(dias,0);
        // writeParcelable accepts a null negocio and writes a marker that readParcelable turns
        // back into null.
        dest.writeParcelable(negocio,0);

        // -1 indica que no hay distancia
        if(distance != null){
            dest.writeFloat(distance);
        }else{
            dest.writeFloat(-1);
        }
    }


    // Mirrors writeToParcel field by field. The arrays are retyped with Arrays.copyOf because
    // readParcelableArray returns a plain Parcelable[], and a null array stays null.
    public Oferta(Parcel in){
        id = in.readInt();
        idNegocio = in.readInt();
        titulo = in.readString();
        descripcion = in.readString();
        fotoPrincipal = (Calendar) in.readSerializable();
        fechaPublicacion = (Calendar) in.readSerializable();

        Parcelable[] listF = in.readParcelableArray(FotoOferta.class.getClassLoader());

        if(listF != null){
            fotos = Arrays.copyOf(listF, listF.length,FotoOferta[].class);
        }

        Parcelable[] listD = in.readParcelableArray(DiaOferta.class.getClassLoader());

        if(listD != null){
            dias = Arrays.copyOf(listD, listD.length,DiaOferta[].class);
        }

        // Uses Negocio's class loader so its Creator can be found. This read must stay after dias
        // and before the distance float.
        negocio = in.readParcelable(Negocio.class.getClassLoader());

        // Example: a distance of 2.5 is written as 2.5 and read back as 2.5. A null is written as
        // -1 and read back as null, and a stored distance of exactly -1 also comes back as null.
        float d = in.readFloat();
        if(d == -1){
            distance = null;
        }else{
            distance = d;
        }

    }

    // Android finds this field by name when unparceling; createFromParcel delegates to the Parcel
    // constructor.
    public static final Creator<Oferta> CREATOR = new Creator<Oferta>() {
        @Override
        public Oferta createFromParcel(Parcel in) {
            return new Oferta(in);
        }

        @Override
        public Oferta[] newArray(int size) {
            return new Oferta[size];
        }
    };

    public Negocio getNegocio() {
        return negocio;
    }

    public void setNegocio(Negocio negocio) {
        this.negocio = negocio;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }
}
