/*
 * Holds one festival day: an id, a date and a display name. The context constructor builds the
 * name from the localized day and month arrays. The JSON and cursor constructors take the name as
 * stored and parse the date with Comun's date formatter, which toJSON reuses, so its output can be
 * read back by the JSON constructor. Parcels carry the int, the string and the serialized Calendar
 * in that order.
 */
package com.zenvotra.clases;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvotra.viuxabia.R;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FiestaDia implements Parcelable{
	int idFiesta;
	Calendar fecha;
	String nombre;
	
	public FiestaDia(int idFiesta , Calendar fecha , Context contexto){
		this.idFiesta = idFiesta;
		// The calendar is cloned, so later changes to the caller's calendar do not alter this day.
		this.fecha = (Calendar) fecha.clone();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so one is subtracted to index dias from 0; MONTH
		// is already 0-based. For example, Sunday 5 January gives dias[0] + ", 5 de " + meses[0].
		nombre =  contexto.getResources().getStringArray(R.array.dias)[fecha.get(Calendar.DAY_OF_WEEK)-1] + ", " +
					fecha.get(Calendar.DAY_OF_MONTH) + " de " +
					contexto.getResources().getStringArray(R.array.meses)[fecha.get(Calendar.MONTH)];
	}
	
	public FiestaDia(JSONObject fd) throws JSONException {
		idFiesta = fd.getInt("idFiesta");
		nombre = fd.getString("nombre");
		fecha = Calendar.getInstance();
		// setTime replaces the whole instant on success, so year 3000 survives only when parsing
		// throws; the exception is only printed.
		fecha.set(Calendar.YEAR,3000);  
		try {
			fecha.setTime(Comun.getFormatterFecha().parse(fd.getString("fecha")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	

	public FiestaDia(Cursor c) {
		idFiesta = c.getInt(c.getColumnIndex("idFiesta"));
		nombre = c.getString(c.getColumnIndex("nombre"));
		fecha = Calendar.getInstance();
		fecha.set(Calendar.YEAR,3000);  
		try {
			fecha.setTime(Comun.getFormatterFecha().parse(c.getString(c.getColumnIndex("fecha"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJSON() throws JSONException{
		JSONObject fiesta = new JSONObject();
		fiesta.put("idFiesta", idFiesta);
		fiesta.put("nombre", nombre);
		// The date uses the same formatter as the JSON constructor, so a day written here parses
		// back to the same date.
		fiesta.put("fecha", Comun.getFormatterFecha().format(fecha.getTime()));
		return fiesta;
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
	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		pc.writeInt(idFiesta);
		pc.writeString(nombre);
		pc.writeSerializable(fecha);
	}
	public static final Parcelable.Creator<FiestaDia> CREATOR = new Parcelable.Creator<FiestaDia>() {
		public FiestaDia createFromParcel(Parcel pc) {
			return new FiestaDia(pc);
		}
		public FiestaDia[] newArray(int size) {
			return new FiestaDia[size];
		}
	};
	/**
	 * Fields are read in the exact order writeToParcel writes them; changing one side alone breaks
	 * CREATOR.
	 */
	public FiestaDia(Parcel pc) {
		idFiesta	=	pc.readInt();
		nombre	=	pc.readString();
		fecha	=	(Calendar) pc.readSerializable();
	}
}
