/*
 * Holds a user with that user's businesses and each business's offers, and converts it to and from
 * JSON, database rows and Android parcels. getUsuario and save wrap AdaptadorBD calls in a
 * transaction. The lookup and edit helpers walk the negocios array and each business's offers,
 * matching by id. Helpers that change data build new arrays or write into existing ones, then
 * store the result with setNegocios.
 */
package com.zenvotra.clases;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Usuario implements Parcelable {
    public static String FOLDER = "profiles";
    public static final String EXTRA_OBJ = "USER";
    int id;
    int idPortal;
    String idGoogle;
    String email;
    String nombre;
    String image;
    /**
     * Filled from a cursor or a parcel; the JSON constructor and toJSON leave it out.
     */
    String imageGuardada;
    Negocio[] negocios;
    /**
     * Starts with empty strings, zero ids and no businesses; imageGuardada stays null.
     */
    public Usuario(){
        id=0;
        idPortal=0;
        idGoogle="";
        email="";
        nombre="";
        image="";
        negocios=new Negocio[0];
    }
    public Usuario(JSONObject obj) throws JSONException {
        id = obj.getInt("id");
        idPortal = obj.getInt("idPortal");
        idGoogle = obj.getString("idGoogle");
        email = obj.getString("email");
        nombre = obj.getString("nombre");
        image = obj.getString("image");
        JSONArray negociosJSON = obj.getJSONArray("negocios");
        ArrayList<Negocio> lista = new ArrayList<>();
        for(int i=0;i<negociosJSON.length();i++){
            try {
                lista.add(new Negocio(negociosJSON.getJSONObject(i)));
            } catch (JSONException e) {
                // A business that fails to parse is left out of negocios.
                e.printStackTrace();
            }
        }
        negocios = lista.toArray(new Negocio[0]);
    }
    /**
     * negocios is not set here, so the array helpers below need setNegocios first, as getUsuario
     * does.
     */
    public Usuario(Cursor c){
        id = c.getInt(c.getColumnIndex("id"));
        idPortal = c.getInt(c.getColumnIndex("idPortal"));
        idGoogle = c.getString(c.getColumnIndex("idGoogle"));
        email = c.getString(c.getColumnIndex("email"));
        nombre = c.getString(c.getColumnIndex("nombre"));
        image = c.getString(c.getColumnIndex("image"));
        imageGuardada = c.getString(c.getColumnIndex("imageGuardada"));
    }
    /**
     * Reads the user, businesses and offers in one transaction. Each business gets its own offers.
     * Returns null when no user is stored, and then no businesses are read.
     */
    public static Usuario getUsuario(Context ctx){
        AdaptadorBD ad = new AdaptadorBD(ctx,true);
        ad.abrir();
        ad.db.beginTransaction();
        Usuario user = ad.getUsuario();
        if(user!=null) {
            Negocio[] negs = ad.getNegocios();
            for(Negocio neg:negs) {
                neg.setOfertas(ad.getOfertas(neg.getId()));
            }
            user.setNegocios(negs);
        }
        // The transaction is marked successful whether or not a user was found.
        ad.db.setTransactionSuccessful();
        ad.db.endTransaction();
        ad.cerrar();
        return user;
    }
    public void save(Context ctx){
        AdaptadorBD ad = new AdaptadorBD(ctx,true);
        ad.abrir();
        ad.db.beginTransaction();
        ad.insertUsuario(this);
        ad.db.setTransactionSuccessful();
        ad.db.endTransaction();
        ad.cerrar();
    }
    /**
     * Writes the scalar fields plus a fixed tipo of "USUARIO". imageGuardada and negocios are not
     * included, while the JSON constructor reads a negocios array.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id",id);
        obj.put("idPortal",idPortal);
        obj.put("idGoogle",idGoogle);
        obj.put("email",email);
        obj.put("nombre",nombre);
        obj.put("image",image);
        obj.put("tipo","USUARIO");
        return obj;
    }
    public void addNegocio(Negocio neg){
        // Copies into an array one slot longer and puts neg last, with no id check. Example: with
        // two businesses, neg lands at index 2.
        Negocio[] negs = new Negocio[negocios.length+1];
        int i=0;
        for(Negocio negocio:negocios){
            negs[i]=negocio;
            i++;
        }
        negs[i]=neg;
        setNegocios(negs);
    }
    public void resetNegocio(Negocio neg){
        int i =0;
        // Every business with a matching id is replaced in place; if none matches, the array is
        // unchanged.
        for(Negocio negocio:negocios){
            if(negocio.getId()==neg.getId()){
                negocios[i]=neg;
            }
            i++;
        }
        setNegocios(negocios);
    }
    /**
     * Returns the first business with that id, or null.
     */
    public Negocio getNegocio(int idNegocio){
        for(Negocio negocio:negocios){
            if(negocio.getId()==idNegocio){
                return negocio;
            }
        }
        return null;
    }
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

    public String getIdGoogle() {
        return idGoogle;
    }

    public void setIdGoogle(String idGoogle) {
        this.idGoogle = idGoogle;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageGuardada() {
        return imageGuardada;
    }

    public void setImageGuardada(String imageGuardada) {
        this.imageGuardada = imageGuardada;
    }

    public Negocio[] getNegocios() {
        return negocios;
    }

    public void setNegocios(Negocio[] negocios) {
        this.negocios = negocios;
    }
    /**
     * Flattens offers in business order, then in each business's own offer order.
     */
    public Oferta[] getOfertas(){
        ArrayList<Oferta> ofertas = new ArrayList<>();
        for(Negocio negocio:negocios){
            for(Oferta ofer:negocio.getOfertas()){
                ofertas.add(ofer);
            }
        }
        Oferta[] res = new Oferta[ofertas.size()];
        ofertas.toArray(res);
        return res;
    }
    /**
     * The first match across businesses wins; returns null when no business holds that offer id.
     */
    public Oferta getOferta(int id){
        for(Negocio negocio:negocios){
            for(Oferta ofer:negocio.getOfertas()){
                if(ofer.getId()==id){
                    return ofer;
                }
            }
        }
        return null;
    }
    public void resetOferta(Oferta oferta){
        int j=0;
        for(Negocio negocio:negocios){
            int i=0;
            for(Oferta ofer:negocio.getOfertas()){
                if(ofer.getId()==oferta.getId()){
                    // Writes into the array returned by getOfertas at every matching position, in
                    // every business.
                    negocios[j].getOfertas()[i] = oferta;
                }
                i++;
            }
            j++;
        }
        setNegocios(negocios);
    }
    public void addOferta(Oferta oferta){
        int j=0;
        for(Negocio negocio:negocios){
            // The offer is appended to every business whose id equals its idNegocio; when none
            // matches, nothing is added.
            if(negocio.getId()==oferta.getIdNegocio()){
                Oferta[] ofertas = new Oferta[negocio.getOfertas().length+1];
                int i=0;
                for(Oferta ofer:negocio.getOfertas()){
                    ofertas[i] = ofer;
                    i++;
                }
                ofertas[i] = oferta;
                negocios[j].setOfertas(ofertas);
            }
            j++;
        }
        setNegocios(negocios);
    }
    public boolean anyNegocioPremiun(){
        boolean res = false;
        for(Negocio negocio:negocios){
            // Stops at the first premium business; an empty list gives false.
            if(negocio.isPremium()){
                res = true;
                break;
            }
        }
        return res;
    }
    /**
     * Collects the day entries of every offer of every business, in that nesting order.
     */
    public DiaOferta[] getDiasOfertas(){
        ArrayList<DiaOferta> dias = new ArrayList<>();
        for(Negocio negocio:negocios){
            for(Oferta oferta:negocio.getOfertas()){
                for(DiaOferta diaOferta:oferta.getDias()){
                    dias.add(diaOferta);
                }
            }
        }
        DiaOferta[] res = new DiaOferta[dias.size()];
        dias.toArray(res);
        return res;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the fields in exactly this write order.
        dest.writeInt(this.id);
        dest.writeInt(this.idPortal);
        dest.writeString(this.idGoogle);
        dest.writeString(this.email);
        dest.writeString(this.nombre);
        dest.writeString(this.image);
        dest.writeString(this.imageGuardada);
        // A null negocios array is written as length -1 and read back as null by createTypedArray.
        dest.writeTypedArray(this.negocios, 0);
    }
    public Usuario(Parcel in){
        this.id = in.readInt();
        this.idPortal = in.readInt();
        this.idGoogle = in.readString();
        this.email = in.readString();
        this.nombre = in.readString();
        this.image = in.readString();
        this.imageGuardada = in.readString();
        this.negocios = in.createTypedArray(Negocio.CREATOR);
    }
    public static final Parcelable.Creator<Usuario> CREATOR = new Parcelable.Creator<Usuario>() {
        public Usuario createFromParcel(Parcel in) {
            return new Usuario(in);
        }

        public Usuario[] newArray(int size) {
            return new Usuario[size];
        }
    };
}
