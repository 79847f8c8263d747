/*
 * Radio button drawn as a radial-gradient disc with its text centred on top, colours switched by
 * isChecked. Paints and label are set in onAttachedToWindow, so onDraw relies on attachment first
 * and draws the text held at attach time.
 */
package pl.peltalio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class PresetSelectRadioButton extends RadioButton {

    /**
     * Static shaders shared by all instances; they are defined in a unit square, centre 0.5 and
     * radius 0.45, and fit the view only through the scale in onDraw.
     */
    private static Shader uncheckedShader;
    private static Shader checkedShader;
    
    private Paint bgPaint;
    private Paint txtPaint;
    private String text;
    
    static {
    	uncheckedShader = new RadialGradient(0.5f, 0.5f, 0.45f, new int[] {0x00000000, 0x80000080, 0xAA000080 },
				new float[] {0.0f, 0.80f, 1.0f }, Shader.TileMode.CLAMP);
    	checkedShader = new RadialGradient(0.5f, 0.5f, 0.45f, new int[] { 0x00000000, 0x300080FF, 0xAA0080FF },
				new float[] { 0.0f, 0.20f, 1.0f }, Shader.TileMode.CLAMP);
    }
    
    public PresetSelectRadioButton(Context context) {
        super(context);
    }

    public PresetSelectRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PresetSelectRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {

    	canvas.save();
    	// Scaling by width and height maps the unit square onto the view, so a 100x60 view draws
    	// the 0.4 circle as an ellipse with radii 40 and 24.
    	canvas.scale(this.getWidth(), this.getHeight());
    	
    	if(this.isChecked()){
    		bgPaint.setShader(checkedShader);
    		txtPaint.setColor(Color.WHITE);
    	}else{
    		bgPaint.setShader(uncheckedShader);
    		txtPaint.setColor(0xFF008080);
    	}
    	
        canvas.drawCircle(0.5f, 0.5f, 0.4f, bgPaint);
    	canvas.restore();
        
        int xPos = (this.getWidth()/2);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs: height 100, ascent -46, descent 12 gives 50 + 17 = 67.
        int yPos = (int) ((this.getHeight()/2) - ((txtPaint.descent() + txtPaint.ascent()) / 2)) ; 
        canvas.drawText(this.text, xPos, yPos, txtPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        text = getText().toString();
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setTextSize(50f);
        txtPaint.setFakeBoldText(true);
        txtPaint.setTypeface(Typeface.MONOSPACE);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        super.onDetachedFromWindow();
    }
    
}
