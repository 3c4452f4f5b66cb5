/*
 * Lists news items under a sponsor banner, opening the tapped item, or the sponsor's web address
 * when the banner is tapped. The news and sponsor come from setNoticias and setBigPatro or, after
 * a system re-creation, from MainActivity. onCreateView orders each item's photos and builds the
 * list. The adapter shifts every position by one, so row 0 is always the banner and row n shows
 * news item n-1. Rows leaving the screen have their bitmaps recycled.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.FotoNoticia;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Noticia;
import com.zenvotra.clases.Patrocinador;

import java.util.Arrays;
import java.util.Comparator;

public class FragmentNoticias extends Fragment {

	Noticia[] noticias;
	AdaptadorNoticias adapter;
	/**
	 * The sponsor shown in row 0. If it is null or has an empty main photo, the banner falls back
	 * to a bundled image.
	 */
	Patrocinador bigPatro;
	
	public void setNoticias(Noticia[] noticias) {		
		this.noticias = noticias;
		if(adapter!=null) adapter.notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list: the banner reads this field each time row 0 is built, so a new
	 * sponsor appears on the next redraw.
	 */
	public void setBigPatro(Patrocinador bigPatro) {		
		this.bigPatro = bigPatro;
		
	}
	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated by the system, the fragment was never handed its news: it takes the screen's.
		if(noticias==null){
			noticias=((MainActivity)getActivity()).noticias;
			bigPatro=((MainActivity)getActivity()).bigPatro;
		}
		// main photo first, then the rest from newest to oldest
		for(final Noticia noticia: noticias){
			Arrays.sort(noticia.getFotos(), new Comparator<FotoNoticia>() {
				
				@Override
				public int compare(FotoNoticia foto1, FotoNoticia foto2) {
					// Uses the same ordering as for businesses. A photo whose formatted date
					// equals the main photo's time returns -1000 or +1000 to lead; the others
					// compare by date with the sign flipped, so newer photos come first.
					return Comun.getFormatterFechaCompleta().format(
							noticia.getFotoPrincipal().getTime()).equals(
									foto1.getFechaStringSQL()) ? -1000
									: Comun.getFormatterFechaCompleta()
									.format(noticia
											.getFotoPrincipal()
											.getTime())
											.equals(foto2.getFechaStringSQL()) ? +1000
													: -foto1.getFecha().getTime()
													.compareTo(
															foto2.getFecha()
															.getTime());
				}
			});			
		}
		
		View v = inflater.inflate(R.layout.fragments_listas,null);
		ListView lista = (ListView)v.findViewById(R.id.lista);
		// Created only after the photos are sorted, and no refresh is called here. setNoticias
		// refreshes the list only once this exists.
		adapter = new AdaptadorNoticias();
		lista.setAdapter(adapter);
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one to skip the banner, so tapping row 3 opens the news item at index
				// 2, by its id.
				if(position>0){
					Intent i = new Intent(getActivity(),ActivityNoticia.class);
					i.putExtra(Noticia.EXTRA_ID, noticias[position-1].getId());
					startActivity(i);
				}
				else if(bigPatro!=null){
					// Row 0 opens the sponsor's address only if a sponsor was given; otherwise the
					// tap does nothing.
					Comun.openURL(getContext(), bigPatro.getUrl());
				}
			}
		});
		
		
		lista.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			// free the bitmap of a row leaving the screen
			@Override
			public void onMovedToScrapHeap(View view) {
				try{
					// A scrapped row with no ViewHolder, such as the banner, leaves holder null.
					// The NullPointerException is caught, and nothing is recycled.
					ViewHolder holder = (ViewHolder)view.getTag();
					
					if(holder.img!=null)
					{
						Drawable drawable = holder.img.getDrawable();
						if(drawable!=null&&drawable instanceof BitmapDrawable)
						{
							BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
							if(bitmapDrawable!=null)
							{
								Bitmap bitmap=bitmapDrawable.getBitmap();
								if(bitmap!=null)
								{
									bitmap.recycle();
								}
							}
							
						}
					}
				}
				catch(NullPointerException e)
				{
					
				}

			}
		});
		 return v;
	}
	
	class ViewHolder{
		TextView lblEncabezado;
		TextView lblTitulo;
		ImageView img;
		TextView lblFecha;
	}
	// position 0 is the sponsor banner, the rest are the news items
	class AdaptadorNoticias extends BaseAdapter{
		
		@Override
		public int getItemViewType(int position) {			
			// Two view types stop the list from handing a news row's view to the banner, or the
			// banner's view to a news row.
			return position==0?0:1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getCount() {
			// One extra slot holds the banner, so an empty news array still shows the banner.
			return noticias.length+1;
		}

		@Override
		public Object getItem(int pos) {
			return pos==0?bigPatro:noticias[pos-1];
		}

		@Override
		public long getItemId(int pos) {
			// The banner has no id of its own and reports 0.
			return pos==0?0:noticias[pos-1].getId();
		}

		@Override
		public View getView(int pos, View row, ViewGroup parent) {
			View view;
			// The banner is built anew on every call and ignores the row passed in.
			if(getItemViewType(pos)==0){
				ImageView bigPatroImg;
				// The banner spans the screen width less 8 dp, with a height of four tenths of
				// that. At 1080 px and 3x density it is 1056 px wide by 422 px high.
				int w=Comun.getWidth(getContext())-Comun.getpixels(8, getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(w,w*4/10);
				bigPatroImg = new ImageView(getContext());
				bigPatroImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bigPatroImg.setAdjustViewBounds(true);
				
				if(bigPatro!=null&&bigPatro.getFotoPrincipal().length()>0)
				{
					RelativeLayout layout = new RelativeLayout(getContext());
					layout.setLayoutParams(params);
					// The image is a square at the full width, placed inside that shorter
					// container.
					RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(w,w);
					bigPatroImg.setLayoutParams(paramsImg);
					bigPatroImg.setBackgroundColor(getResources().getColor(android.R.color.white));
					ProgressBar pb = new ProgressBar(getContext());
					RelativeLayout.LayoutParams paramsPB =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					paramsPB.addRule(RelativeLayout.CENTER_IN_PARENT);
					pb.setLayoutParams(paramsPB);
					
					// Both downloads go to the parallel pool: first a mini version from
					// Comun.getUrlMini, then the full photo. Both use width w and the sponsor
					// folder.
					ImageDownloader descarga = new ImageDownloader(getContext(), bigPatroImg, Comun.getUrlMini( bigPatro.getFotoPrincipal()), Patrocinador.FOLDER,w,false,true);
					descarga.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);
					
					descarga = new ImageDownloader(getContext(), bigPatroImg, bigPatro.getFotoPrincipal(), Patrocinador.FOLDER,w,false,false);
					descarga.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);

					// The progress bar is added before the image, so the image is drawn on top of
					// it.
					layout.addView(pb);
					layout.addView(bigPatroImg);
					view = layout;
				}else{
					bigPatroImg.setImageResource(R.drawable.banner_patrocinadores);
					bigPatroImg.setLayoutParams(params);
					view = bigPatroImg;
				}	
			}
			else{
				ViewHolder viewHolder;
				if(row==null)
				{	
					// The square thumbnail's side is four tenths of the width less 8 dp, fixed
					// when the row is first inflated.
					int w=(Comun.getWidth(getContext())-Comun.getpixels(8, getContext()))*4/10;
					
					LayoutInflater inflater = getActivity().getLayoutInflater();
					row = inflater.inflate(R.layout.layout_lista_noticias, null);
					viewHolder = new ViewHolder();
					viewHolder.lblEncabezado=(TextView) row.findViewById(R.id.txtEncabezado);
					viewHolder.img=(ImageView) row.findViewById(R.id.img);
					viewHolder.lblTitulo=(TextView) row.findViewById(R.id.txtTitulo);
					viewHolder.lblFecha=(TextView) row.findViewById(R.id.txtFechaPublicacion);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,w);
					viewHolder.img.setLayoutParams(params);
					row.setTag(viewHolder);
				}
				else
				{
					viewHolder=(ViewHolder)row.getTag();
				}
				// pos-1 maps the list position past the banner to the news array.
				viewHolder.lblEncabezado.setText(noticias[pos-1].getEncabezado());
				viewHolder.lblTitulo.setText(noticias[pos-1].getTitulo());
				// Shows the publication date with the app's Android date format.
				viewHolder.lblFecha.setText(Comun.getFormatterFechaAndroid().format(noticias[pos-1].getFechaPublicacion().getTime()));
				viewHolder.img.setId(noticias[pos-1].getId());
				if(noticias[pos-1].getFotos().length>0){
					// Fetches a preview from the photo's mini URL on the parallel pool, then the
					// full URL at 900 dp through execute's serial queue.
					ImageDownloader descarga = new ImageDownloader(getContext(), viewHolder.img, noticias[pos-1].getFotos()[0].getUrlMini(), FotoNoticia.FOLDER,50,false,true);
					descarga.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);
					descarga = new ImageDownloader(getContext(), viewHolder.img, noticias[pos-1].getFotos()[0].getUrl(), FotoNoticia.FOLDER,(Comun.getpixels(900, getContext())),false,false);
					descarga.execute((Void) null);
				}else{
					// With no photo, the row shows a 50 dp camera icon, centred.
					int width = Comun.getpixels(50,getContext());
					viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					viewHolder.img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, width, width, getContext()));
				}
				
				view = row;
			}
			return view;
		}
		
	}
	

}
