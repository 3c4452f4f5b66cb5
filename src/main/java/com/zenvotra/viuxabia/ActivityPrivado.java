/*
 * Hosts the owner's private area: a three-tab pager, plus buttons for home, a new offer and the
 * premium screen. The pager adapter passes the user to each fragment it creates as an argument and
 * records the fragment by position in fragments. When a started screen returns, the user is read
 * again from storage and handed to each recorded fragment that still has a view. A refresh result
 * closes this activity instead and passes the refresh on to the caller.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Oferta;
import com.zenvotra.clases.Usuario;

/**
 * Private area of the owner: tabs with his businesses, his offers and the offers calendar. The
 * fragments start their screens through this activity, so every result refreshes them.
 */
public class ActivityPrivado extends AppCompatActivity {

	/**
	 * Each tab fragment implements this, so onActivityResult can hand it the reloaded user without
	 * knowing its class.
	 */
	public interface UpdatableFragment {
		void updateData(Usuario user);
	}

	Usuario user;
	/**
	 * One slot per tab, filled by getItem. A slot stays null until the pager creates that page.
	 */
	UpdatableFragment[] fragments = new UpdatableFragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privado);

		// This is the user as handed over in the intent; it is replaced only after a started
		// screen returns.
		user = getIntent().getParcelableExtra(Usuario.EXTRA_OBJ);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		int px = Comun.getpixels(30, this);
		ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, px*10/3, px, this));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, px, px, this));

		//PESTAÑAS
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		tabLayout.setupWithViewPager(viewPager);

		//BOTONES
		ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);
		int pxBtn = Comun.getpixels(34, this);
		btnHome.setImageDrawable(Comun.resizeSVG(R.raw.ic_home, pxBtn, pxBtn, this));
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main screen reloads the listing, so the owner's changes show there.
				setResult(MainActivity.RESULT_REFRESH);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		findViewById(R.id.btnNuevaOferta).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ActivityNuevaOferta works on the first business of the user.
				if (user.getNegocios().length > 0) {
					Intent i = new Intent(ActivityPrivado.this, ActivityNuevaOferta.class);
					// A new empty Oferta is handed over for the next screen to fill.
					i.putExtra(Oferta.EXTRA_OBJ, new Oferta());
					startActivityForResult(i, 0);
				} else
					Toast.makeText(ActivityPrivado.this, getResources().getString(R.string.todavia_no_gestionas_negocios), Toast.LENGTH_LONG).show();
			}
		});
		findViewById(R.id.btnPremium).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ActivityPrivado.this, ActivityPremium.class), 0);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == MainActivity.RESULT_REFRESH) {
			setResult(resultCode);
			finish();
			// return skips reloading the user, since this screen is already finishing.
			return;
		}
		// The screens below save the user, so it is read again and handed to the fragments shown.
		user = Usuario.getUsuario(this);
		for (UpdatableFragment f : fragments) {
			// Only fragments with a live view are updated; a recorded fragment whose view is gone
			// is skipped.
			if (f != null && ((Fragment) f).getView() != null)
				f.updateData(user);
		}
	}

	class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			switch (position) {
				// Position 0 and 1 map to fixed tabs, and any other position gives the calendar,
				// in line with getCount's 3 and getPageTitle.
				case 0:
					f = new FragmentMisNegocios();
					break;
				case 1:
					f = new FragmentMisProductos();
					break;
				default:
					f = new FragmentCalendarioOferta();
					break;
			}
			Bundle b = new Bundle();
			b.putParcelable(Usuario.EXTRA_OBJ, user);
			f.setArguments(b);
			// The cast requires each of the three fragments to implement UpdatableFragment. A page
			// created again replaces the older entry at its position.
			fragments[position] = (UpdatableFragment) f;
			return f;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return "Mis negocios";
				case 1:
					return "Mis ofertas";
				default:
					return "Calendario";
			}
		}
	}
}
