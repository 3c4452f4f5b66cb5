/*
 * Builds a grid of a business's photos, three to a row, followed by an add-photo tile and, for
 * non-premium businesses, a lock tile. Rows are LinearLayouts appended to the inflated parent.
 * actualLyt points at the newest row and each add method puts its tile there, so
 * addHorizontalBlock must run before the first tile. The photos are sorted with the main photo
 * first, and a tile's slot in its row only sets the middle tile's side margins. Tapping a photo or
 * the add tile opens ActivityNegocioNuevaImagen for a result.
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
import com.zenvotra.clases.FotoNegocio;
import com.zenvotra.clases.ImageDownloader;
import com.zenvotra.clases.Negocio;

import java.util.Arrays;
import java.util.Comparator;

public class FragmentImagenesNegocio extends Fragment {
	/**
	 * Row that receives the next tile. Each addHorizontalBlock call replaces it.
	 */
	LinearLayout actualLyt;
	FotoNegocio[] fotos;
	Negocio negocio;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		negocio = getArguments().getParcelable(Negocio.EXTRA_OBJ);
		fotos = negocio.getFotos();
		LinearLayout lytPadre = (LinearLayout) inflater.inflate(R.layout.fragment_imagenes, null);
		// Slot in the current row, from 0 to 2. It reaches 3 only just before a new row is
		// started.
		int position = 0;
        addHorizontalBlock(lytPadre);
        // The main photo is the one whose SQL date string equals the business's main-photo string.
        // It sorts ahead of all others, and the rest follow in ascending date order.
        Arrays.sort(fotos, new Comparator<FotoNegocio>() {
            @Override
            public int compare(FotoNegocio o1, FotoNegocio o2) {
                if(negocio.getFotoPrincipalString().equals(o1.getFechaStringSQL()))
                	return negocio.getFotoPrincipalString().equals(o2.getFechaStringSQL())?0:-1000;
                return negocio.getFotoPrincipalString().equals(o2.getFechaStringSQL())?1000:
                		o1.getFecha().getTime().compareTo(o2.getFecha().getTime());
            }
        });
        // Three images per row
        for(FotoNegocio fotoNegocio:fotos){
        	if(position == 3){
        		position = 0;
        		addHorizontalBlock(lytPadre);
        	}
        	addImage(fotoNegocio, position);
        	position++;
        }
        // Opens a fresh row when the last photo filled one, so trailing tiles never land in a full
        // row. Two trailing tiles appear only for a non-premium business with no photos, at slots
        // 0 and 1, so no row holds more than three.
        if(position == 3){
    		position = 0;
    		addHorizontalBlock(lytPadre);
    	}
        
        // Premium businesses always get the add tile, others only while they have no photos.
        // Non-premium businesses also get the lock tile, in the next slot.
        if(negocio.isPremium() || (!negocio.isPremium()&&fotos.length==0)){
        	addNewImage(position);
        	position++;
        }
        if(!negocio.isPremium()){
        	addNewCandado(position);
        }
        return lytPadre;
    }
    
    public void addHorizontalBlock(LinearLayout lytPadre){
        LinearLayout lyt = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lyt.setOrientation(LinearLayout.HORIZONTAL);
        lyt.setLayoutParams(params);
        actualLyt = lyt;
        lytPadre.addView(lyt);
    }
    public void addImage(FotoNegocio foto, int position){
        int margin = Comun.getpixels(10, getContext());
        // Three equal squares share the width left after margin*21/5. For example, a width of 1080
        // and a margin of 30 give (1080 - 126) / 3 = 318 px per side.
        int width = (Comun.getWidth(getContext()) - margin*21/5)/3;
        RelativeLayout lytMain = new RelativeLayout(getContext());
        LinearLayout.LayoutParams paramsLytMain = new LinearLayout.LayoutParams(width ,width);
        // Only the middle slot gets side margins, margin/10 on each side.
        if(position == 1){
        	paramsLytMain.rightMargin = margin/10;
            paramsLytMain.leftMargin = margin/10;
        }
        lytMain.setLayoutParams(paramsLytMain);
        // The spinner is added first, so the image view added after it draws on top of it.
        ProgressBar pb = new ProgressBar(getContext());
        RelativeLayout.LayoutParams paramsPB = new RelativeLayout.LayoutParams(margin*2, margin*2);
        paramsPB.addRule(RelativeLayout.CENTER_IN_PARENT);
        pb.setLayoutParams(paramsPB);
        lytMain.addView(pb);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        paramsImg.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ActivityNegocioNuevaImagen.class);
                i.putExtra(FotoNegocio.EXTRA_OBJ, foto);
                i.putExtra(Negocio.EXTRA_OBJ, negocio);
                // Started from the activity, so the result goes to the activity's onActivityResult
                // rather than to this fragment's.
                getActivity().startActivityForResult(i, 0);
            }
        });
        img.setLayoutParams(paramsImg);
        lytMain.addView(img);
        
        RelativeLayout.LayoutParams paramsPrin = new RelativeLayout.LayoutParams(margin*3, margin*3);
        paramsPrin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsPrin.rightMargin = margin;
        ImageView imgPrin = new ImageView(getContext());
        imgPrin.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The star overlay is lit only for the main photo, which is matched the same way as in the
        // sort.
        if(negocio.getFotoPrincipalString().equals(foto.getFechaStringSQL())){
        	imgPrin.setImageDrawable(Comun.resizeSVG(R.raw.ic_img_destacada, margin*4, margin*4, getContext()));
        } else{
        	imgPrin.setImageDrawable(Comun.resizeSVG(R.raw.ic_img_destacada_off, margin*4, margin*4, getContext()));
        }
        imgPrin.setLayoutParams(paramsPrin);
        lytMain.addView(imgPrin);
        
        actualLyt.addView(lytMain);
        // Load the thumbnail first, then the full-size image
        ImageDownloader id = new ImageDownloader(getContext(), img, foto.getUrlMini(), FotoNegocio.FOLDER, 50, false, true);
        // The thumbnail runs on the thread pool so it is not queued behind full-size downloads,
        // which go one at a time through AsyncTask's default serial executor.
        id.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        ImageDownloader id2 = new ImageDownloader(getContext(), img, foto.getUrl(), FotoNegocio.FOLDER, width, false, false);
        id2.execute((Void) null);
    }
    /**
     * Add-photo tile: a white square with a camera icon, sized and spaced like a photo tile.
     */
    public void addNewImage(int position){
        int margin = Comun.getpixels(10, getContext());
        int width = (Comun.getWidth(getContext()) - margin*21/5)/3;
        ImageView img = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        if(position == 1){
        	params.rightMargin = margin/10;
            params.leftMargin = margin/10;
        }
        img.setLayoutParams(params);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img.setImageDrawable(Comun.resizeSVG(R.raw.ic_camera, width/3, width/3, getContext()));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ActivityNegocioNuevaImagen.class);
                // Sends the same photo extra key as a photo tile, but with no photo. The cast
                // makes Java pick the Parcelable overload of putExtra.
                i.putExtra(FotoNegocio.EXTRA_OBJ, (Parcelable)null);
                i.putExtra(Negocio.EXTRA_OBJ, negocio);
                getActivity().startActivityForResult(i, 0);
            }
        });
        img.setBackgroundColor(getResources().getColor(android.R.color.white));
        actualLyt.addView(img);
    }
    
	/**
	 * Lock tile for non-premium businesses. It has the same size and spacing as the other tiles
	 * but no click handler.
	 */
	public void addNewCandado(int position){
        int margin = Comun.getpixels(10, getContext());
        int width = (Comun.getWidth(getContext()) - margin*21/5)/3;
        ImageView img = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        if(position == 1){
        	params.rightMargin = margin/10;
            params.leftMargin = margin/10;
        }
        img.setLayoutParams(params);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img.setImageDrawable(Comun.resizeSVG(R.raw.ic_candado, width/3, width/3, getContext()));
        img.setBackgroundColor(getResources().getColor(android.R.color.white));
        actualLyt.addView(img);
    }
}
