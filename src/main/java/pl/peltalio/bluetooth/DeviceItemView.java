/*
 * Shows one Bluetooth device as a row with two text fields, a name and a MAC address. The fields
 * are inflated from a layout into this RelativeLayout, use a font loaded from the app assets, and
 * are filled through loadData.
 */
package pl.peltalio.bluetooth;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.peltalio.emudash.R;

public class DeviceItemView extends RelativeLayout {
    private TextView name, mac;
    private Typeface typeface;

    public DeviceItemView(Context context) {
        this(context,null);
    }

    public DeviceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_devices_item, this);

        name = findViewById(R.id.deviceName);
        mac = findViewById(R.id.mac);

        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/LCDML___.TTF");

        name.setTypeface(typeface);
        mac.setTypeface(typeface);
    }

    /**
     * Changes the text only when both values are non-empty; otherwise the view keeps whatever it
     * showed before.
     */
    public void loadData(String name, String mac){
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mac)){
            this.name.setText(name);
            this.mac.setText(mac);
        }
    }
}
