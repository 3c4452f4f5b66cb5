/*
 * Edits the tag list of the business held in negocio. refreshTags rebuilds both layouts from
 * scratch. The business's tags get a delete action, and each stored tag whose id the business
 * lacks gets a select action. onTagClick serves both layouts: it rebuilds the business's tag array
 * with the tag removed or appended, then redraws.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Tag;
import com.zenvotra.clases.TagsLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

/**
 * Chooses the tags of the Negocio received: a tap on one of its tags removes it, a tap on one of
 * the other tags adds it. Saving answers 35 with the business; back changes nothing.
 */
public class ActivitySetTags extends AppCompatActivity implements TagsLayout.OnTagClickListener {

	Negocio negocio;
	Tag[] todos;
	TagsLayout lytTagsNegocio, lytTagsTodos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_tags);

		negocio = getIntent().getParcelableExtra(Negocio.EXTRA_OBJ);
		try {
			// If the stored list cannot be parsed, the screen still opens, with no tags to add.
			todos = Tag.listar(this);
		} catch (JSONException e) {
			todos = new Tag[0];
			e.printStackTrace();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		int px = Comun.getpixels(30, this);
		ImageView imgEscudo = (ImageView) findViewById(R.id.imgEscudo);
		imgEscudo.setImageDrawable(Comun.resizeSVG(R.raw.escudo, px*10/3, px, this));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(Comun.resizeSVG(R.raw.ic_ab_home, px, px, this));

		lytTagsNegocio = (TagsLayout) findViewById(R.id.lytTagsNegocio);
		lytTagsTodos = (TagsLayout) findViewById(R.id.lytTagsTodos);
		lytTagsNegocio.setListener(this);
		lytTagsTodos.setListener(this);
		refreshTags();

		ImageButton btnGuardar = (ImageButton) findViewById(R.id.btnGuardar);
		int pxBtn = Comun.getpixels(34, this);
		btnGuardar.setImageDrawable(Comun.resizeSVG(R.raw.ic_tick, pxBtn, pxBtn, this));
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra(Negocio.EXTRA_OBJ, negocio);
				setResult(35, i);
				finish();
			}
		});
	}

	void refreshTags() {
		lytTagsNegocio.removeAllViews();
		lytTagsTodos.removeAllViews();
		for (Tag tag : negocio.getTags())
			lytTagsNegocio.addTag(tag, TagsLayout.ACTION_DELETE);
		for (Tag tag : todos)
			if (indexOf(tag) < 0)
				lytTagsTodos.addTag(tag, TagsLayout.ACTION_SELECT);
	}

	int indexOf(Tag tag) {
		// Linear search by id that returns the position in the business's array, or -1.
		for (int i = 0; i < negocio.getTags().length; i++)
			if (negocio.getTags()[i].getId() == tag.getId())
				return i;
		return -1;
	}

	@Override
	public void onTagClick(Tag tag, int action) {
		ArrayList<Tag> tags = new ArrayList<Tag>(Arrays.asList(negocio.getTags()));
		if (action == TagsLayout.ACTION_DELETE)
			tags.remove(indexOf(tag));
		else
			tags.add(tag);
		// After the new array replaces the old one, refreshTags moves the clicked tag to the other
		// layout.
		negocio.setTags(tags.toArray(new Tag[tags.size()]));
		refreshTags();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
