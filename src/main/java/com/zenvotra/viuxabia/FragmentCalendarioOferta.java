/*
 * Shows a month calendar of a user's offers next to a list of those offers, and lets the user set
 * an offer on a tapped day. The grid adapter and the list both take their offers from the shared
 * user field. The ofertas array, filled by the list adapter, supplies the index used for popup
 * menu ids and palette colors, so each popup icon matches its list swatch. Tapping a day stores it
 * in selectedDay and opens a popup of offers. Picking one sends an insertDiaOferta request, whose
 * reply replaces the stored business and redraws both adapters.
 */
package com.zenvotra.viuxabia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.clases.CalendarAdapterOfertas;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.DiaOferta;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.SoapController;
import com.zenvotra.clases.Usuario;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCalendarioOferta extends Fragment implements ActivityPrivado.UpdatableFragment {
	/**
	 * Seventeen colors. An offer's index picks one through getColorPosition, both for its list
	 * swatch and for its popup icon.
	 */
	public static final String[] colors = { "#e16d6d", "#e1A46d", "#cfe16d",
			"#a6e16d", "#83e16d", "#6de1d7", "#6dafe1", "#6d83e1", "#8e6de1",
			"#e16db1", "#e16d90", "#e9dd2b", "#07be8c", "#e74475", "#454de3", "#2e339b",
			"#5156ae"
	};
	// Wraps around the palette when there are more offers than colors
	public static int getColorPosition(int position){
		// Subtracts the palette length until the index fits: with 17 colors, 20 becomes 3, and 37
		// becomes 20 and then 3. Negative input comes back unchanged.
		return position >= colors.length?getColorPosition(position-colors.length):position;
	}
	/**
	 * Day last tapped in the grid. The popup's click handler reads it, so it must be set before
	 * showPopup runs.
	 */
	Calendar selectedDay;
	Usuario user;
	public Calendar month;
	public ArrayList<String> items;
	TextView title;
	public CalendarAdapterOfertas adapter;
	AdaptadorOferta ofertasAdapter;
	/**
	 * Offers behind the list and the popup, reloaded from user whenever ofertasAdapter is
	 * notified. A menu item's id is an index into this array.
	 */
	Oferta[] ofertas;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_calendar_oferta, null);
		// The arguments must carry a Usuario under Usuario.EXTRA_OBJ, because the adapters below
		// read its offers straight away.
		user = getArguments().getParcelable(Usuario.EXTRA_OBJ);
		month = Calendar.getInstance();
		items = new ArrayList<String>();
		// The calendar adapter is built with this same month object, which the previous and next
		// buttons change before calling refreshCalendar.
		adapter = new CalendarAdapterOfertas(getContext(), month, user.getOfertas());
		GridView gridview = ((GridView) v.findViewById(R.id.gridview));
		gridview.setAdapter(adapter);
		title = ((TextView) v.findViewById(R.id.title));
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

		TextView previous = ((TextView) v.findViewById(R.id.previous));
		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// January rolls back to December of the previous year, set to day 1. Any other
				// month steps back by one, also set to day 1 so a 31st cannot overflow.
				if (month.get(Calendar.MONTH) == month
						.getActualMinimum(Calendar.MONTH)) {
					month.set((month.get(Calendar.YEAR) - 1),
							month.getActualMaximum(Calendar.MONTH), 1);
				} else {
					month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) - 1, 1);
				}
				refreshCalendar();
			}
		});

		TextView next = ((TextView) v.findViewById(R.id.next));
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// December rolls over to January of the next year, set to day 1; any other month
				// steps on by one, also on day 1.
				if (month.get(Calendar.MONTH) == month
						.getActualMaximum(Calendar.MONTH)) {
					month.set((month.get(Calendar.YEAR) + 1),
							month.getActualMinimum(Calendar.MONTH), 1);
				} else {
					month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 1);
				}
				refreshCalendar();

			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Each grid cell's item is a Calendar for that day.
				selectedDay =  (Calendar) parent.getAdapter().getItem(position);
				// Dates are compared as formatted strings, so only the day counts, not the time.
				// Today is always open. Other days need a premium business on the user read
				// through Usuario.getUsuario, or else a toast explains the limit.
				if (Comun.getFormatterFecha().format(selectedDay.getTime())
						.equals(Comun.getFormatterFecha().format(Calendar.getInstance().getTime()))) {
					showPopup(v);
				} else if(Usuario.getUsuario(getContext()).anyNegocioPremiun()){
					showPopup(v);
				} else {
					Toast.makeText(getContext(), getResources().getString(R.string.para_crear_mas_dias_premium), Toast.LENGTH_LONG).show();
				}
			}



		});
		
		ListView lista = ((ListView)v.findViewById(R.id.lista));
		ofertasAdapter = new AdaptadorOferta();
		lista.setAdapter(ofertasAdapter);
		
		return v;
	}
	
	public void showPopup(View v){
		PopupMenu popup = new PopupMenu(getContext(), v);
		// Force the popup menu to show item icons via reflection
		try {

			Field[] fields = popup.getClass().getDeclaredFields();

			for (Field field : fields) {

				if ("mPopup".equals(field.getName())) {

					field.setAccessible(true);

					Object menuPopupHelper = field.get(popup);

					Class classPopupHelper = Class.forName(menuPopupHelper

							.getClass().getName());

					Method setForceIcons = classPopupHelper.getMethod(

					"setForceShowIcon", boolean.class);

					setForceIcons.invoke(menuPopupHelper, true);

					break;

				}

			}

		} catch (Exception e) {

			// A reflection failure is only printed, and the menu still opens, possibly without
			// icons.
			e.printStackTrace();

		}
		// One menu item per offer, with both its item id and its order equal to its index in
		// ofertas.
		for(int i=0; i<ofertas.length; i++){
			// mutate() gives this copy its own state, so coloring it does not recolor the other
			// icons built from the same square drawable.
			GradientDrawable bgShape = (GradientDrawable) getResources().getDrawable(R.drawable.square).mutate();
			popup.getMenu().add(0, i, i, ofertas[i].getTitulo());
			bgShape.setColor(Color.parseColor(colors[getColorPosition(i)]));
			popup.getMenu().findItem(i).setIcon(bgShape);
		}
		popup.setOnMenuItemClickListener(new OnPopupMenuClick(v));
		popup.show();
	}

	/**
	 * Handles the choice of an offer for the tapped cell. The cell view is kept so it can be
	 * colored at once, before the server answers.
	 */
	class OnPopupMenuClick implements PopupMenu.OnMenuItemClickListener{
		View v;
		public OnPopupMenuClick(View v){
			this.v = v;
		}
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			v.setBackgroundColor(Color.parseColor(colors[getColorPosition(item.getItemId())]));
			// Finds the offer already set on selectedDay by scanning every day of every offer. The
			// last match wins, and 0 is sent when the day has none.
			int idOfertaVieja = 0;
			for(Oferta oferta:ofertas){
				for(DiaOferta dia : oferta.getDias()){
					if(Comun.getFormatterFecha().format(selectedDay.getTime()).equals(Comun.getFormatterFecha().format(dia.getFecha().getTime()))){
						idOfertaVieja = dia.getIdOferta();
					}
				}
			}
			// Maps the menu item id back to its offer index.
			int idOferta = ofertas[item.getItemId()].getId();
			String fecha = Comun.getFormatterFecha().format(selectedDay.getTime());
			SoapDiaOferta soap = new SoapDiaOferta(getContext(), getResources().getString(R.string.actualizando),idOferta);
			// The arguments after the method name go in name/value pairs: idOferta, idOfertaVieja
			// and fecha.
			soap.execute("insertDiaOferta", "idOferta", String.valueOf(idOferta), "idOfertaVieja", String.valueOf(idOfertaVieja), "fecha", fecha);
			return true;
		}
		
	}
	
	/**
	 * Request that sets an offer on a day and handles the reply in onPostExecute.
	 */
	class SoapDiaOferta extends SoapController{
		int idOferta;

		protected SoapDiaOferta(Context ctx, String message, int idOferta) {
			super(ctx, message);
			this.idOferta = idOferta;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null reply means no connection, and the string 0 means the server refused the
			// change. In both cases no local data is updated.
			if(result == null){
				Toast.makeText(ctx, getResources().getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
			} else if(result.equals("0")){
				Toast.makeText(ctx, getResources().getString(R.string.error_realizando_cambios), Toast.LENGTH_LONG).show();
			} else {
				// Starts from the stored user, not the field, and stores it back in the field so
				// later redraws read the updated offers.
				user = Usuario.getUsuario(ctx);
				try {
					// The returned business replaces the stored one. The calendar and the offers
					// list are then redrawn with its offers, and the user is saved locally.
					user.resetNegocio(new Negocio(new JSONObject(result).getJSONObject("negocio")));
					adapter.setOfertas(user.getOfertas());
					adapter.notifyDataSetChanged();
					ofertasAdapter.notifyDataSetChanged();
					user.save(getContext());
					Toast.makeText(ctx, getResources().getString(R.string.oferta_editado_correctamente), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					Toast.makeText(ctx, getResources().getString(R.string.error_realizando_cambios), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			
			// Called on every outcome, after any local updates.
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Redraws the grid for the current month and updates the title to match.
	 */
	public void refreshCalendar() {
		
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

	}
	
	class AdaptadorOferta extends BaseAdapter{

		/**
		 * Fills the shared ofertas array from user when the adapter is created.
		 */
		public AdaptadorOferta(){
			ofertas = user.getOfertas();
		}
		
		
		@Override
		public void notifyDataSetChanged() {
			// Reloads ofertas from user first, so a new user or business is seen before the list
			// redraws.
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh. Its colored square uses the same palette index as the
			// popup icons.
			View v = getActivity().getLayoutInflater().inflate(R.layout.layout_lista_mis_productos_calendar, null);
			TextView lblNombre = ((TextView) v.findViewById(R.id.lblTitulo));
			TextView lblDireccion = ((TextView) v.findViewById(R.id.lblDireccion));
			lblNombre.setText(ofertas[position].getTitulo());
			lblDireccion.setText(ofertas[position].getDescripcion());
			v.findViewById(R.id.cuadrado).setBackgroundColor(Color.parseColor(colors[getColorPosition(position)]));
			return v;
		}
		
	}
	
	@Override
	public void updateData(Usuario user) {
		// Storing the user first matters, because the list's notify reloads ofertas from this
		// field.
		this.user = user;
		ofertasAdapter.notifyDataSetChanged();
		adapter.setOfertas(user.getOfertas());
		adapter.notifyDataSetChanged();
	}
}
