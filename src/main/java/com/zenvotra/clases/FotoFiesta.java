/*
 * Holds one festival photo: the festival id, the image URL and a timestamp. The JSON and cursor
 * constructors parse the timestamp with Comun's full date formatter, and toJSON and
 * getFechaStringSQL write it back in that same format. getUrlMini asks Comun for the thumbnail
 * address instead of storing one. The FOLDER constants name the full-size and thumbnail folders.
 */
package com.zenvotra.clases;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FotoFiesta implements Parcelable { 
	public static String FOLDER = "foto_fies";
	public static String FOLDER_MINI = "foto_fies_mini";
	/**
	 * EXTRA_OBJ receives FOLDER's value when the class initializes; reassigning FOLDER later does
	 * not change it.
	 */
	public static String EXTRA_OBJ = FOLDER;
	
	int idFiesta;
	Calendar fecha;
	String url;

	public FotoFiesta(JSONObject fd) throws JSONException {
		idFiesta = fd.getInt("idFiesta");
		url = fd.getString("url");
		fecha = Calendar.getInstance();
		// Year 3000 remains only if the stored timestamp fails to parse.
		fecha.set(Calendar.YEAR,3000);  
		try {
			fecha.setTime(Comun.getFormatterFechaCompleta().parse(fd.getString("fecha")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public FotoFiesta(Cursor c) {
		idFiesta = c.getInt(c.getColumnIndex("idFiesta"));
		url = c.getString(c.getColumnIndex("url"));
		fecha = Calendar.getInstance();
		fecha.set(Calendar.YEAR,3000);  
		try {
			fecha.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fecha"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public String getUrlMini(){
		// The thumbnail address is derived from url on each call; nothing extra is stored.
		return Comun.getUrlMini(url);
	}
	
	public JSONObject toJSON() throws JSONException{
		JSONObject o = new JSONObject();
		o.put("idFiesta", idFiesta);
		// Same formatter as the constructors, so toJSON output can be fed back into the JSON
		// constructor.
		o.put("fecha", Comun.getFormatterFechaCompleta().format(fecha.getTime()));
		o.put("url", url);
		return o;
	}
	

	public int getIdFiesta() {
		return idFiesta;
	}

	public void setIdFiesta(int idFiesta) {
		this.idFiesta = idFiesta;
	}

	public Calendar getFecha() {
		return fecha;
	}
	
	/**
	 * Returns the same string that toJSON writes under "fecha".
	 */
	public String getFechaStringSQL() {
		return Comun.getFormatterFechaCompleta().format(fecha.getTime());
	}

	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		// Order int, url, calendar must match the Parcel constructor below.
		pc.writeInt(idFiesta);
		pc.writeString(url);
		pc.writeSerializable(fecha);
	}
	public static final Parcelable.Creator<FotoFiesta> CREATOR = new Parcelable.Creator<FotoFiesta>() {
		public FotoFiesta createFromParcel(Parcel pc) {
			return new FotoFiesta(pc);
		}
		public FotoFiesta[] newArray(int size) {
			return new FotoFiesta[size];
		}
	};
	public FotoFiesta(Parcel pc) {
		idFiesta	=	pc.readInt();
		url	=	pc.readString();
		fecha	=	(Calendar) pc.readSerializable();
	}
}
