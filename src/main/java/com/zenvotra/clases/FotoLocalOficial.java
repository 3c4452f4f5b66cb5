/*
 * Holds one photo of an official venue, keyed by idLocalOficial, with its URL and timestamp.
 * Instances come from JSON or a database cursor, where the timestamp is parsed with Comun's full
 * date formatter. toJSON and getFechaStringSQL format it back the same way, so JSON written here
 * reads back unchanged. The thumbnail URL is computed by Comun.getUrlMini, and the object moves
 * between components as a Parcelable.
 */
package com.zenvotra.clases;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FotoLocalOficial implements Parcelable { 
	public static String FOLDER = "foto_lo";
	public static String FOLDER_MINI = "foto_lo_mini";
	/**
	 * Copies FOLDER's value at class initialization; the two fields are separate afterwards.
	 */
	public static String EXTRA_OBJ = FOLDER;
	
	int idLocalOficial;
	Calendar fecha;
	String url;

	public FotoLocalOficial(JSONObject fd) throws JSONException {
		idLocalOficial = fd.getInt("idLocalOficial");
		url = fd.getString("url");
		fecha = Calendar.getInstance();
		// If the "fecha" string does not parse, the exception is printed and the date keeps the
		// current instant with year 3000.
		fecha.set(Calendar.YEAR,3000);  
		try {
			fecha.setTime(Comun.getFormatterFechaCompleta().parse(fd.getString("fecha")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public FotoLocalOficial(Cursor c) {
		idLocalOficial = c.getInt(c.getColumnIndex("idLocalOficial"));
		url = c.getString(c.getColumnIndex("url"));
		fecha = Calendar.getInstance();
		// Same year 3000 fallback as the JSON constructor when the cursor's date column fails to
		// parse.
		fecha.set(Calendar.YEAR,3000);  
		try {
			fecha.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fecha"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public String getUrlMini(){
		// The thumbnail URL is derived from url each time instead of being kept as a field.
		return Comun.getUrlMini(url);
	}
	
	public JSONObject toJSON() throws JSONException{
		JSONObject o = new JSONObject();
		o.put("idLocalOficial", idLocalOficial);
		// Written with the parsing formatter so the JSON constructor accepts this object's own
		// output.
		o.put("fecha", Comun.getFormatterFechaCompleta().format(fecha.getTime()));
		o.put("url", url);
		return o;
	}
	

	public int getIdLocalOficial() {
		return idLocalOficial;
	}

	public void setIdLocalOficial(int idLocalOficial) {
		this.idLocalOficial = idLocalOficial;
	}

	public Calendar getFecha() {
		return fecha;
	}
	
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
		// Parcel layout is int, string, Calendar; the Parcel constructor reads in the same order.
		pc.writeInt(idLocalOficial);
		pc.writeString(url);
		pc.writeSerializable(fecha);
	}
	public static final Parcelable.Creator<FotoLocalOficial> CREATOR = new Parcelable.Creator<FotoLocalOficial>() {
		public FotoLocalOficial createFromParcel(Parcel pc) {
			return new FotoLocalOficial(pc);
		}
		public FotoLocalOficial[] newArray(int size) {
			return new FotoLocalOficial[size];
		}
	};
	public FotoLocalOficial(Parcel pc) {
		idLocalOficial	=	pc.readInt();
		url	=	pc.readString();
		fecha	=	(Calendar) pc.readSerializable();
	}
}
