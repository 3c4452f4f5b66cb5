/*
 * Shows two stacked buttons, each of which opens the phone dialer with one of two numbers. The
 * numbers come from the fragment arguments under EXTRA_TELEFONO and EXTRA_MOVIL, so those
 * arguments must be set before the dialog is shown. A button whose number is an empty string is
 * shown disabled.
 */
package com.zenvotra.clases;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvotra.viuxabia.R;

public class DialogCallPhone extends DialogFragment {
	public final static String EXTRA_TELEFONO = "tlf";
	public final static String EXTRA_MOVIL = "mvl";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // One value from Comun.getpixels for 20 is used as padding on all four sides of both
        // buttons.
        int size = Comun.getpixels(20, getActivity());
        LinearLayout lyt = new LinearLayout(getActivity());
        Button telefono = new Button(getActivity());
        telefono.setPadding(size, size, size, size);
        Button movil = new Button(getActivity());
        movil.setPadding(size, size, size, size);
        
        // Both keys must be present in the arguments, because both strings are dereferenced by the
        // length checks further down.
        final String tlf = getArguments().getString(EXTRA_TELEFONO);
        final String mvl = getArguments().getString(EXTRA_MOVIL);
        
        telefono.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer and leaves placing the call to
                // the user.
                Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + tlf));
                startActivity(callIntent);
            }
        });
        
        movil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mvl));
                startActivity(callIntent);
            }
        });

        telefono.setText(R.string.llamar_fijo);
        movil.setText(R.string.llamar_movil);
        telefono.setBackgroundResource(R.drawable.selector_boton_blanco);
        movil.setBackgroundResource(R.drawable.selector_boton_blanco);
        
        // A number of length 0 disables its button, so the dialer is never opened with a bare
        // "tel:" URI.
        if (tlf.length()<=0) telefono.setEnabled(false);
        if (mvl.length()<=0) movil.setEnabled(false);
        
        lyt.setOrientation(LinearLayout.VERTICAL);
        lyt.addView(telefono);
        lyt.addView(movil);
        
        return lyt;
	}

}
