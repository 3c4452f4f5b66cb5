/*
 * Builds a grid of an offer's photos, three square tiles per row, with the offer's principal photo
 * first and the rest in ascending date order. onCreateView reads the offer and business from the
 * arguments, sorts the photos, then adds rows through addHorizontalBlock, which makes each new row
 * the target in actualLyt. addImage, addNewImage and addNewCandado each append one tile to that
 * row, so a row must exist before any of them runs. Premium businesses get a camera tile after the
 * photos; others get a lock tile, plus a camera tile only when there are no photos.
 */
package com.zenvotra.viuxabia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvotra.clases.Comun;
import com.zenvotra.clases.FotoOferta;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Negocio;
import com.zenvotra.clases.Oferta;

import java.util.Arrays;
import java.util.Comparator;

public class FragmentImagenesOferta extends Fragment{
	Oferta oferta;
	Negocio negocio;
	/**
	 * Row currently receiving tiles; every addHorizontalBlock call replaces it.
	 */
	LinearLayout actualLyt;
	FotoOferta[] fotos;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		oferta = getArguments().getParcelable(Oferta.EXTRA_OBJ);
		fotos = oferta.getFotos();
		negocio = getArguments().getParcelable(Negocio.EXTRA_OBJ);

		LinearLayout lytPadre = (LinearLayout) inflater.inflate(R.layout.fragment_imagenes,null);

		// Index of the next tile within the current row, 0 to 2; the first row is added up front
		// so the loop always has a row to fill.
		int position=0;
		addHorizontalBlock(lytPadre);

		// The principal photo goes first and the rest ascending by date.
		Arrays.sort(fotos, new Comparator<FotoOferta>() {

			@Override
			public int compare(FotoOferta lhs, FotoOferta rhs) {
				// The principal photo is the one whose SQL date string equals the offer's
				// principal photo string. Only the sign matters: -1000 puts lhs first, 1000 puts
				// rhs first, and two principal matches compare equal.
				if (oferta.getFotoPrincipalString().equals(lhs.getFechaStringSQL())) {
					return oferta.getFotoPrincipalString().equals(rhs.getFechaStringSQL()) ? 0 : -1000;
				}else if (oferta.getFotoPrincipalString().equals(rhs.getFechaStringSQL())) {
					return 1000;
				}else{
					// Neither photo is principal, so order by their dates' getTime values, oldest
					// first.
					return lhs.getFecha().getTime().compareTo(rhs.getFecha().getTime());
				}
			}
		});

		for (FotoOferta f:fotos){
			// A full row of three starts a new one before this photo is placed. Five photos fill
			// positions 0, 1, 2 in the first row and 0, 1 in the second, leaving position at 2.
			if (position == 3) {
				position =0;
				addHorizontalBlock(lytPadre);
			}
			addImage(f, position);
			position++;
		}

		// If the last photo filled its row, open a fresh row so the camera or lock tile has room;
		// with three photos, position ends at 3 and becomes 0 here.
		if (position == 3) {
			position=0;
			addHorizontalBlock(lytPadre);
		}

		// Equivalent to premium, or no photos at all.
		if (negocio.isPremium() || (!negocio.isPremium() && fotos.length == 0)) {
			addNewImage(position);
		}

		if (!negocio.isPremium()) {
			addNewCandado(position);
		}


		return lytPadre;
	}


	/**
	 * Appends a full-width horizontal row to lytPadre and makes it the target for later tiles.
	 */
	public void addHorizontalBlock(LinearLayout lytPadre) {
		LinearLayout lyt = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		lyt.setOrientation(LinearLayout.HORIZONTAL);
		lyt.setLayoutParams(params);
		actualLyt = lyt;

		lytPadre.addView(lyt);
	}

	public void addImage(final FotoOferta foto, int position) {
		int margin = Comun.getpixels(10, getContext());
		// Tile side is the width from Comun.getWidth less 4.2 margins, split in three, in
		// left-to-right integer arithmetic. With margin 30 and width 1080: 30*3*7 = 630, /5 = 126,
		// (1080-126)/3 = 318.
		int width = (Comun.getWidth(getContext()) - margin*3*7/5)/3;

		RelativeLayout container = new RelativeLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		// Only the middle tile gets side margins, a tenth of margin each, so 3 px when margin is
		// 30.
		if (position ==1) {
			params.rightMargin = margin/10 ;
			params.leftMargin = margin/10 ;
		}
		container.setLayoutParams(params);

		// The progress bar is added before the image, so in the RelativeLayout the image draws
		// over it.
		ProgressBar pb = new ProgressBar(getContext());
		RelativeLayout.LayoutParams paramsPB = new RelativeLayout.LayoutParams(margin*2, margin*2);
		paramsPB.addRule(RelativeLayout.CENTER_IN_PARENT);
		pb.setLayoutParams(paramsPB);
		container.addView(pb);

		RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		paramsImg.addRule(RelativeLayout.CENTER_IN_PARENT);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent (getActivity(),ActivityOfertaNuevaImagen.class);
				i.putExtra(FotoOferta.EXTRA_OBJ, foto);
				i.putExtra(Oferta.EXTRA_OBJ, oferta);
				
				// Started through the host activity with request code 0, so the result reaches the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(i, 0);
			}
		});
		img.setLayoutParams(paramsImg);
		container.addView(img);

		RelativeLayout.LayoutParams paramsPrin = new RelativeLayout.LayoutParams(margin*3, margin*3);
		paramsPrin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsPrin.rightMargin = margin;
		ImageView imgPrin = new ImageView(getContext());
		imgPrin.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Top-right badge: the on icon marks the principal photo, matched the same way as in the
		// sort.
		if (oferta.getFotoPrincipalString().equals(foto.getFechaStringSQL())) {
			imgPrin.setImageDrawable(Comun.resizeSVG(R.raw.ic_img_destacada, margin*4, margin*4, getContext()));
		}else{
			imgPrin.setImageDrawable(Comun.resizeSVG(R.raw.ic_img_destacada_off, margin*4, margin*4, getContext()));
		}
		imgPrin.setLayoutParams(paramsPrin);
		container.addView(imgPrin);
		
		actualLyt.addView(container);

		// Both downloaders load into the same ImageView. The mini URL runs on the thread pool, so
		// it is not queued behind other tasks; the full URL goes through execute, which uses
		// AsyncTask's serial executor.
		ImageDownloader downloaderMini = new ImageDownloader(getContext(), img, foto.getUrlMini(), FotoOferta.FOLDER, 50,false, true);
		downloaderMini.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);

		ImageDownloader downloader = new ImageDownloader(getContext(), img, foto.getUrl(), FotoOferta.FOLDER, width,false, false);
		downloader.execute ((Void)null);

	}

	/**
	 * Camera tile sized like addImage; its click opens ActivityOfertaNuevaImagen with the offer
	 * and no photo.
	 */
	public void addNewImage(int position) {
		int margin = Comun.getpixels(10, getContext());
		int width = (Comun.getWidth(getContext()) - margin*3*7/5)/3;

		ImageView img = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		if (position ==1) {
			params.rightMargin = margin/10 ;
			params.leftMargin = margin/10 ;
		}
		img.setLayoutParams(params);

		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, width/3, width/3, getContext()));
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent (getActivity(),ActivityOfertaNuevaImagen.class);
				// The cast selects the Parcelable overload of putExtra, since a bare null would
				// match several.
				i.putExtra(FotoOferta.EXTRA_OBJ, (Parcelable) null);
				i.putExtra(Oferta.EXTRA_OBJ, oferta);
				getActivity().startActivityForResult(i, 0);
			}
		});
		img.setBackgroundColor(getResources().getColor(android.R.color.white));
		actualLyt.addView(img);
	}

	/**
	 * Lock tile with the same sizing and background as the camera tile, but no click listener.
	 */
	public void addNewCandado(int position) {
		int margin = Comun.getpixels(10, getContext());
		int width = (Comun.getWidth(getContext()) - margin*3*7/5)/3;

		ImageView img = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		if (position ==1) {
			params.rightMargin = margin/10 ;
			params.leftMargin = margin/10 ;
		}
		img.setLayoutParams(params);

		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setImageDrawable(Comun.resizeSVG(R.raw.ic_candado, width/3, width/3, getContext()));
		img.setBackgroundColor(getResources().getColor(android.R.color.white));
		actualLyt.addView(img);
	}

}
