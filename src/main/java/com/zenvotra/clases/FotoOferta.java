/*
 * Holds one photo of an offer (its offer id, a timestamp and a URL) and moves it between a JSON
 * object, a database cursor row and an Android Parcel. The JSON and cursor constructors read the
 * same three keys and parse the timestamp with Comun's full-date formatter. toJSON and
 * getFechaStringSQL write the timestamp back with that same formatter, so either text form can be
 * read again. The Parcel form writes the id, the URL and the Calendar in that order, and the
 * Parcel constructor must read them in the same order.
 */
package com.zenvotra.clases;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FotoOferta implements Parcelable{
	public static String FOLDER="foto_ofer";
	public static String FOLDER_MINI="foto_ofer_mini";
	/**
	 * EXTRA_OBJ reuses the FOLDER text as its key.
	 */
	public static String EXTRA_OBJ=FOLDER;
	int idOferta;
	Calendar fecha;
	String url;
	
	
	public FotoOferta(JSONObject jo) throws JSONException {
		this.idOferta = jo.getInt("idOferta");		
		url = jo.getString("url");
		fecha = Calendar.getInstance();
		// If the stored date fails to parse, the exception is only printed. fecha then stays at
		// the current moment with its year set to 3000, which lies after any current date.
		fecha.set(Calendar.YEAR, 3000);
		try {
			fecha.setTime(Comun.getFormatterFechaCompleta().parse(jo.getString("fecha")));
		} catch (ParseException e) {
			e.printStackTrace();
		}		
	}

	public FotoOferta(Cursor c) {
		this.idOferta = c.getInt(c.getColumnIndex("idOferta"));
		url = c.getString(c.getColumnIndex("url"));
		
		fecha = Calendar.getInstance();
		fecha.set(Calendar.YEAR, 3000);
		try {
			fecha.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fecha"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject j = new JSONObject();
		j.put("idOferta", idOferta);
		j.put("fecha", Comun.getFormatterFechaCompleta().format(fecha.getTime()));
		j.put("url", url);
		
		return j;
	}

	public int getIdOferta() {
		return idOferta;
	}

	public void setIdOferta(int idOferta) {
		this.idOferta = idOferta;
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
	public String getUrlMini() {
		// The thumbnail address is derived from url by Comun.getUrlMini.
		return Comun.getUrlMini(url);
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
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.idOferta);
		dest.writeString(this.url);
		// Calendar is Serializable, so it travels through writeSerializable. The Parcel
		// constructor reads it back with readSerializable in this same position.
		dest.writeSerializable(this.fecha);		
	}
	public static final Parcelable.Creator<FotoOferta> CREATOR
	            = new Parcelable.Creator<FotoOferta>() {
	        public FotoOferta createFromParcel(Parcel in) {
	            return new FotoOferta(in);
	        }

	        public FotoOferta[] newArray(int size) {
	            return new FotoOferta[size];
	        }
	    };
	    /**
	     * Reads the fields in the order writeToParcel wrote them: int, string, then the serialized
	     * Calendar.
	     */
	    public FotoOferta(Parcel in) {
	    	this.idOferta = in.readInt();
	    	this.url = in.readString();
	    	this.fecha= (Calendar) in.readSerializable();
	      
	    }
	
}
