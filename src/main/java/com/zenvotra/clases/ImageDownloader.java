/*
 * Loads a bitmap from a URL into an ImageView on a background thread and keeps a PNG copy in a
 * subfolder of the app cache directory. The constructor hides the view and at once shows any
 * cached copy. doInBackground then reads the cache again or downloads the image. onPostExecute
 * shows the result, or a camera placeholder on failure, and calls the listener. Round drawing,
 * cropping, the zoom attacher and forced reload are set through setters, which must be called
 * before execute so both the background and display steps see them.
 */
package com.zenvotra.clases;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zenvotra.photoview.PhotoViewAttacher;
import com.zenvotra.photoview.RoundImage;
import com.zenvotra.viuxabia.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader extends AsyncTask<Void, Integer, Bitmap> {
	public interface OnPostImageDownload{
		public void onPostImageDownload(Bitmap bitmap);
	}
	OnPostImageDownload listener;
	/**
	 * Holds the view id captured at construction. onPostExecute draws only while the view still
	 * has this id, so a view whose id changed after the task started is left alone.
	 */
	int objId=0;
	boolean hasResize=false;
	Context c;
	ImageView img; 
	String url, folder;
	int width;
	boolean round, load_file;
	boolean mini;
	PhotoViewAttacher.OnPhotoViewAttacherNoAction attacherListener;
    public ImageDownloader(Context context,ImageView img, String url,String folder, int width, boolean round, boolean mini) {
    	this.c=context;
    	this.img=img; 
    	if(img!=null){
    		img.setVisibility(View.INVISIBLE);
    		objId=this.img.getId();
    	}
    	this.url=url;
    	this.width=width;
    	this.folder=folder;
    	this.round=round;
    	this.mini=mini;
    	
    	File root = new File(c.getCacheDir().getAbsolutePath() + File.separator+folder);
    	
		// The cache file name is the text after the last '/' in url, so a URL ending in /a/b.png
		// maps to cacheDir/folder/b.png. Two URLs with the same last segment share one file.
		File f = new File(root.getPath() + File.separator + url.substring(url.lastIndexOf("/")+1));
		if(f.exists()){
			Bitmap bitmap =BitmapFactory.decodeFile(f.getPath());
			if(bitmap!=null && img!=null){
				img.setVisibility(View.VISIBLE);
				setImage(bitmap);
			}
		}
    }
    public OnPostImageDownload getListener() {
		return listener;
	}
	public void setListener(OnPostImageDownload listener) {
		this.listener = listener;
	}
	@Override
	protected Bitmap doInBackground(Void... parametros) {
		Bitmap bmp = null;
		try {
			File root = new File(c.getCacheDir().getAbsolutePath() + File.separator+folder);
			if (!root.exists()) {
				root.mkdirs();
			}
			
			File f = new File(root.getPath() + File.separator + url.substring(url.lastIndexOf("/")+1));
			
			// With load_file set, the cached file is skipped and the image is downloaded again.
			// Unless mini is set, the download is then rewritten to the cache.
			if(f.exists() && !load_file){
				bmp =BitmapFactory.decodeFile(f.getPath());
			}
			// A cached file that does not decode is fetched again.
			if(bmp==null){
				BufferedInputStream stream  = new BufferedInputStream((InputStream)new URL(url).getContent());
				
				bmp = BitmapFactory.decodeStream(stream);
				stream.close();
				
				// Mini images are never written to the cache. A full image is always stored as
				// PNG, whatever its source format.
				if (bmp!=null  && !mini) {
    	        	if (!f.exists()) {
    					f.createNewFile();
    				}
    				FileOutputStream stream2 = new FileOutputStream(f);
    				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream2);
    				stream2.close();
    	        }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bmp;
	}
	@Override
	protected void onPostExecute(Bitmap bmp) {
		super.onPostExecute(bmp);
		if(bmp!=null && img!=null){
			if(objId==img.getId()){
				img.setVisibility(View.VISIBLE);
				setImage(bmp);
			}
		}else if(img!=null && objId==img.getId()){
			img.setVisibility(View.VISIBLE);
			setDefaultImage();
		}
		if (bmp != null && listener!=null) {
			listener.onPostImageDownload(bmp);
		}
	}
	public void setLoad_file(boolean load_file) {
		this.load_file = load_file;
	}
	public void setImage(Bitmap bitmap){
		if(round){
			img.setImageDrawable(new RoundImage(bitmap));
		}else{
			// CENTER_CROP is set on the view only when there is no attacher. With an attacher, the
			// attacher gets the scale type instead.
			if(attacherListener==null)img.setScaleType(ScaleType.CENTER_CROP);
			Bitmap bmp=bitmap;
			if(hasResize)bmp=resizeImage(bitmap);
			img.setImageBitmap(bmp);
			if(attacherListener!=null){
				PhotoViewAttacher attacher = new PhotoViewAttacher(img);
				attacher.setNoActionListener(attacherListener);
				attacher.setScaleType(ScaleType.CENTER_CROP);
			}
		}
	}
	public void setDefaultImage(){
		// The placeholder is the camera SVG scaled to a square of Comun.getpixels(50, c) pixels.
		int i=Comun.getpixels(50, c);
		Bitmap bitmap =Comun.drawableToBitmap(Comun.resizeSVG(R.raw.ic_camera, i, i, c));
		if(round){
			img.setImageDrawable(new RoundImage(bitmap));
		}else{
			if(attacherListener==null)img.setScaleType(ScaleType.CENTER_INSIDE);
			img.setImageBitmap(bitmap);
			if(attacherListener!=null){
				PhotoViewAttacher attacher = new PhotoViewAttacher(img);
				attacher.setNoActionListener(attacherListener);
				attacher.setScaleType(ScaleType.CENTER_INSIDE);
			}
		}
	}
	public Bitmap resizeImage(Bitmap srcBmp) {
		Bitmap bitmap;
		try {
			// Cuts a frame whose width to height is 3:2. For example, with 900x300, 900/3=300 is
			// at least 300/2=150, so the frame starts at x=(300-150)/2=75 and is 300*3/2=450 wide
			// and 300 high.
			if(srcBmp.getWidth()/3>=srcBmp.getHeight()/2){
				bitmap = Bitmap.createBitmap(srcBmp, (srcBmp.getWidth()/3-srcBmp.getHeight()/2)/2, 0, (srcBmp.getHeight())*3/2, srcBmp.getHeight());
			}else{
				bitmap = Bitmap.createBitmap(srcBmp, 0, (srcBmp.getHeight()/2-srcBmp.getWidth()/3)/2, srcBmp.getWidth(), (srcBmp.getWidth())*2/3);
			}
		}catch(IllegalArgumentException e) {
	         bitmap = srcBmp;
	    }		 
	  
		return bitmap;
	}
	public void setAttacher(PhotoViewAttacher.OnPhotoViewAttacherNoAction attacherListener) {
		this.attacherListener = attacherListener;
	}
	public void setHasResize(boolean hasResize) {		
		this.hasResize = hasResize;
	}
}
