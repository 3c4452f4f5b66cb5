/*
 * Models a business listing with its tags, photos and offers, and converts it between JSON (the
 * JSON constructor and toJSON use the same keys), a database cursor row, and a Parcel used to pass
 * it in Intents under EXTRA_OBJ. The int constructor builds a blank listing owned by the given
 * user. fotoPrincipal is a full date-time in which year 3000 stands for an unset or unreadable
 * value, and getFotoPrincipalString formats it back with the same pattern. distance is read
 * neither from JSON nor from a cursor; it comes only from setDistance or from a parcel.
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
 * Clase de Negocio
 */
public class Negocio implements Parcelable {

    // tags, fotos y ofertas empiezan vacíos, nunca null. distance null: sin distancia.
    int id;
    int idUsuario;
    String nombre;
    String descripcion;
    String direccion;
    int idCP;
    String telefono;
    String movil;
    String web;
    String facebook;
    String email;
    String stv;
    String fichaGoogle;
    int idCategoria;
    /**
     * Boxed, but each constructor sets it; writeToParcel unboxes it through writeDouble, so it
     * must not be null when parceling.
     */
    Double latitud;
    Double longitud;
    Calendar fotoPrincipal;
    // "1" es premium
    String premium;
    Tag[] tags = new Tag[0];
    FotoNegocio[] fotos = new FotoNegocio[0];
    Oferta[] ofertas = new Oferta[0];
    /**
     * No constructor but the Parcel one assigns it; otherwise only setDistance does.
     */
    Float distance;

    // Intent
    public static final String EXTRA_OBJ = "NEGO";

    // Negocio nuevo del usuario: id 0, textos vacíos, posición 0. El año 3000 marca la foto
    // principal sin poner.
    public Negocio(int idUsuario) {
        id = 0;
        this.idUsuario = idUsuario;
        // The chained assignment gives all eleven text fields the same empty string, so none is
        // null for toJSON or writeToParcel.
        nombre = descripcion = direccion = telefono = movil = web = facebook = email = stv = fichaGoogle = premium = "";
        idCP = idCategoria = 0;
        latitud = longitud = 0.0;
        fotoPrincipal = Calendar.getInstance();
        fotoPrincipal.set(Calendar.YEAR, 3000);
    }

    // tags, fotos y ofertas pueden faltar: quedan vacíos.
    public Negocio(JSONObject json) throws JSONException {
        // Every scalar key is required, because getInt, getString and getDouble throw
        // JSONException when a key is missing. getString also accepts a number and returns its
        // text, so premium may arrive as 1 or "1".
        id = json.getInt("id");
        idUsuario = json.getInt("idUsuario");
        nombre = json.getString("nombre");
        descripcion = json.getString("descripcion");
        direccion = json.getString("direccion");
        idCP = json.getInt("idCP");
        telefono = json.getString("telefono");
        movil = json.getString("movil");
        web = json.getString("web");
        facebook = json.getString("facebook");
        email = json.getString("email");
        stv = json.getString("stv");
        fichaGoogle = json.getString("fichaGoogle");
        idCategoria = json.getInt("idCategoria");
        latitud = json.getDouble("latitud");
        longitud = json.getDouble("longitud");
        premium = json.getString("premium");
        fotoPrincipal = Calendar.getInstance();
        fotoPrincipal.set(Calendar.YEAR, 3000);
        try {
            // Parsed with the full yyyy-MM-dd HH:mm:ss pattern; on failure the year 3000 set above
            // stays, and getFotoPrincipalString writes it back out that way.
            fotoPrincipal.setTime(Comun.getFormatterFechaCompleta().parse(json.getString("fotoPrincipal")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray;
        int i;

        // isNull is true both for a missing key and for JSON null, so either case leaves the empty
        // array from the field initialiser; any other non-array value throws.
        if (!json.isNull("tags")) {
            jsonArray = json.getJSONArray("tags");
            tags = new Tag[jsonArray.length()];
            for (i = 0; i < jsonArray.length(); i++)
                tags[i] = new Tag(jsonArray.getJSONObject(i));
        }

        if (!json.isNull("fotos")) {
            jsonArray = json.getJSONArray("fotos");
            fotos = new FotoNegocio[jsonArray.length()];
            for (i = 0; i < jsonArray.length(); i++)
                fotos[i] = new FotoNegocio(jsonArray.getJSONObject(i));
        }

        if (!json.isNull("ofertas")) {
            jsonArray = json.getJSONArray("ofertas");
            ofertas = new Oferta[jsonArray.length()];
            for (i = 0; i < jsonArray.length(); i++)
                ofertas[i] = new Oferta(jsonArray.getJSONObject(i));
        }
    }

    // Fila actual del cursor. AdaptadorBD pone después tags y fotos.
    public Negocio(Cursor c) {
        // ofertas is not read from the row and stays the empty array from its initialiser unless
        // setOfertas is called.
        id = c.getInt(c.getColumnIndex("id"));
        idUsuario = c.getInt(c.getColumnIndex("idUsuario"));
        nombre = c.getString(c.getColumnIndex("nombre"));
        descripcion = c.getString(c.getColumnIndex("descripcion"));
        direccion = c.getString(c.getColumnIndex("direccion"));
        idCP = c.getInt(c.getColumnIndex("idCP"));
        telefono = c.getString(c.getColumnIndex("telefono"));
        movil = c.getString(c.getColumnIndex("movil"));
        web = c.getString(c.getColumnIndex("web"));
        facebook = c.getString(c.getColumnIndex("facebook"));
        email = c.getString(c.getColumnIndex("email"));
        stv = c.getString(c.getColumnIndex("stv"));
        fichaGoogle = c.getString(c.getColumnIndex("fichaGoogle"));
        idCategoria = c.getInt(c.getColumnIndex("idCategoria"));
        latitud = c.getDouble(c.getColumnIndex("latitud"));
        longitud = c.getDouble(c.getColumnIndex("longitud"));
        premium = c.getString(c.getColumnIndex("premium"));
        fotoPrincipal = Calendar.getInstance();
        fotoPrincipal.set(Calendar.YEAR, 3000);
        try {
            fotoPrincipal.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fotoPrincipal"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Las mismas claves que lee el constructor JSON. distance no va.
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("idUsuario", idUsuario);
        json.put("nombre", nombre);
        json.put("descripcion", descripcion);
        json.put("direccion", direccion);
        json.put("idCP", idCP);
        json.put("telefono", telefono);
        json.put("movil", movil);
        json.put("web", web);
        json.put("facebook", facebook);
        json.put("email", email);
        json.put("stv", stv);
        json.put("fichaGoogle", fichaGoogle);
        json.put("idCategoria", idCategoria);
        // latitud and longitud are put as Double objects, so a null value removes the key instead
        // of writing it.
        json.put("latitud", latitud);
        json.put("longitud", longitud);
        json.put("premium", premium);
        // Written with the same formatter the constructor parses with, so a round trip keeps the
        // value to the second.
        json.put("fotoPrincipal", getFotoPrincipalString());

        JSONArray jsonArray = new JSONArray();
        // tags and fotos are iterated directly, so they must not be null here; ofertas below is
        // checked because the Parcel constructor can set it to null.
        for (Tag tag : tags)
            jsonArray.put(tag.toJSON());
        json.put("tags", jsonArray);

        JSONArray jsonArrayF = new JSONArray();
        for (FotoNegocio foto : fotos)
            jsonArrayF.put(foto.toJSON());
        json.put("fotos", jsonArrayF);

        JSONArray jsonArrayO = new JSONArray();
        if (ofertas != null)
            for (Oferta oferta : ofertas)
                jsonArrayO.put(oferta.toJSON());
        json.put("ofertas", jsonArrayO);

        return json;
    }

    /**
     * Only the exact text "1" counts, while null, "" or "0" give false; calling equals on the
     * literal keeps a null premium from throwing.
     */
    public boolean isPremium() {
        return "1".equals(premium);
    }

    public String getFotoPrincipalString() {
        return Comun.getFormatterFechaCompleta().format(fotoPrincipal.getTime());
    }

    public int getId() {
        return id;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public int getIdCP() {
        return idCP;
    }

    public void setIdCP(int idCP) {
        this.idCP = idCP;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public String getWeb() {
        return web;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getEmail() {
        return email;
    }

    public String getStv() {
        return stv;
    }

    public void setStv(String stv) {
        this.stv = stv;
    }

    public String getFichaGoogle() {
        return fichaGoogle;
    }

    public void setFichaGoogle(String fichaGoogle) {
        this.fichaGoogle = fichaGoogle;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public Calendar getFotoPrincipal() {
        return fotoPrincipal;
    }

    /**
     * Stored by reference; getFotoPrincipalString formats whatever this Calendar holds when it is
     * called.
     */
    public void setFotoPrincipal(Calendar fotoPrincipal) {
        this.fotoPrincipal = fotoPrincipal;
    }

    public String getPremium() {
        return premium;
    }

    public Tag[] getTags() {
        return tags;
    }

    public void setTags(Tag[] tags) {
        this.tags = tags;
    }

    public FotoNegocio[] getFotos() {
        return fotos;
    }

    public void setFotos(FotoNegocio[] fotos) {
        this.fotos = fotos;
    }

    public Oferta[] getOfertas() {
        return ofertas;
    }

    /**
     * Accepts null: toJSON then writes an empty array, and writeToParcel passes the null through.
     */
    public void setOfertas(Oferta[] ofertas) {
        this.ofertas = ofertas;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(idUsuario);
        dest.writeString(nombre);
        dest.writeString(descripcion);
        dest.writeString(direccion);
        dest.writeInt(idCP);
        dest.writeString(telefono);
        dest.writeString(movil);
        dest.writeString(web);
        dest.writeString(facebook);
        dest.writeString(email);
        dest.writeString(stv);
        dest.writeString(fichaGoogle);
        dest.writeInt(idCategoria);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        dest.writeString(premium);
        dest.writeSerializable(fotoPrincipal);
        // The three arrays are written in the order tags, fotos, ofertas, and the Parcel
        // constructor reads them in that order; a null array is written as length -1.
        dest.writeParcelableArray(tags, 0);
        dest.writeParcelableArray(fotos, 0);
        // ofertas puede ser null: se lee null
        dest.writeParcelableArray(ofertas, 0);
        // -1 indica que no hay distancia
        dest.writeFloat(distance == null ? -1 : distance);
    }

    // Mismo orden que writeToParcel
    public Negocio(Parcel in) {
        id = in.readInt();
        idUsuario = in.readInt();
        nombre = in.readString();
        descripcion = in.readString();
        direccion = in.readString();
        idCP = in.readInt();
        telefono = in.readString();
        movil = in.readString();
        web = in.readString();
        facebook = in.readString();
        email = in.readString();
        stv = in.readString();
        fichaGoogle = in.readString();
        idCategoria = in.readInt();
        // Read back as primitives and boxed, so latitud and longitud are never null after
        // unparceling.
        latitud = in.readDouble();
        longitud = in.readDouble();
        premium = in.readString();
        fotoPrincipal = (Calendar) in.readSerializable();

        // readParcelableArray returns Parcelable[], so Arrays.copyOf builds a typed Tag[] from it,
        // because a direct cast would throw ClassCastException. The class loader lets the parcel
        // find the Tag class.
        Parcelable[] listT = in.readParcelableArray(Tag.class.getClassLoader());
        // A null array read back leaves tags as the initialiser's empty array, so tags and fotos
        // are never null after unparceling.
        if (listT != null)
            tags = Arrays.copyOf(listT, listT.length, Tag[].class);

        Parcelable[] listF = in.readParcelableArray(FotoNegocio.class.getClassLoader());
        if (listF != null)
            fotos = Arrays.copyOf(listF, listF.length, FotoNegocio[].class);

        Parcelable[] listO = in.readParcelableArray(Oferta.class.getClassLoader());
        // Unlike tags and fotos, a null ofertas is kept as null, and toJSON tolerates that.
        ofertas = listO == null ? null : Arrays.copyOf(listO, listO.length, Oferta[].class);

        float d = in.readFloat();
        // Reverses the -1 written for a null distance: -1 comes back as null and any other value
        // is boxed, so 250.5 stays 250.5.
        distance = d == -1 ? null : d;
    }

    /**
     * Android looks up this static field to rebuild a Negocio from a parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Negocio> CREATOR = new Parcelable.Creator<Negocio>() {
        public Negocio createFromParcel(Parcel in) {
            return new Negocio(in);
        }

        public Negocio[] newArray(int size) {
            return new Negocio[size];
        }
    };
}
