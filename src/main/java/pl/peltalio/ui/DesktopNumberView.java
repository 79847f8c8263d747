/*
 * TextView that shows numbers in an LCD-style font loaded from the app assets, grey when inactive
 * and white after setActive(true).
 */
package pl.peltalio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DesktopNumberView extends TextView {

	
	public DesktopNumberView(Context context){
		this(context, null);
	}

    public DesktopNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesktopNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/LCDML___.TTF"));
        this.setTextColor(Color.parseColor("#676767"));
    }
    
    public void setValue(String value){
    	this.setText(value);
    }
    
    public void setSize(int size){
    	this.setTextSize(size);
    }
    
    public void setPaddings(int padding){
    	// Insets scale from one value and truncate to int: padding 10 gives left 11, top 9, right
    	// 11, bottom 15.
    	this.setPadding((int)(padding*1.1f),(int) (padding*0.9f), (int)(padding*1.1f), (int)(padding*1.5f));
    }
    
    public void setActive(boolean set){
    	if(set)
    		this.setTextColor(Color.WHITE);
    	else
    		this.setTextColor(Color.parseColor("#676767"));
    }
    
    
    /**
     * Parses the shown text with Integer.parseInt, which throws NumberFormatException for empty or
     * non-integer text such as 12.5.
     */
    public int getValue(){
    	return Integer.parseInt(this.getText().toString());
    	
    }
}
