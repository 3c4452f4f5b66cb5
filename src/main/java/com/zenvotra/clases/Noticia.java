/*
 * Holds one news item and builds it from a database Cursor row, a JSON object, or a Parcel
 * produced by writeToParcel. The Cursor and JSON constructors read the same column or key names
 * and parse both Calendar fields with the shared Comun full-date formatter. When a date fails to
 * parse, it falls back to a date in year 3000. Only the JSON constructor fills the photo and day
 * arrays. writeToParcel and the Parcel constructor keep one field order, so an instance can be
 * passed between Android components.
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
 * Clase de Noticia
 *
 */
@SuppressWarnings({ "MismatchedReadAndWriteOfArray", "UnusedDeclaration" })
public class Noticia implements Parcelable {
    int id, idUsuario;
    String titulo, encabezado, descripcion, fuente, estado;
    // Both Calendars start as the current moment moved to year 3000 and are replaced only when the
    // stored text parses, so a year of 3000 marks a date that could not be read.
    Calendar fotoPrincipal, fechaPublicacion;
    // Left null by the Cursor constructor, and by the JSON constructor when the key is absent. The
    // getters and setters hand over the array reference itself.
    FotoNoticia[] fotos;
    DiaNoticia[] dias;

    public static String EXTRA_ID = "NOTI_O";

    // Reads one row by column name, so the cursor must already be positioned on a row. The
    // defaults assigned first are overwritten by the column values that follow.
    public Noticia(Cursor c) {
        id = idUsuario = 0;
        titulo = encabezado = descripcion = fuente = "";
        estado = "PUBLICADA";
        id = c.getInt(c.getColumnIndex("id"));
        idUsuario = c.getInt(c.getColumnIndex("idUsuario"));
        titulo = c.getString(c.getColumnIndex("titulo"));
        encabezado = c.getString(c.getColumnIndex("encabezado"));
        descripcion = c.getString(c.getColumnIndex("descripcion"));
        fotoPrincipal = Calendar.getInstance();
        fotoPrincipal.set(Calendar.YEAR, 3000);
        try {
            // If the text does not parse, the exception is only printed and the year-3000 fallback
            // set just above stays in place.
            fotoPrincipal.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fotoPrincipal"))));
        }catch (ParseException e){
            e.printStackTrace();
        }
        fuente = c.getString(c.getColumnIndex("fuente"));
        estado = c.getString(c.getColumnIndex("estado"));
        fechaPublicacion = Calendar.getInstance();
        fechaPublicacion.set(Calendar.YEAR, 3000);
        try {
            fechaPublicacion.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fechaPublicacion"))));
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    // Reads fields in exactly the order writeToParcel writes them. A change to one side must be
    // mirrored on the other, or every later field is read from the wrong position.
    public Noticia(Parcel in) {

        id = in.readInt();
        idUsuario = in.readInt();
        titulo = in.readString();
        encabezado = in.readString();
        descripcion = in.readString();
        fuente = in.readString();
        estado = in.readString();
        fotoPrincipal = (Calendar) in.readSerializable();
        fechaPublicacion = (Calendar) in.readSerializable();

        // readParcelableArray returns a Parcelable[], which cannot be cast to FotoNoticia[], so
        // Arrays.copyOf with the target class builds a correctly typed array. A null array written
        // by writeToParcel comes back null, leaving fotos null.
        Parcelable[] listF = in.readParcelableArray(FotoNoticia.class.getClassLoader());

        if(listF != null){
            fotos = Arrays.copyOf(listF, listF.length,FotoNoticia[].class);
        }

        Parcelable[] listD = in.readParcelableArray(DiaNoticia.class.getClassLoader());

        if(listD != null){
            dias = Arrays.copyOf(listD, listD.length,DiaNoticia[].class);
        }
    }

    // Android looks up this static field by name to rebuild instances, and createFromParcel simply
    // delegates to the Parcel constructor.
    public static final Parcelable.Creator<Noticia> CREATOR = new Parcelable.Creator<Noticia>() {
        @Override
        public Noticia createFromParcel(Parcel in) {
            return new Noticia(in);
        }

        @Override
        public Noticia[] newArray(int size) {
            return new Noticia[size];
        }
    };

    // Every scalar key is required: getInt and getString throw JSONException when one is missing,
    // so no partial object is built. Only the photo and day lists are optional.
    public Noticia(JSONObject json) throws JSONException {
        id = idUsuario = 0;
        titulo = encabezado = descripcion = fuente = "";
        estado = "PUBLICADA";
        id = json.getInt("id");
        idUsuario = json.getInt("idUsuario");
        titulo = json.getString("titulo");
        encabezado = json.getString("encabezado");
        descripcion = json.getString("descripcion");
        fotoPrincipal = Calendar.getInstance();
        fotoPrincipal.set(Calendar.YEAR, 3000);
        try {
            fotoPrincipal.setTime(Comun.getFormatterFechaCompleta().parse(json.getString("fotoPrincipal")));
        }catch (ParseException e){
            e.printStackTrace();
        }
        fuente = json.getString("fuente");
        estado = json.getString("estado");
        fechaPublicacion = Calendar.getInstance();
        fechaPublicacion.set(Calendar.YEAR, 3000);
        try {
            fechaPublicacion.setTime(Comun.getFormatterFechaCompleta().parse(json.getString("fechaPublicacion")));
        }catch (ParseException e){
            e.printStackTrace();
        }

        JSONArray jsonArray;
        int i;

        // isNull is true both for an absent key and for an explicit JSON null, and either one
        // leaves fotos null. An empty array gives a zero-length array, and two photo objects give
        // two FotoNoticia at the same indexes.
        if(!json.isNull("fotos")) {
            jsonArray = json.getJSONArray("fotos");
            fotos = new FotoNoticia[jsonArray.length()];
            for (i = 0; i < jsonArray.length(); i++) {
                fotos[i] = new FotoNoticia(jsonArray.getJSONObject(i));
            }
        }

        if(!json.isNull("dias")) {
            jsonArray = json.getJSONArray("dias");
            dias = new DiaNoticia[jsonArray.length()];
            for (i = 0; i < jsonArray.length(); i++) {
                dias[i] = new DiaNoticia(jsonArray.getJSONObject(i));
            }
        }

    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getEncabezado() {
        return encabezado;
    }

    public void setEncabezado(String encabezado) {
        this.encabezado = encabezado;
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

    // Formats with the same formatter the constructors parse with, so the string can be read back
    // by them; a year-3000 fallback is formatted like any other date.
    public String getFotoPrincipalStringSQL(){
        return Comun.getFormatterFechaCompleta().format(fotoPrincipal.getTime());
    }

    public void setFotoPrincipal(Calendar fotoPrincipal) {
        this.fotoPrincipal = fotoPrincipal;
    }

    public String getFuente() {
        return fuente;
    }

    public void setFuente(String fuente) {
        this.fuente = fuente;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Calendar getFechaPublicacion() {
        return fechaPublicacion;
    }

    public void setFechaPublicacion(Calendar fechaPublicacion) {
        this.fechaPublicacion = fechaPublicacion;
    }

    public FotoNoticia[] getFotos() {
        return fotos;
    }

    public void setFotos(FotoNoticia[] fotos) {
        this.fotos = fotos;
    }

    public DiaNoticia[] getDias() {
        return dias;
    }

    public void setDias(DiaNoticia[] dias) {
        this.dias = dias;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes the Calendars through Java serialization and the arrays with flag 0, in the order the
    // Parcel constructor reads them.
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(idUsuario);
        dest.writeString(titulo);
        dest.writeString(encabezado);
        dest.writeString(descripcion);
        dest.writeString(fuente);
        dest.writeString(estado);
        dest.writeSerializable(fotoPrincipal);
        dest.writeSerializable(fechaPublicacion);
        dest.writeParcelableArray(fotos,0);
        dest.writeParcelableArray(dias,0);

    }
}
