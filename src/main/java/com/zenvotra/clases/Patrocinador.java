/*
 * Holds one sponsor record and builds it from a Cursor row, a JSON object, or a Parcel. The Cursor
 * and JSON constructors read the same six names plus modificado. modificado is parsed with the
 * shared Comun full-date formatter and is left at a year-3000 date if parsing fails. writeToParcel
 * and the Parcel constructor move the same seven fields in the same order, with the Calendar sent
 * through Java serialization.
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
 * Clase de Patrocinador
 */
@SuppressWarnings("UnusedDeclaration")
public class Patrocinador implements Parcelable {
    int id, idPortal;
    /**
     * The empty-string initializers run before each constructor body, which then assigns all four
     * fields again.
     */
    String nombre = "", fotoPrincipal = "", tipo = "", url = "";
    Calendar modificado;

    public static final String EXTRA_OBJ = "pat_o";
    public static final String FOLDER = "patro";

    // Tipos de patrocinador
    public static final String TIPO_BIG = "BIG";
    public static final String TIPO_MEDIUM = "MEDIUM";
    public static final String TIPO_LITTLE = "LITTLE";


    /**
     * Expects the cursor to be already positioned on a row and reads the columns by name.
     */
    public Patrocinador(Cursor c){
        id = c.getInt(c.getColumnIndex("id"));
        idPortal = c.getInt(c.getColumnIndex("idPortal"));
        nombre = c.getString(c.getColumnIndex("nombre"));
        fotoPrincipal = c.getString(c.getColumnIndex("fotoPrincipal"));
        tipo = c.getString(c.getColumnIndex("tipo"));
        url = c.getString(c.getColumnIndex("url"));
        modificado = Calendar.getInstance();
        modificado.set(Calendar.YEAR, 3000);
        try {
            // A failed parse is printed and ignored, leaving modificado at the current date moved
            // to year 3000.
            modificado.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("modificado"))));
        }catch (ParseException e){
            e.printStackTrace();
        }

    }
    /**
     * Reads fields in the exact order writeToParcel writes them. A change to either side must be
     * repeated on the other.
     */
    public Patrocinador(Parcel in){
        id = in.readInt();
        idPortal = in.readInt();
        nombre = in.readString();
        fotoPrincipal = in.readString();
        tipo = in.readString();
        url = in.readString();
        modificado = (Calendar) in.readSerializable();

    }
    /**
     * Every key is required: getInt and getString throw JSONException on a missing key, so no
     * partial sponsor is built. modificado tolerates only bad date text, not a missing key.
     */
    public Patrocinador(JSONObject json) throws JSONException {

        id = json.getInt("id");
        idPortal = json.getInt("idPortal");
        nombre = json.getString("nombre");
        fotoPrincipal = json.getString("fotoPrincipal");
        tipo = json.getString("tipo");
        url = json.getString("url");

        modificado = Calendar.getInstance();
        modificado.set(Calendar.YEAR, 3000);
        try {
            modificado.setTime(Comun.getFormatterFechaCompleta().parse(json.getString("modificado")));
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(idPortal);
        dest.writeString(nombre);
        dest.writeString(fotoPrincipal);
        dest.writeString(tipo);
        dest.writeString(url);
        // modificado goes last, matching the final readSerializable in the Parcel constructor.
        dest.writeSerializable(modificado);
    }

    public static final Creator<Patrocinador> CREATOR = new Creator<Patrocinador>() {
        @Override
        public Patrocinador createFromParcel(Parcel in) {
            return new Patrocinador(in);
        }

        @Override
        public Patrocinador[] newArray(int size) {
            return new Patrocinador[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdPortal() {
        return idPortal;
    }

    public void setIdPortal(int idPortal) {
        this.idPortal = idPortal;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFotoPrincipal() {
        return fotoPrincipal;
    }

    public void setFotoPrincipal(String fotoPrincipal) {
        this.fotoPrincipal = fotoPrincipal;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Calendar getModificado() {
        return modificado;
    }

    public void setModificado(Calendar modificado) {
        this.modificado = modificado;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
