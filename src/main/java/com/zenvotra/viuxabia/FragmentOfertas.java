/*
 * Shows the offers that are valid today as a list, one row per offer with business name, title,
 * photo and distance, and opens an offer's detail screen on tap. The full offers array comes from
 * setOfertas or from MainActivity. The adapter's notifyDataSetChanged filters that array down to
 * today's offers and, once a location is known, sorts them nearest first. Location fixes arrive
 * through onChangeLocation, which stores the fix and rebuilds the list. When the view is created,
 * each offer's photos are reordered so that index 0, which the row shows, holds the principal
 * photo.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.DiaOferta;
import com.zenvotra.clases.FotoOferta;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.LocationService;
import com.zenvotra.clases.Oferta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class FragmentOfertas extends Fragment implements LocationService.OnServiceChangeLocation {
    AdaptadorOfertas adapter;
    /**
     * Every offer handed to the fragment, unfiltered; the adapter keeps its own filtered and
     * sorted copy.
     */
    Oferta[] ofertas;
    /**
     * Last fix received. While it is null, rows are not sorted by distance and distance labels
     * stay hidden.
     */
    Location location;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated by the system, the fragment was never handed its offers: it takes the screen's,
        // and the screen sends it the location fixes again.
        if (ofertas == null) {
            ofertas = ((MainActivity) getActivity()).ofertas;
            ((MainActivity) getActivity()).fo = this;
        }
        adapter = new AdaptadorOfertas();
        for (final Oferta oferta : ofertas) {
            // A photo whose date string equals the principal photo's formatted timestamp sorts
            // first, and every other photo sorts newest first because the date comparison is
            // negated. For example, with photos dated 1, 2 and 3 May and the principal dated 2
            // May, the order becomes 2, 3, 1 May.
            Arrays.sort(oferta.getFotos(), new Comparator<FotoOferta>() {
                @Override
                public int compare(FotoOferta o1, FotoOferta o2) {
                    //The principal photo, must be the first in the array
                    return Comun.getFormatterFechaCompleta().format(oferta.getFotoPrincipal().getTime()).equals(o1.getFechaStringSQL()) ? -1000 :
                            Comun.getFormatterFechaCompleta().format(oferta.getFotoPrincipal().getTime()).equals(o2.getFechaStringSQL()) ? +1000 :
                                    -o1.getFecha().getTime().compareTo(o2.getFecha().getTime());
                }
            });
        }
        // A later fix reaches onChangeLocation through MainActivity. Until a fix arrives, location
        // may be null, and the list keeps its date-only order.
        location = LocationService.requestOneUpdate();

        View view = inflater.inflate(R.layout.fragments_listas, null);
        ListView lista = view.findViewById(R.id.lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), ActivityOferta.class);
                // The offer object itself goes in the extra, taken from the adapter's filtered
                // array, so the position matches the row that was tapped.
                i.putExtra(Oferta.EXTRA_OBJ, (Oferta) parent.getAdapter().getItem(position));
                startActivity(i);
            }
        });
        // When a row leaves the screen, the bitmap its image shows is recycled. Any
        // NullPointerException on the way, such as from a view without a holder tag, is swallowed.
        lista.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (holder.img != null) {
                        Drawable d = holder.img.getDrawable();
                        if (d != null && d instanceof BitmapDrawable) {
                            BitmapDrawable bd = (BitmapDrawable) d;
                            if (bd != null) {
                                Bitmap bm = bd.getBitmap();
                                if (bm != null) {
                                    bm.recycle();
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        });

        // Runs the today filter right away, so the list is filled before it is first drawn.
        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onChangeLocation(Location location) {
        this.location = location;
        // While the fragment is detached, getContext is null. The fix is still stored and is used
        // on the next refresh.
        if (getContext() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOfertas(Oferta[] ofertas) {
        this.ofertas = ofertas;
        // Before onCreateView the adapter does not exist yet; onCreateView later builds the rows
        // from the array stored here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    class AdaptadorOfertas extends BaseAdapter {
        /**
         * Starts empty, so getCount returns 0 before the first notifyDataSetChanged.
         */
        Oferta[] ofertas = new Oferta[0];


        /**
         * Each refresh rebuilds this array from the fragment's full array, so a new day or a new
         * location takes effect on any notify.
         */
        @Override
        public void notifyDataSetChanged() {

            // Gets the current date and time
            final Calendar hoy = Calendar.getInstance();

            // La oferta se muestra si la fecha actual coincide con la de alguno de sus dias

            ArrayList<Oferta> ofers = new ArrayList<>();

            for (Oferta ofer : FragmentOfertas.this.ofertas) {
                for (DiaOferta dia : ofer.getDias()) {
                    // An offer is kept when any of its days formats to the same string as now
                    // under the same formatter.
                    if (Comun.getFormatterFecha().format(dia.getFecha().getTime()).equals(Comun.getFormatterFecha().format(hoy.getTime()))) {
                        ofers.add(ofer);

                    }
                }
            }

            this.ofertas = new Oferta[ofers.size()];
            ofers.toArray(this.ofertas);

            // Ordenar por distancia
            if (location != null) {
                // The name ofertas here is the adapter's filtered field, so distances are computed
                // only for today's offers. The comparator must be constructed before sorting,
                // because compare reads the distances its constructor stores.
                Arrays.sort(this.ofertas, new ComparatorDistances(ofertas));
            }
            super.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return ofertas.length;
        }

        @Override
        public Object getItem(int i) {
            return ofertas[i];
        }

        @Override
        public long getItemId(int i) {
            return ofertas[i].getId();
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View ret = null;
            final ViewHolder holder;
            if (convertView == null) {
                // Image width is the screen width minus getpixels(8), and its height is two thirds
                // of that. For example, 1080 − 24 = 1056 gives a height of 704.
                int imgWidth = Comun.getWidth(getContext()) - Comun.getpixels(8, getContext());

                ret = getActivity().getLayoutInflater().inflate(R.layout.layout_lista_ofertas, null);
                holder = new ViewHolder();
                holder.lblNombreNegocio = ret.findViewById(R.id.lblNombreNegocio);
                holder.lblTitulo = ret.findViewById(R.id.lblTitulo);
                holder.lblLocation = (TextView) ret.findViewById(R.id.lblLocation);
                holder.img = ret.findViewById(R.id.img);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgWidth * 2 / 3);
                holder.img.setLayoutParams(params);
                holder.lblTitulo.setTypeface(null, Typeface.BOLD);
                ret.setTag(holder);
            } else {
                ret = convertView;
                holder = (ViewHolder) ret.getTag();
            }
            holder.lblNombreNegocio.setText(ofertas[position].getNegocio().getNombre());
            holder.lblTitulo.setText(ofertas[position].getTitulo());
            holder.img.setId(ofertas[position].getId());
            if (ofertas[position].getFotos().length > 0) {
                ImageDownloader downloadMini = new ImageDownloader(getContext(), holder.img, ofertas[position].getFotos()[0].getUrl(), FotoOferta.FOLDER_MINI, 50, false, true);
                // The small copy runs on the thread pool alongside other tasks. The full-size copy
                // goes through execute, which runs AsyncTasks one at a time on the serial
                // executor. Both write into the same ImageView.
                downloadMini.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
                ImageDownloader downloadFull = new ImageDownloader(getContext(), holder.img, ofertas[position].getFotos()[0].getUrl(), FotoOferta.FOLDER, Comun.getpixels(900, getContext()), false, false);
                downloadFull.execute(new Void[]{null});
            } else {
                // An offer with no photos shows a camera icon of getpixels(50) square, centred.
                int size = Comun.getpixels(50, getContext());
                holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, size, size, getContext()));
            }
            Float distance = ofertas[position].getDistance();
            // Distance is only set by ComparatorDistances, so both a stored distance and a current
            // fix are needed to show the label.
            if (distance != null && location != null) {
                holder.lblLocation.setVisibility(View.VISIBLE);
                // Above 1000 m, the label shows km with one decimal: 2345 → round(23.45) = 23 →
                // 2.3 → "A 2.3Km". Exactly 1000 falls to the metre branch and shows "A 1000m".
                if (distance / 1000 > 1) {
                    holder.lblLocation.setText("A " + (Math.round(distance / 100) / 10f) + "Km");
                } else {
                    holder.lblLocation.setText("A " + Math.round(distance) + "m");
                }
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so rows keep the same
                // height.
                holder.lblLocation.setVisibility(View.INVISIBLE);
            }
            return ret;
        }

        class ComparatorDistances implements Comparator<Oferta> {
            /**
             * Stores on each offer the straight-line distance in metres from the fix to its
             * business's coordinates, as given by Location.distanceBetween.
             */
            public ComparatorDistances(Oferta[] ofertas) {
                for (Oferta oferta : ofertas) {
                    float[] distances = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), oferta.getNegocio().getLatitud(), oferta.getNegocio().getLongitud(), distances);
                    float distance = distances[0];
                    oferta.setDistance(distance);
                }
            }

            @Override
            public int compare(Oferta o1, Oferta o2) {
                // The difference is scaled by 10000 before the int cast so that sub-metre gaps
                // still order. For example, 12.5 vs 12.3 gives about 2000, so o2 comes first.
                return (int) ((o1.getDistance() - o2.getDistance()) * 10000);
            }
        }
    }

    /**
     * Cached as the row's tag so reused rows skip findViewById. The recycler listener also reads
     * it to reach the image.
     */
    class ViewHolder {
        TextView lblNombreNegocio;
        TextView lblTitulo;
        TextView lblLocation;
        ImageView img;
    }


}
