/*
 * Arranges tag chips in wrapped horizontal rows inside this vertical layout. addTag finds or
 * creates the current row, builds the chip with getTagView, measures it, and calls
 * addHorizontalBlock when the chip would not fit. actualLYT and usedWidth carry the row being
 * filled from one call to the next. Chip clicks are forwarded to the listener given to
 * setListener.
 */
package com.zenvotra.clases;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.viuxabia.R;

public class TagsLayout extends LinearLayout {
    public static final int ACTION_NONE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_SELECT = 2;
    public interface OnTagClickListener{
        void onTagClick(Tag tag, int action);
    }
    /**
     * Read when a chip is clicked, not when it is built, so setListener may be called after tags
     * are added.
     */
    OnTagClickListener listener;
    LinearLayout actualLYT = null;
    /**
     * Pixels already taken in actualLYT, each chip counted with its side margins; reset to 0
     * whenever a new row is added.
     */
    int usedWidth = 0;

    public TagsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsLayout(Context context) {
        super(context);
    }
    public void initialize(){
        // An empty layout has no child 0, so it takes the else branch. A layout whose first child
        // is a TextView is also cleared and given a fresh row; otherwise the last child becomes
        // the row to continue.
        if(!(getChildAt(0) instanceof TextView)&&getChildCount()!=0){
            actualLYT = (LinearLayout)getChildAt(getChildCount()-1);
        }else{
            removeAllViews();
            addHorizontalBlock();
        }
    }
    public void addTag(final Tag tag, final int action){
        int pixels5 = Comun.getpixels(5,getContext());
        if(!(getChildAt(0) instanceof TextView)&&getChildCount()!=0){
            actualLYT = (LinearLayout)getChildAt(getChildCount()-1);
        }else{
            removeAllViews();
            addHorizontalBlock();
        }
        LinearLayout tagV = getTagView(tag,action);
        Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        tagV.measure(display.getWidth(),display.getHeight());
        // Adds the 5-unit margin that getTagView puts on each side of the chip.
        int measuredWidth = tagV.getMeasuredWidth()+pixels5*2;
        // Example: with pixels5 = 10 and a reported width of 1080, widthAval is 980. Chips
        // measuring 200 count 220 each, so after four usedWidth is 880. A fifth would reach 1100 >
        // 980, so it opens a new row and usedWidth becomes 220.
        int widthAval = Comun.getWidth(getContext())-(pixels5*10);
        // Start a new row when the tag does not fit in the current one
        if((usedWidth+measuredWidth)>widthAval){
            addHorizontalBlock();
        }
        usedWidth+=measuredWidth;
        actualLYT.addView(tagV);
    }
    public void addHorizontalBlock(){
        usedWidth = 0;
        LinearLayout lyt = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        int pixels = Comun.getpixels(5,getContext());
        params.setMargins(pixels,pixels,pixels,pixels);
        lyt.setLayoutParams(params);
        addView(lyt);
        actualLYT = lyt;
    }
    public LinearLayout getTagView(final Tag tag, final int action){
        int pixels5 = Comun.getpixels(5,getContext());
        LinearLayout tagV = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                pixels5*6);
        params.setMargins(pixels5,0,pixels5,0);
        tagV.setLayoutParams(params);
        tagV.setBackgroundResource(R.drawable.selector_boton_app_redondeado);
        TextView txt = new TextView(getContext());
        LayoutParams paramsTxt = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paramsTxt.setMargins(pixels5,pixels5,pixels5,pixels5);
        paramsTxt.gravity = Gravity.CENTER_VERTICAL;
        txt.setLayoutParams(paramsTxt);
        txt.setText(tag.getNombre());
        txt.setTextColor(Color.WHITE);
        tagV.addView(txt);
        // Only delete-mode chips get the trailing icon, which also makes them wider.
        if(action==ACTION_DELETE) {
            ImageView img = new ImageView(getContext());
            LayoutParams paramsImg = new LayoutParams(pixels5 * 4,
                    pixels5 * 4);
            paramsImg.gravity = Gravity.CENTER_VERTICAL;
            paramsImg.setMargins(0, 0, pixels5, 0);
            img.setLayoutParams(paramsImg);
            img.setImageDrawable(Comun.resizeSVG(R.raw.ic_borrar_tag,pixels5*4,pixels5*4,getContext()));
            tagV.addView(img);
        }
        // ACTION_NONE chips get no click handler; other chips report the same tag and action they
        // were built with.
        if(action!=ACTION_NONE) {
            tagV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTagClick(tag,action);
                }
            });
        }

        return tagV;
    }

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }
}
