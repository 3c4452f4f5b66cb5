/*
 * Opens a stored link when a view is clicked. It tries the Google Maps app first, then any app
 * that can view the link, and otherwise shows a toast.
 */
package com.zenvotra.clases;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public class onClickOpenMaps implements View.OnClickListener {
    Context ctx;
    String uri;
    public onClickOpenMaps(Context context,String uri){
        this.ctx = context;
        this.uri = uri;
    }

    @Override
    public void onClick(View view) {
        // A link of 10 characters or fewer is treated as missing and only shows the missing-link
        // message.
        if(uri.length()>10) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Retries the same link without a package restriction before asking the user to
                // install Maps.
                try {
                    Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    ctx.startActivity(unrestrictedIntent);
                } catch (ActivityNotFoundException innerEx) {
                    Toast.makeText(ctx, "Por favor instale la App de Google Maps", Toast.LENGTH_LONG).show();
                }
            }
        }else{
            Toast.makeText(ctx, "No se ha encontrado el enlace a la ficha de Google", Toast.LENGTH_LONG).show();
        }
    }
}
