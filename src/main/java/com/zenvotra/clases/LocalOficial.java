/*
 * Describes a place and moves it between JSON, a database cursor row and a Parcel. It holds an id,
 * a portal id, text fields, coordinates, a timestamp in fotoPrincipal, a photo list and an
 * optional distance. The JSON and cursor constructors share key names, but only the JSON one reads
 * the photo array, and neither sets distance, which stays null until setDistance. The Parcel form
 * carries every field, including the photos and the distance, so writeToParcel and the Parcel
 * constructor must keep the same field order.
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

public class LocalOficial implements Parcelable{
	public static String EXTRA_OBJ = "LO_O";
	int id=0;
	int idPortal = 0;
	String nombre="", link="", descripcion="", stv="", stvLink="", fichaGoogle="", telefono="", horario="";
	/**
	 * Start at 0.0, and each constructor sets them.
	 */
	Double latitud=0.0, longitud=0.0;
	Calendar fotoPrincipal;
	FotoLocalOficial[] fotos;
	/**
	 * Null means no distance is known. The Parcel form stores that as -1.
	 */
	Float distance;
	/**
	 * Reads no photo list, so fotos stays null for an object built from a cursor row.
	 */
	public LocalOficial(Cursor c) {
		this.id =  c.getInt(c.getColumnIndex("id"));
        this.idPortal = c.getInt(c.getColumnIndex("idPortal"));
        this.nombre = c.getString(c.getColumnIndex("nombre"));
        this.link = c.getString(c.getColumnIndex("link"));
        this.stv = c.getString(c.getColumnIndex("stv"));
        this.stvLink = c.getString(c.getColumnIndex("stvLink"));
        this.fichaGoogle = c.getString(c.getColumnIndex("fichaGoogle"));
        this.descripcion = c.getString(c.getColumnIndex("descripcion"));
        this.horario = c.getString(c.getColumnIndex("horario"));
        this.telefono = c.getString(c.getColumnIndex("telefono"));
        this.latitud = c.getDouble(c.getColumnIndex("latitud"));
        this.longitud = c.getDouble(c.getColumnIndex("longitud"));        
        // If the fotoPrincipal text fails to parse, the error is only printed. The value then
        // stays at the current moment with its year set to 3000.
        this.fotoPrincipal= Calendar.getInstance();
        this.fotoPrincipal.set(Calendar.YEAR, 3000);
        try {
			this.fotoPrincipal.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fotoPrincipal"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}        
	}

	/**
	 * Reads in writeToParcel's order, which differs from the key order of the other constructors:
	 * id, idPortal, nombre, stv, descripcion, link, telefono, horario, stvLink, fichaGoogle, the
	 * coordinates, the date, the distance and then the photos.
	 */
	public LocalOficial(Parcel in) {
		this.id = in.readInt();
		this.idPortal = in.readInt();
        this.nombre =  in.readString();
        this.stv =  in.readString();
        this.descripcion =  in.readString();        
        this.link = in.readString();
        this.telefono = in.readString();
        this.horario = in.readString();
        this.stvLink = in.readString();
        this.fichaGoogle = in.readString();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.fotoPrincipal= (Calendar) in.readSerializable();
        this.distance = in.readFloat();
        // -1 marks a missing distance
        if(distance==-1)distance = null;
        Parcelable[] arrayFotos = in.readParcelableArray(FotoLocalOficial.class.getClassLoader());
        // readParcelableArray yields a Parcelable[], so its elements are copied into a
        // FotoLocalOficial[]. A null array leaves fotos null.
        if(arrayFotos!=null)this.fotos =  Arrays.copyOf(arrayFotos, arrayFotos.length, FotoLocalOficial[].class);
	}

	public LocalOficial(JSONObject jo) throws JSONException {
		this.id =  jo.getInt("id");
		this.idPortal = jo.getInt("idPortal");
        this.nombre = jo.getString("nombre");
        this.link = jo.getString("link");
        this.stv = jo.getString("stv");
        this.stvLink = jo.getString("stvLink");
        this.fichaGoogle = jo.getString("fichaGoogle");
        this.descripcion = jo.getString("descripcion");
        this.horario = jo.getString("horario");
        this.telefono = jo.getString("telefono");
        this.latitud = jo.getDouble("latitud");
        this.longitud = jo.getDouble("longitud");        
        this.fotoPrincipal= Calendar.getInstance();
        this.fotoPrincipal.set(Calendar.YEAR, 3000);
        try {
			this.fotoPrincipal.setTime(Comun.getFormatterFechaCompleta().parse(jo.getString("fotoPrincipal")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // A missing or null fotos key leaves fotos null. An empty array gives a zero-length array.
        if(!jo.isNull("fotos")){
	        JSONArray arrayFotos = jo.getJSONArray("fotos");
	        fotos = new FotoLocalOficial[arrayFotos.length()];
	        for(int i=0; i<arrayFotos.length(); i++){
	        	fotos[i]=new FotoLocalOficial(arrayFotos.getJSONObject(i));
	        }
        }
	}

	public String getFotoPrincipalString() {		
		// Produces the same text as getFotoPrincipalStringSQL.
		return Comun.getFormatterFechaCompleta().format(fotoPrincipal.getTime());
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getFotoPrincipalStringSQL() {
		return Comun.getFormatterFechaCompleta().format(fotoPrincipal.getTime());
	}
	public void setFotoPrincipal(Calendar fotoPrincipal) {
		this.fotoPrincipal = fotoPrincipal;
	}
	public FotoLocalOficial[] getFotos() {
		return fotos;
	}
	public void setFotos(FotoLocalOficial[] fotos) {
		this.fotos = fotos;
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
		dest.writeString(stv);
		dest.writeString(descripcion);		
		dest.writeString(link);
		dest.writeString(telefono);
		dest.writeString(horario);
		dest.writeString(stvLink);
		dest.writeString(fichaGoogle);
		dest.writeDouble(latitud);
		dest.writeDouble(longitud);
		dest.writeSerializable(this.fotoPrincipal);
		// A null distance is written as -1 because writeFloat cannot carry null.
		dest.writeFloat(distance==null?-1:distance);
		// A null fotos array is written as a null array, and the Parcel constructor reads it back
		// as null.
		dest.writeParcelableArray(fotos, 0);
	}
	public static final Parcelable.Creator<LocalOficial> CREATOR
	            = new Parcelable.Creator<LocalOficial>() {
	        public LocalOficial createFromParcel(Parcel in) {
	            return new LocalOficial(in);
	        }

	        public LocalOficial[] newArray(int size) {
	            return new LocalOficial[size];
	        }
	    };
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
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getStv() {
		return stv;
	}
	public void setStv(String stv) {
		this.stv = stv;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getHorario() {
		return horario;
	}
	public void setHorario(String horario) {
		this.horario = horario;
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
	public Float getDistance() {
		return distance;
	}
	public void setDistance(Float distance) {
		this.distance = distance;
	}
	public String getStvLink() {
		return stvLink;
	}
	public String getStvLinkLink() {
		return stvLink.startsWith("https://") || stvLink.startsWith("http://")?stvLink:"https://"+stvLink;
	}
	public void setStvLink(String stvLink) {
		this.stvLink = stvLink;
	}
	public String getFichaGoogle() {
		return fichaGoogle;
	}
	/**
	 * Applies the same scheme rule as getStvLinkLink, to fichaGoogle.
	 */
	public String getFichaGoogleLink() {
		return fichaGoogle.startsWith("https://") || fichaGoogle.startsWith("http://")?fichaGoogle:"https://"+fichaGoogle;
	}
	public void setFichaGoogle(String fichaGoogle) {
		this.fichaGoogle = fichaGoogle;
	}
	
}
