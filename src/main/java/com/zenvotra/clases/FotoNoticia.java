/*
 * Holds one news photo: the news item id, the image URL and a timestamp. It is built from JSON or
 * a database cursor, with the timestamp parsed by Comun's full date formatter. It offers only
 * getters, setters and a thumbnail URL from Comun.getUrlMini, with no JSON writer.
 * getFechaStringSQL formats the timestamp with that same formatter, and the object is passed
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

public class FotoNoticia implements Parcelable { 
	public static String FOLDER = "noticia";
	public static String FOLDER_MINI = "noticia_mini";
	
	int idNoticia;
	Calendar fecha;
	String url;

	public FotoNoticia(JSONObject fd) throws JSONException {
		idNoticia = fd.getInt("idNoticia");
		url = fd.getString("url");
		fecha = Calendar.getInstance();
		// When "fecha" fails to parse, the date keeps the current instant with year 3000 and the
		// exception is only printed.
		fecha.set(Calendar.YEAR,3000);  
		try {
			fecha.setTime(Comun.getFormatterFechaCompleta().parse(fd.getString("fecha")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public FotoNoticia(Cursor c) {
		idNoticia = c.getInt(c.getColumnIndex("idNoticia"));
		url = c.getString(c.getColumnIndex("url"));
		fecha = Calendar.getInstance();
		// The same fallback applies when the cursor's date column cannot be parsed.
		fecha.set(Calendar.YEAR,3000);  
		try {
			fecha.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fecha"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public String getUrlMini(){
		// The thumbnail address is computed from url on each call.
		return Comun.getUrlMini(url);
	}
	

	public int getIdNoticia() {
		return idNoticia;
	}

	public void setIdNoticia(int idNoticia) {
		this.idNoticia = idNoticia;
	}

	public Calendar getFecha() {
		return fecha;
	}
	
	public String getFechaStringSQL() {
		// Uses the same formatter that parsed the timestamp, so the result matches the stored
		// format.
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
		// The write order here is the read order in the Parcel constructor.
		pc.writeInt(idNoticia);
		pc.writeString(url);
		pc.writeSerializable(fecha);
	}
	public static final Parcelable.Creator<FotoNoticia> CREATOR = new Parcelable.Creator<FotoNoticia>() {
		public FotoNoticia createFromParcel(Parcel pc) {
			return new FotoNoticia(pc);
		}
		public FotoNoticia[] newArray(int size) {
			return new FotoNoticia[size];
		}
	};
	public FotoNoticia(Parcel pc) {
		idNoticia	=	pc.readInt();
		url	=	pc.readString();
		fecha	=	(Calendar) pc.readSerializable();
	}
}
