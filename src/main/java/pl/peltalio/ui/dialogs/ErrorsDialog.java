/*
 * Dialog that shows eleven alarm icons, each lit or dimmed from a boolean array. Callers construct
 * it and call init before showing; init sets the layout, applies the LCD font to the title and
 * close text, and makes close dismiss the dialog.
 */
package pl.peltalio.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.peltalio.emudash.R;

public class ErrorsDialog extends Dialog{

	Context context;
	TextView title,close;
	
	boolean[] errors;
	int[] errorsEna;
	int[] errorsDis;
	int[] imageViews;
	
	public ErrorsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public void init(boolean errors[]) {
		setContentView(R.layout.dialog_errors);
		this.errors = errors;
		
		title = (TextView)findViewById(R.id.textView3);
		close = (TextView)findViewById(R.id.close);
		
		Typeface typeface = Typeface
				.createFromAsset(getContext().getAssets(), "fonts/LCDML___.TTF");
		title.setTypeface(typeface);
		close.setTypeface(typeface);
		

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// imageViews, errorsDis and errorsEna are parallel: index i names the same alarm's view,
		// dimmed drawable and lit drawable, so reordering one requires reordering all three.
		imageViews = new int[]{
				R.id.e1,
				R.id.e2,
				R.id.e3,
				R.id.e4,
				R.id.e5,
				R.id.e6,
				R.id.e7,
				R.id.e8,
				R.id.e9,
				R.id.e10,
				R.id.e11
		};
		errorsDis = new int[]{
				R.drawable.alarm_fluid_disable,
				R.drawable.alarm_air_disable,
				R.drawable.alarm_pressure_disable,
				R.drawable.alarm_lambda_disable,
				R.drawable.alarm_spaliny_1_disable,
				R.drawable.alarm_spaliny_2_disable,
				R.drawable.alarm_spaliny_hot_disable,
				R.drawable.alarm_boom_disable,
				R.drawable.alarm_etanol_disable,
				R.drawable.alarm_dbw_disable,
				R.drawable.alarm_fuel_disable
		};
		
		errorsEna = new int[]{
				R.drawable.alarm_fluid_enable,
				R.drawable.alarm_air_enable,
				R.drawable.alarm_pressure_enable,
				R.drawable.alarm_lambda_enable,
				R.drawable.alarm_spaliny_1_enable,
				R.drawable.alarm_spaliny_2_enable,
				R.drawable.alarm_spaliny_hot_enable,
				R.drawable.alarm_boom_enable,
				R.drawable.alarm_etanol_enable,
				R.drawable.alarm_dbw_enable,
				R.drawable.alarm_fuel_enable
		};
		
		// Reads exactly errors[0] to errors[10]; a shorter array throws
		// ArrayIndexOutOfBoundsException and later entries are ignored. A true entry shows the lit
		// icon.
		for(int i=0;i<11;i++){
			if(errors[i]){
				((ImageView)findViewById(imageViews[i])).setImageResource(errorsEna[i]);

			}
			else{
				((ImageView)findViewById(imageViews[i])).setImageResource(errorsDis[i]);
			}
		}
		
		

	}
	
}
