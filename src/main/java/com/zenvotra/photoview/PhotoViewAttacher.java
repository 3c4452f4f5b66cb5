package com.zenvotra.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * El attacher de PhotoView que además avisa cuando un toque acaba sin zoom: las pantallas de fotos
 * lo usan para pasar a la foto anterior o a la siguiente.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public interface OnPhotoViewAttacherNoAction {
        // event: el último evento del toque; downX: la x donde empezó
        boolean onNoAction(MotionEvent event, float downX);
    }

    OnPhotoViewAttacherNoAction noActionListener;
    float downX;

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    public void setNoActionListener(OnPhotoViewAttacherNoAction noActionListener) {
        this.noActionListener = noActionListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = super.onTouch(v, ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Sin zoom: la foto no se ha movido
                if (noActionListener != null && getScale() <= getMinimumScale())
                    handled = noActionListener.onNoAction(ev, downX) || handled;
                break;
        }
        return handled;
    }
}
