package com.zenvotra.clases;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotra.viuxabia.FragmentCalendarioOferta;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Mes del calendario de ofertas: una celda por día, en semanas de 7 que empiezan en lunes (con los
 * días del mes anterior y del siguiente que completan la primera y la última semana). Un día que
 * tiene una oferta sale con el color de esa oferta, según su posición en ofertas.
 */
public class CalendarAdapterOfertas extends BaseAdapter {
    Context ctx;
    // El mismo Calendar que mueve el fragment; refreshDays lo vuelve a leer
    Calendar month;
    Oferta[] ofertas;
    ArrayList<Calendar> days = new ArrayList<Calendar>();

    public CalendarAdapterOfertas(Context ctx, Calendar month, Oferta[] ofertas) {
        this.ctx = ctx;
        this.month = month;
        this.ofertas = ofertas;
        refreshDays();
    }

    public void refreshDays() {
        days.clear();
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Días de la semana anteriores al 1 desde el lunes
        int before = (day.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        int cells = (before + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        day.add(Calendar.DAY_OF_MONTH, -before);
        for (int i = 0; i < cells; i++) {
            days.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void setOfertas(Oferta[] ofertas) {
        this.ofertas = ofertas;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = (TextView) convertView;
        if (txt == null) {
            txt = new TextView(ctx);
            txt.setGravity(Gravity.CENTER);
            txt.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Comun.getpixels(40, ctx)));
        }
        Calendar day = days.get(position);
        txt.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        txt.setTextColor(day.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? Color.BLACK : Color.GRAY);
        txt.setBackgroundColor(Color.TRANSPARENT);
        String fecha = Comun.getFormatterFecha().format(day.getTime());
        for (int i = 0; i < ofertas.length; i++) {
            for (DiaOferta dia : ofertas[i].getDias()) {
                if (fecha.equals(Comun.getFormatterFecha().format(dia.getFecha().getTime())))
                    txt.setBackgroundColor(Color.parseColor(FragmentCalendarioOferta.colors[FragmentCalendarioOferta.getColorPosition(i)]));
            }
        }
        return txt;
    }
}
