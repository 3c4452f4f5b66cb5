package com.zenvotra.clases;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adaptador de las filas que dan Categoria.listarString y CP.listarString.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
    public SpinnerAdapter(Context ctx, int resource, String[] filas) {
        super(ctx, resource, filas);
    }
}
