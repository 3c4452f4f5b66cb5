/*
 * Holds one festival event: its own id, the festival id, a description, coordinates and start and
 * end times. It is built from JSON or a database cursor, with both times parsed by Comun's full
 * date formatter, and it travels between components as a Parcelable. A time that could not be set
 * keeps year 3000 as a marker. getTimeString uses that marker on the end time to decide whether to
 * print a range or only the start.
 */
package com.zenvotra.clases;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FiestaEvento implements Parcelable{
	/**
	 * Key string exposed for passing an event as an extra.
	 */
	public final static String EXTRA_OBJ = "event";
	
	
	int id;
	int idFiesta;
	String descripcion;
	/**
	 * These are boxed Doubles; both constructors fill them from getDouble, and writeToParcel
	 * unboxes them.
	 */
	Double latitud;
	Double longitud;
	Calendar fechaInicio;
	Calendar fechaFin;
	
	public FiestaEvento(JSONObject fd) throws JSONException {
		id = fd.getInt("id");
		idFiesta = fd.getInt("idFiesta");
		descripcion = fd.getString("descripcion");
		latitud = fd.getDouble("latitud");
		longitud = fd.getDouble("longitud");
		fechaInicio = Calendar.getInstance();
		// Start time falls back to the current instant with year 3000 if parsing throws.
		fechaInicio.set(Calendar.YEAR,3000);  
		try {
			fechaInicio.setTime(Comun.getFormatterFechaCompleta().parse(fd.getString("fechaInicio")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		fechaFin = Calendar.getInstance();
		fechaFin.set(Calendar.YEAR,3000);  
		try {
			// An end value of the all-zero datetime string skips parsing, so fechaFin keeps year
			// 3000 and getTimeString prints only the start.
			if (!fd.getString("fechaFin").equals("0000-00-00 00:00:00")) fechaFin.setTime(Comun.getFormatterFechaCompleta().parse(fd.getString("fechaFin")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	

	public FiestaEvento(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		idFiesta = c.getInt(c.getColumnIndex("idFiesta"));
		descripcion = c.getString(c.getColumnIndex("descripcion"));
		latitud = c.getDouble(c.getColumnIndex("latitud"));
		longitud = c.getDouble(c.getColumnIndex("longitud"));
		fechaInicio = Calendar.getInstance();
		fechaInicio.set(Calendar.YEAR,3000);  
		try {
			fechaInicio.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fechaInicio"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		fechaFin = Calendar.getInstance();
		fechaFin.set(Calendar.YEAR,3000);  
		try {
			// Unlike the JSON path, every stored end value goes to the parser, and only a
			// ParseException leaves year 3000 in place.
			fechaFin.setTime(Comun.getFormatterFechaCompleta().parse(c.getString(c.getColumnIndex("fechaFin"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdFiesta() {
		return idFiesta;
	}

	public void setIdFiesta(int idFiesta) {
		this.idFiesta = idFiesta;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public Calendar getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(Calendar fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public Calendar getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(Calendar fechaFin) {
		this.fechaFin = fechaFin;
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

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel pc, int flags) {
		// The write order must match the Parcel constructor: two ints, the string, two doubles,
		// then start and end.
		pc.writeInt(id);
		pc.writeInt(idFiesta);
		pc.writeString(descripcion);
		pc.writeDouble(latitud);
		pc.writeDouble(longitud);
		pc.writeSerializable(fechaInicio);
		pc.writeSerializable(fechaFin);
	}
	public static final Parcelable.Creator<FiestaEvento> CREATOR = new Parcelable.Creator<FiestaEvento>() {
		public FiestaEvento createFromParcel(Parcel pc) {
			return new FiestaEvento(pc);
		}
		public FiestaEvento[] newArray(int size) {
			return new FiestaEvento[size];
		}
	};
	public FiestaEvento(Parcel pc) {
		id	=	pc.readInt();
		idFiesta	=	pc.readInt();
		descripcion	=	pc.readString();
		latitud	=	pc.readDouble();
		longitud	=	pc.readDouble();
		fechaInicio = (Calendar) pc.readSerializable();
		fechaFin = (Calendar) pc.readSerializable();
	}
	
	
	public String getTimeString() {
		// For example, with an end that was never set the result is just the formatted start;
		// otherwise it is start + " - " + end, both formatted by getFormatterTimeAndroid.
		return Comun.getFormatterTimeAndroid().format(getFechaInicio().getTime()) + (getFechaFin().get(Calendar.YEAR)!=3000?" - " + Comun.getFormatterTimeAndroid().format(getFechaFin().getTime()):"");
	}
}
