/*
 * Lists the user's offers by title and description, and a tap opens ActivityNuevaOferta with that
 * offer, started for a result on the host activity. The user comes from the arguments. updateData
 * replaces it and calls the adapter's notifyDataSetChanged, whose override rereads the offers
 * array before the list redraws.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.Usuario;

public class FragmentMisProductos extends Fragment implements ActivityPrivado.UpdatableFragment{
	
	Usuario user;
	AdaptadorOferta adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mis_productos, null);
		
		// Must be set before the adapter below is created, since the adapter reads the offers when
		// it is constructed.
		user = getArguments().getParcelable(Usuario.EXTRA_OBJ);
		
		ListView lista = (ListView) v.findViewById(R.id.lista);
		adapter = new AdaptadorOferta();
		lista.setAdapter(adapter);
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), ActivityNuevaOferta.class);
				i.putExtra(Oferta.EXTRA_OBJ, (Oferta)parent.getAdapter().getItem(position));
				getActivity().startActivityForResult(i, 0);
				
			}
		});
		
		return v;
	}
	
	@Override
	public void updateData(Usuario user) {
		this.user = user;
		// Runs AdaptadorOferta's override, which reloads the offers from the new user.
		adapter.notifyDataSetChanged();
	}
	
	class AdaptadorOferta extends BaseAdapter{
		/**
		 * Snapshot of the offers; only notifyDataSetChanged replaces it.
		 */
		Oferta[] ofertas = user.getOfertas();
		
		@Override
		public void notifyDataSetChanged() {
			ofertas = user.getOfertas();
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return ofertas.length;
		}

		@Override
		public Object getItem(int position) {
			return ofertas[position];
		}

		@Override
		public long getItemId(int position) {
			// All rows use id 0; clicks go by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getActivity().getLayoutInflater().inflate(R.layout.layout_lista_mis_productos, null);
			
			TextView lblNombre = (TextView) v.findViewById(R.id.lblTitulo);
			TextView lblDireccion = (TextView) v.findViewById(R.id.lblDireccion);
			
			lblNombre.setText(ofertas[position].getTitulo());
			// The description fills the view with id lblDireccion.
			lblDireccion.setText(ofertas[position].getDescripcion());
			
			return v;
		}
		
	}
}
