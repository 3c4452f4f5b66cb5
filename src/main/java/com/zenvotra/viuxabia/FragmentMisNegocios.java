/*
 * Shows the user's name, email and picture and the list of businesses they manage, and opens
 * ActivityNuevoNegocio to edit a tapped business or create a new one. The user comes from the
 * fragment arguments in onCreateView. The host later pushes a fresh Usuario through updateData,
 * which swaps the field, resets the legend and new-business panel, and refreshes the list.
 * AdaptadorNegocio keeps its own copy of the business array and reloads it from user only in its
 * notifyDataSetChanged override.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Usuario;

public class FragmentMisNegocios extends Fragment implements ActivityPrivado.UpdatableFragment{

	/**
	 * Source for the header and list; updateData replaces it.
	 */
	Usuario user;
	AdaptadorNegocio adapter;
	TextView txtLeyenda;
	LinearLayout lytNuevoNegocio;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.fragment_mis_negocio, null);

		user = getArguments().getParcelable(Usuario.EXTRA_OBJ);
		
		ImageView img = (ImageView) v.findViewById(R.id.imgPerfil);
		TextView txtNombre = (TextView) v.findViewById(R.id.txtNombre);
		TextView txtEmail = (TextView) v.findViewById(R.id.txtEmail);
		
		txtNombre.setText(user.getNombre());
		txtEmail.setText(user.getEmail());
		
		// An empty image string means no picture, so a camera icon is shown instead of
		// downloading.
		if (user.getImage().length() > 0 ) {
			ImageDownloader id = new ImageDownloader(getContext(), img, user.getImage(), Usuario.FOLDER +"_"+user.getId(), Comun.getpixels(900, getContext()), true, false);
			// When the image string differs from the last one recorded, the downloader gets
			// setLoad_file(false). The new string is stored as saved and persisted with save, so
			// later opens find the two equal and skip this branch.
			if (!user.getImage().equals(user.getImageGuardada())) {
				id.setLoad_file(false);
				user.setImageGuardada(user.getImage());
				user.save(getContext());
			}
			id.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
		}else{
			int size = Comun.getpixels(50, getContext());
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, size, size, getContext()));
		}
		
		ListView lista = (ListView) v.findViewById(R.id.lista);
		adapter = new AdaptadorNegocio();
		lista.setAdapter(adapter);
		
		lytNuevoNegocio = (LinearLayout) v.findViewById(R.id.lytNuevoNegocio);
		txtLeyenda = (TextView) v.findViewById(R.id.lblLeyenda);
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), ActivityNuevoNegocio.class);
				// Passes the tapped row's Negocio, taken from the adapter by position, for
				// editing.
				i.putExtra(Negocio.EXTRA_OBJ, (Negocio)parent.getAdapter().getItem(position));
				getActivity().startActivityForResult(i, 0);
				Log.d("MARTA","GETACTIVITY()");
			}
		});
		
		// The button creates a Negocio for this user id. With no businesses, show the legend and
		// the button; updateData shows them too when the businesses are gone.
		Button btnNuevoNegocio = (Button) v.findViewById(R.id.btnNuevoNegocio);
		btnNuevoNegocio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActivityNuevoNegocio.class);
				i.putExtra(Negocio.EXTRA_OBJ, new Negocio(user.getId()));
				getActivity().startActivityForResult(i, 0);
			}
		});
		// Only the empty case is set here; with businesses, the legend and panel keep whatever the
		// layout gives them until updateData runs.
		if (user.getNegocios().length <= 0) {
			txtLeyenda.setText(getResources().getString(R.string.todavia_no_gestionas_negocios));
			lytNuevoNegocio.setVisibility(LinearLayout.VISIBLE);
		}
		
		return v;
	}
	
	@Override
	public void updateData(Usuario user) {
		this.user = user;
		
		// Both branches set the text and the visibility, so the view ends correct whichever way
		// the count changed.
		if (user.getNegocios().length > 0) {
			lytNuevoNegocio.setVisibility(LinearLayout.GONE);
			txtLeyenda.setText(getResources().getString(R.string.gestionas_siguientes_negocios));
		}else{
			txtLeyenda.setText(getResources().getString(R.string.todavia_no_gestionas_negocios));
			lytNuevoNegocio.setVisibility(LinearLayout.VISIBLE);
		}
		
		// Runs AdaptadorNegocio's override, which rereads the array from the new user before the
		// list redraws.
		adapter.notifyDataSetChanged();
	}
	
	class AdaptadorNegocio extends BaseAdapter{
		/**
		 * Initialised from user when the adapter is built, so user must already be set, as
		 * onCreateView does before creating it.
		 */
		Negocio[] negocios = user.getNegocios();
		
		@Override
		public void notifyDataSetChanged() {
			// Reload before notifying so getCount and getView see the current user's businesses.
			negocios = user.getNegocios();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return negocios.length;
		}

		@Override
		public Object getItem(int position) {
			return negocios[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler goes by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getActivity().getLayoutInflater().inflate(R.layout.layout_lista_mis_negocios, null);
		
			TextView lblNombre = (TextView) v.findViewById(R.id.lblNombre);
			TextView lblDireccion = (TextView) v.findViewById(R.id.lblDireccion);
			ImageView img = (ImageView) v.findViewById(R.id.imgGoogle);
			
			lblNombre.setText(negocios[position].getNombre());
			lblDireccion.setText(negocios[position].getDireccion());
			int size = Comun.getpixels(50, getContext());
			// Premium businesses show the google icon, the rest google_gris, both at the same
			// pixel size.
			if (negocios[position].isPremium()) {
				img.setImageDrawable(Comun.resizeSVG(R.raw.google, size, size, getContext()));
			}else{
				img.setImageDrawable(Comun.resizeSVG(R.raw.google_gris, size, size, getContext()));
			}
			
			return v;
		}
		
	}
}
