/*
 * Lists businesses with name, address, phone, category and tags, a photo and the distance to the
 * device, and opens a business's own screen when its row is tapped. The array comes from
 * setNegocios or, after a system re-creation, from MainActivity. onCreateView orders each
 * business's photos, asks LocationService for one fix and builds the list. Every adapter refresh,
 * whether from setNegocios, onChangeLocation or the end of onCreateView, reloads the categories.
 * Once a location is known, the refresh also re-sorts the array in place by distance, so the row
 * order follows the latest fix.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.clases.Categoria;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.FotoNegocio;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.LocationService;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Tag;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;

public class FragmentNegocios extends Fragment implements LocationService.OnServiceChangeLocation{

	/**
	 * The adapter sorts this same array in place. When the array was taken from MainActivity, that
	 * screen's array is reordered too.
	 */
	Negocio[] negocios;
	/**
	 * Stays null until onCreateView runs, which is why setNegocios checks it before refreshing.
	 */
	AdaptadorNegocios adapter;
	/**
	 * The last known device position. While it is null, the list is not sorted and shows no
	 * distances.
	 */
	Location location;
	
	
	/**
	 * Takes a new array. If the view already exists, the adapter refresh reloads the categories
	 * and re-sorts the array.
	 */
	public void setNegocios(Negocio[] negocios) {		
		this.negocios = negocios;
		if(adapter!=null)adapter.notifyDataSetChanged();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		// Recreated by the system, the fragment was never handed its businesses: it takes the
		// screen's, and the screen sends it the location fixes again.
		if(negocios==null){
			negocios=((MainActivity)getActivity()).negocios;
			((MainActivity)getActivity()).fng=this;
		}
		adapter = new AdaptadorNegocios();
		
		// main photo first, then the rest from newest to oldest
		for(final Negocio negocio: negocios){
			Arrays.sort(negocio.getFotos(), new Comparator<FotoNegocio>() {
				
				@Override
				public int compare(FotoNegocio foto1, FotoNegocio foto2) {
					// A photo whose date text, in the full date format, equals the main photo's
					// time ranks first whatever its date. Other photos compare by date with the
					// sign flipped: photos at times 5 and 9 compare to -1, which is negated to +1,
					// so the photo at 9 comes first.
					return Comun.getFormatterFechaCompleta().format(
							negocio.getFotoPrincipal().getTime()).equals(
									foto1.getFechaStringSQL()) ? -1000
									: Comun.getFormatterFechaCompleta()
									.format(negocio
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
		// A later fix reaches onChangeLocation through MainActivity. The returned location may be
		// null, and the list then keeps its given order.
		location = LocationService.requestOneUpdate();
		
		View v = inflater.inflate(R.layout.fragments_listas,null);
		ListView lista = (ListView)v.findViewById(R.id.lista);
		lista.setAdapter(adapter);	
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The business object comes from the adapter, so the tapped position matches the
				// current sorted order.
				Intent i = new Intent(getContext(),ActivityNegocio.class);
				i.putExtra(Negocio.EXTRA_OBJ, (Negocio)parent.getAdapter().getItem(position));
				
				startActivity(i);
			}
		});
		lista.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			// free the bitmap of a row leaving the screen
			@Override
			public void onMovedToScrapHeap(View view) {
				try{
					// A scrapped view without a ViewHolder tag throws here, and the empty catch
					// lets the list carry on.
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
									// The row's ImageView still holds this recycled bitmap until
									// getView clears it with setImageBitmap(null) when the row is
									// reused.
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
		// Runs the overridden refresh once. It loads the categories, which were empty until now,
		// and sorts by distance if requestOneUpdate already gave a fix.
		adapter.notifyDataSetChanged();
		
		return v;
	}

	/**
	 * Caches a row's views in its tag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		TextView lblNombre;
		TextView lblDireccion;
		TextView lblTags;
		TextView lblTelefono;
		ImageView img;
		TextView lblLocation;
		
	}
	
	@Override
	public void onChangeLocation(Location location) {
		this.location = location;
		// Without a context the fragment is detached and the refresh could not load categories. In
		// that case only the location is kept, for the next refresh.
		if(getContext()!=null)adapter.notifyDataSetChanged();
	}
	
	class AdaptadorNegocios extends BaseAdapter{
		/**
		 * Starts empty, so rows drawn before the first refresh show only tags. It is reloaded on
		 * every refresh and keeps its previous contents if parsing fails.
		 */
		Categoria[] cats = new Categoria[0];

		
		@Override
		public void notifyDataSetChanged() {
			try {
				cats = Categoria.listar(getContext());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The distance comparator reads location in its constructor, so sorting only runs once
			// there is a fix.
			if(location!=null)
				Arrays.sort(negocios,new ComparatorDistances(negocios));
			super.notifyDataSetChanged();
		}

		// stores each business's distance to the current location and sorts by it
		class ComparatorDistances implements Comparator<Negocio>{

			/**
			 * Computes each distance once, up front, in metres with Location.distanceBetween, and
			 * stores it on the business. This way compare only reads stored values, and getView
			 * can show them.
			 */
			public ComparatorDistances(Negocio[] negocios) {
				for(Negocio n: negocios){
					float[] result = new float[1];
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), n.getLatitud(), n.getLongitud(), result);
					float distance = result[0];
					n.setDistance(distance);
					
				}				
			}
			
			@Override
			public int compare(Negocio n1, Negocio n2) {

				// Scales the metre difference by 10000 before the int cast, so sub-metre gaps
				// still order. For example, 1.2 m against 1.5 m gives -3000, putting n1 first;
				// gaps under 0.0001 m count as equal.
				return (int)(10000*(n1.getDistance()-n2.getDistance()));				
			}
			
		}
		
		
		@Override
		public int getCount() {
			// There is no null check: the array must be set before the list asks for its size.
			return negocios.length;
		}

		@Override
		public Object getItem(int pos) {
			return negocios[pos];
		}

		@Override
		public long getItemId(int pos) {
			// Uses the business's own id, so the id stays with the item across re-sorts.
			return negocios[pos].getId();
		}

		@Override
		public View getView(int pos, View row, ViewGroup parent) {
			ViewHolder viewHolder;
			if(row==null)
			{	
				// The square photo's side is four tenths of the screen width less a 10 dp margin:
				// at 1080 px and 3x density, (1080 - 30) * 4 / 10 = 420 px. It is set only when
				// the row is first inflated, since recycled rows keep it.
				int w=(Comun.getWidth(getContext())-Comun.getpixels(10, getContext()))*4/10;
				
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.layout_lista_negocios, null);
				
				viewHolder = new ViewHolder();
				viewHolder.lblNombre=(TextView) row.findViewById(R.id.txtNombre);
				viewHolder.lblDireccion=(TextView) row.findViewById(R.id.txtDireccion);
				viewHolder.lblTags=(TextView) row.findViewById(R.id.txtTags);
				viewHolder.img=(ImageView) row.findViewById(R.id.img);
				viewHolder.lblTelefono=(TextView) row.findViewById(R.id.txtTelefono);
				viewHolder.lblLocation=(TextView) row.findViewById(R.id.txtLocation);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,w);
				viewHolder.img.setLayoutParams(params);
				row.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolder)row.getTag();
			}
			viewHolder.lblDireccion.setText(negocios[pos].getDireccion());
			viewHolder.lblNombre.setText(negocios[pos].getNombre());
			// Shows the landline, falling back to the mobile number when the landline is empty.
			viewHolder.lblTelefono.setText(negocios[pos].getTelefono().length()>0?negocios[pos].getTelefono():negocios[pos].getMovil());
			String tags = "";
			// The category name goes first, then the tags joined by commas. With category Bar and
			// tags Wifi and Terraza the text is "Bar, Wifi, Terraza"; without a category it starts
			// at the first tag.
			for(Categoria cat: cats){
				if(cat.getId()==negocios[pos].getIdCategoria()&&cat.getNombre()!=null)
					tags+=cat.getNombre();
			}
			for(Tag tag: negocios[pos].getTags()){
				if(tag.getNombre()!=null){
					if(tags.length()==0)tags=tag.getNombre();
					else tags+=", "+tag.getNombre();
				}
			}
			viewHolder.lblTags.setText(tags);
	
			// Clears the picture a recycled row still shows from its previous business, whose
			// bitmap the recycler listener may already have recycled.
			viewHolder.img.setImageBitmap(null);
			if(negocios[pos].getFotos().length>0){
				viewHolder.img.setId(negocios[pos].getId());
				// First a small version from the mini folder is fetched on the parallel pool. Then
				// the full image at 900 dp is queued with execute, which runs on AsyncTask's
				// default serial executor.
				ImageDownloader descarga = new ImageDownloader(getContext(), viewHolder.img, negocios[pos].getFotos()[0].getUrl(), FotoNegocio.FOLDER_MINI,50,false,true);
				descarga.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);
				descarga = new ImageDownloader(getContext(), viewHolder.img, negocios[pos].getFotos()[0].getUrl(), FotoNegocio.FOLDER,(Comun.getpixels(900, getContext())),false,false);
				descarga.execute((Void) null);
			}else{
				// With no photos, the row shows a 50 dp camera icon, centred and never scaled up.
				int width = Comun.getpixels(50,getContext());
				viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				viewHolder.img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, width, width, getContext()));				
			}
			
			Float distance = (negocios[pos].getDistance());
			if(distance!=null&&location!=null){
				viewHolder.lblLocation.setVisibility(View.VISIBLE);
				// Above one kilometre it shows kilometres with one decimal: 2345 m gives
				// round(23.45) = 23, then "2.3Km". Up to 1000 m it prints the raw float, such as
				// "850.0m".
				if((float)distance/1000>1.0f)
					viewHolder.lblLocation.setText(((float)Math.round(distance/100)/10)+"Km");
				else viewHolder.lblLocation.setText((distance+"m"));
			}
			else viewHolder.lblLocation.setVisibility(View.INVISIBLE);
			return row;
		}
		
	}
	

}
