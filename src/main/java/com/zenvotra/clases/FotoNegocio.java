/*
 * Holds one business photo: the business id, the image URL and a timestamp. The JSON and cursor
 * constructors read the timestamp through Comun's full date formatter, and toJSON and
 * getFechaStringSQL format it with that same formatter. getUrlMini derives the thumbnail address
 * from url via Comun. Parcels carry id, url and calendar in that order.
 */
package com.zenvotra.clases;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FotoNegocio implements Parcelable {
	public static String FOLDER = "foto_neg";
	public static String FOLDER_MINI = "foto_neg_mini";
	/**
	 * Set from FOLDER when the class loads, so it holds the same string unless either field is
	 * reassigned.
	 */
	public static String EXTRA_OBJ = FOLDER;
	
	int idNegocio;
	String url;
	Calendar fecha;

	public FotoNegocio(JSONObject fd) throws JSONException {
		idNegocio = fd.getInt("idNegocio");
		url = fd.getString("url");
		 fecha = Calendar.getInstance();
		 // Year 3000 is kept only when parsing throws, because a successful setTime overwrites the
		 // whole instant.
		 fecha.set(Calendar.YEAR,3000);  
		 try {
		 fecha.setTime(Comun.getFormatterFechaCompleta().parse(fd.getString("fecha")));
		 } catch (ParseException e) {
		 e.printStackTrace();
		 }
	}

	public FotoNegocio(Cursor c) {
		 idNegocio = c.getInt(c.getColumnIndex("idNegocio"));
		 url = c.getString(c.getColumnIndex("url"));
		 fecha = Calendar.getInstance();
		 // The cursor path uses the same fallback: an unparsable date column leaves the current
		 // instant with year 3000.
		 fecha.set(Calendar.YEAR,3000);  
		 try {
		 fecha.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fecha"))));
		 } catch (ParseException e) {
		 e.printStackTrace();
		 }
	}
	
	public JSONObject toJSON() throws JSONException{
		JSONObject o = new JSONObject();
		 o.put("idNegocio", idNegocio);
		 // Formatted like the input, so the JSON constructor can read this object back.
		 o.put("fecha", Comun.getFormatterFechaCompleta().format(fecha.getTime()));
		 o.put("url", url);
		 return o;
	}

	public int getIdNegocio() {
		return idNegocio;
	}

	public void setIdNegocio(int idNegocio) {
		this.idNegocio = idNegocio;
	}

	public Calendar getFecha() {
		return fecha;
	}

	public String getFechaStringSQL() {
		// Produces the same text as the "fecha" entry of toJSON.
		return Comun.getFormatterFechaCompleta().format(fecha.getTime());
	}

	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	public String getUrl() {
		return url;
	}
	
	public String getUrlMini(){
		return Comun.getUrlMini(url);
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
		// The Parcel constructor depends on this exact order of int, url and calendar.
		pc.writeInt(idNegocio);
		pc.writeString(url);
		pc.writeSerializable(fecha);
	}
	public static final Parcelable.Creator<FotoNegocio> CREATOR = new Parcelable.Creator<FotoNegocio>() {
		public FotoNegocio createFromParcel(Parcel pc) {
			return new FotoNegocio(pc);
		}
		public FotoNegocio[] newArray(int size) {
			return new FotoNegocio[size];
		}
	};
	public FotoNegocio(Parcel pc) {
		idNegocio	=	pc.readInt();
		url	=	pc.readString();
		fecha	=	(Calendar) pc.readSerializable();
	}
}
