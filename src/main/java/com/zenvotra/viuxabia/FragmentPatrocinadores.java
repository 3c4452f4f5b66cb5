/*
 * Fills a LinearLayout directly with one view per sponsor row instead of using a list adapter. BIG
 * sponsors get a full-width image and MEDIUM sponsors get square half-width tiles, with
 * consecutive MEDIUM pairs sharing a row. Any other type gets a text line with the sponsor's name.
 * Every view opens the sponsor's URL on tap. The sponsor array comes from setPatrocinadores or
 * MainActivity and must be set by onCreateView, where constructing the adapter builds all rows at
 * once.
 */
package com.zenvotra.viuxabia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Patrocinador;

public class FragmentPatrocinadores extends Fragment {
    AdaptadorPatrocinadores adapter;

    Patrocinador[] patrocinadores;

    /**
     * Only stores the array. Rows already built stay as they are until
     * adapter.notifyDataSetChanged runs.
     */
    public void setPatrocinadores(Patrocinador[] patrocinadores) {
        this.patrocinadores = patrocinadores;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated by the system, the fragment was never handed its array: it takes the screen's.
        if (patrocinadores == null) patrocinadores = ((MainActivity) getActivity()).patrocinadores;
        View view = inflater.inflate(R.layout.fragment_patrocinadores, null);
        LinearLayout lyt = view.findViewById(R.id.lyt);
        // Constructing the adapter adds every row to lyt immediately.
        adapter = new AdaptadorPatrocinadores(lyt);
        return view;
    }

    class AdaptadorPatrocinadores {
        LinearLayout lyt;

        public AdaptadorPatrocinadores(LinearLayout lyt) {
            this.lyt = lyt;
            // The i++ inside the loop skips the second sponsor of a MEDIUM pair, since getView(i)
            // has already drawn it. For example, types MEDIUM, MEDIUM, MEDIUM, BIG give rows
            // {0,1}, {2} and {3}.
            for (int i = 0; i < patrocinadores.length; i++) {
                lyt.addView(getView(i));
                // Two consecutive MEDIUM sponsors share one row
                if (patrocinadores[i].getTipo().equals(Patrocinador.TIPO_MEDIUM)
                        && i + 1 < patrocinadores.length && patrocinadores[i + 1].getTipo().equals(Patrocinador.TIPO_MEDIUM)) {
                    i++;
                }
            }
        }

        /**
         * Same pass as the constructor, after clearing the rows, for use once the array has
         * changed.
         */
        public void notifyDataSetChanged() {
            lyt.removeAllViews();
            for (int i = 0; i < patrocinadores.length; i++) {
                lyt.addView(getView(i));
                if (patrocinadores[i].getTipo().equals(Patrocinador.TIPO_MEDIUM)
                        && i + 1 < patrocinadores.length && patrocinadores[i + 1].getTipo().equals(Patrocinador.TIPO_MEDIUM)) {
                    i++;
                }
            }
        }


        /**
         * These count and index sponsors, not rows, so with paired MEDIUM sponsors the count is
         * higher than the number of rows.
         */
        public int getCount() {
            return patrocinadores.length;
        }

        public Object getItem(int i) {
            return patrocinadores[i];
        }

        public long getItemId(int i) {
            return patrocinadores[i].getId();
        }

        public View getView(final int position) {
            View ret = null;
            int size = Comun.getWidth(getContext());
            int size10 = Comun.getpixels(10, getContext());
            if (patrocinadores[position].getTipo().equals(Patrocinador.TIPO_BIG)) {
                RelativeLayout lyt = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_img, null);
                ret = lyt;
                // The small copy runs on the thread pool and the full copy at screen width runs on
                // the serial executor, both into the same image.
                ImageDownloader downloadMini = new ImageDownloader(getContext(), (ImageView) lyt.findViewById(R.id.img), Comun.getUrlMini(patrocinadores[position].getFotoPrincipal()), Patrocinador.FOLDER, 50, false, true);
                downloadMini.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
                ImageDownloader downloadFull = new ImageDownloader(getContext(), (ImageView) lyt.findViewById(R.id.img), patrocinadores[position].getFotoPrincipal(), Patrocinador.FOLDER, size, false, false);
                downloadFull.execute(new Void[]{null});
                lyt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Comun.openURL(getContext(), patrocinadores[position].getUrl());
                    }
                });
            } else if (patrocinadores[position].getTipo().equals(Patrocinador.TIPO_MEDIUM)) {
                LinearLayout lyt = new LinearLayout(getContext());
                ret = lyt;
                lyt.setOrientation(LinearLayout.HORIZONTAL);
                // Each tile's side is half the width minus 1.5 × size10. With outer margins of
                // size10 and inner margins of size10/2, two tiles fill the width exactly: for 1080
                // and 30, each tile is 495, and 495·2 + 30 + 15 + 15 + 30 = 1080.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size / 2 - size10 * 3 / 2, size / 2 - size10 * 3 / 2);
                RelativeLayout lyt1 = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_img, null);
                params.setMargins(size10, size10, size10 / 2, size10);
                lyt1.setLayoutParams(params);
                ImageDownloader downloadMini = new ImageDownloader(getContext(), (ImageView) lyt1.findViewById(R.id.img), Comun.getUrlMini(patrocinadores[position].getFotoPrincipal()), Patrocinador.FOLDER, 50, false, true);
                downloadMini.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
                ImageDownloader downloadFull = new ImageDownloader(getContext(), (ImageView) lyt1.findViewById(R.id.img), patrocinadores[position].getFotoPrincipal(), Patrocinador.FOLDER, size / 2, false, false);
                downloadFull.execute(new Void[]{null});
                lyt.addView(lyt1);
                lyt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Comun.openURL(getContext(), patrocinadores[position].getUrl());
                    }
                });
                // A second tile is added only when the next sponsor is also MEDIUM, matching the
                // skip in the loops. A lone MEDIUM leaves the right half of its row empty.
                if (position + 1 < patrocinadores.length && patrocinadores[position + 1].getTipo().equals(Patrocinador.TIPO_MEDIUM)) {
                    params = new LinearLayout.LayoutParams(size / 2 - size10 * 3 / 2, size / 2 - size10 * 3 / 2);
                    RelativeLayout lyt2 = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_img, null);
                    params.setMargins(size10 / 2, size10, size10, size10);
                    lyt2.setLayoutParams(params);
                    downloadMini = new ImageDownloader(getContext(), (ImageView) lyt2.findViewById(R.id.img), Comun.getUrlMini(patrocinadores[position + 1].getFotoPrincipal()), Patrocinador.FOLDER, 50, false, true);
                    downloadMini.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
                    downloadFull = new ImageDownloader(getContext(), (ImageView) lyt2.findViewById(R.id.img), patrocinadores[position + 1].getFotoPrincipal(), Patrocinador.FOLDER, size / 2, false, false);
                    downloadFull.execute(new Void[]{null});
                    lyt.addView(lyt2);
                    lyt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener reads the field at click time, so it opens the URL at
                            // position + 1 of whatever array is current then.
                            Comun.openURL(getContext(), patrocinadores[position + 1].getUrl());
                        }
                    });
                }
            } else {
                // Any type other than BIG or MEDIUM becomes a full-width text row with padding and
                // an 18 sp name.
                TextView txt = new TextView(getContext());
                ret = txt;
                txt.setPadding(size10, size10, size10, size10);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txt.setLayoutParams(params);
                txt.setText(patrocinadores[position].getNombre());
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Comun.openURL(getContext(), patrocinadores[position].getUrl());
                    }
                });
            }
            return ret;
        }
    }
}
