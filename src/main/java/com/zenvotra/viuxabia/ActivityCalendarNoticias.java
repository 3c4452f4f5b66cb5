/*
 * Shows a month calendar and lists the news that fall on the chosen day. onCreate copies all news
 * from the local database once. setDia then filters that copy into noticiasDia for today and again
 * for each day picked, and the inner adapter lists that list. Tapping a row opens the news item.
 * The home button, or a refresh or home result coming back, closes this screen and passes the code
 * to the caller.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.clases.AdaptadorBD;
import com.zenvotra.clases.Comun;
import com.zenvotra.clases.DiaNoticia;
import com.zenvotra.clases.Noticia;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Agenda: a month view starting on today and the news that have the picked day. Result codes 12
 * and 13 are passed back to the caller, as ActivityFiestas does.
 */
public class ActivityCalendarNoticias extends AppCompatActivity {

	Noticia[] noticias;
	ArrayList<Noticia> noticiasDia = new ArrayList<Noticia>();
	AdaptadorNoticias adapter = new AdaptadorNoticias();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_noticias);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// px is 30 dp in pixels, and the shield is drawn 10/3 as wide as it is high; a px of 90
		// gives 300x90.
		int px = Comun.getpixels(30, this);
		ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, px*10/3, px, this));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, px, px, this));

		ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);
		int dimHome = Comun.getpixels(34, this);
		btnHome.setImageDrawable(Comun.resizeSVG(R.raw.ic_home, dimHome, dimHome, this));
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(MainActivity.RESULT_HOME);
				finish();
				// Passing 0 for both animations closes the screen with no transition.
				overridePendingTransition(0, 0);
			}
		});

		// The database is open only while the news are copied into memory. setDia works on this
		// snapshot, so news stored later show only when the screen is built again.
		AdaptadorBD bd = new AdaptadorBD(this);
		bd.abrir();
		noticias = bd.getNoticias();
		bd.cerrar();

		ListView lista = (ListView) findViewById(R.id.lista);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ActivityCalendarNoticias.this, ActivityNoticia.class);
				// position indexes noticiasDia, which is the same list the adapter draws its rows
				// from.
				i.putExtra(Noticia.EXTRA_ID, noticiasDia.get(position).getId());
				startActivityForResult(i, 0);
			}
		});

		CalendarView calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setDate(Calendar.getInstance().getTimeInMillis());
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				Calendar dia = Calendar.getInstance();
				// The listener's month is zero-based like Calendar's, so it is passed straight to
				// set. The hour stays the current one, which does not matter because only the
				// formatted day is compared.
				dia.set(year, month, dayOfMonth);
				setDia(dia);
			}
		});
		// Fills the list for today before any day is picked.
		setDia(Calendar.getInstance());
	}

	/**
	 * Keeps the news that have a day equal to dia; days are compared as yyyy-MM-dd texts.
	 */
	void setDia(Calendar dia) {
		String fecha = Comun.getFormatterFecha().format(dia.getTime());
		noticiasDia.clear();
		for (Noticia noticia : noticias) {
			for (DiaNoticia d : noticia.getDias()) {
				// The break adds a news item only once, even when several of its days match. An
				// item with no days is never listed.
				if (fecha.equals(Comun.getFormatterFecha().format(d.getFecha().getTime()))) {
					noticiasDia.add(noticia);
					break;
				}
			}
		}
		// Without this call the ListView keeps the rows of the previous day.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Any other result, such as a plain back from the news screen, leaves this screen open.
		if (result == MainActivity.RESULT_REFRESH || result == MainActivity.RESULT_HOME) {
			setResult(result);
			finish();
		}
	}

	/**
	 * Rows come from noticiasDia, and each row's id is the news id.
	 */
	class AdaptadorNoticias extends BaseAdapter {

		@Override
		public int getCount() {
			return noticiasDia.size();
		}

		@Override
		public Object getItem(int position) {
			return noticiasDia.get(position);
		}

		@Override
		public long getItemId(int position) {
			return noticiasDia.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old texts, so both labels are set on every call.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.row_noticia_calendar, null);
			((TextView) convertView.findViewById(R.id.lblTitulo)).setText(noticiasDia.get(position).getTitulo());
			((TextView) convertView.findViewById(R.id.lblEncabezado)).setText(noticiasDia.get(position).getEncabezado());
			return convertView;
		}
	}
}
