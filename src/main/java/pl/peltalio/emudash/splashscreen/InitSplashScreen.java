/*
 * Shows the splash screen and gets Bluetooth switched on before app initialization starts.
 * onCreate registers a receiver for adapter state changes; if Bluetooth is already on it is
 * switched off with restartBT set, and the receiver turns it back on when it reports STATE_OFF,
 * while if it is off the system enable request is shown. Each STATE_ON broadcast starts
 * ApplicationInitializer on a new thread with a new InitHandler, and onAppInitEnd moves on to
 * BTConnectActivity.
 */
package pl.peltalio.emudash.splashscreen;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import pl.peltalio.EMUApp;
import pl.peltalio.bluetooth.config.BTConnectActivity;
import pl.peltalio.emudash.BaseActivity;
import pl.peltalio.emudash.R;

public class InitSplashScreen extends BaseActivity{
	private Thread initThread;
	private Handler initHandler;
	private final static int BT_WAIT_FOR_CHANE_STATE = 1000;
	/**
	 * Set only when onCreate disabled an adapter that was on; tells the receiver to enable it
	 * again once it reports STATE_OFF.
	 */
	boolean restartBT = false;
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
	   
	            switch(state){
	            case BluetoothAdapter.STATE_OFF:
	            	if(restartBT)
	            		BluetoothAdapter.getDefaultAdapter().enable();
	            	break;
	    		case BluetoothAdapter.STATE_TURNING_OFF:
	    	      break;
	    		case BluetoothAdapter.STATE_ON:
	    	       onBluetoothEnabled();
	    	       break;
	    		case BluetoothAdapter.STATE_TURNING_ON:
	    	       break;
	            }
	        }
	    }
	};

	@Override
	protected void initUI() {
		setContentView(R.layout.screen_init_splash);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Registered before disable() is called so the STATE_OFF broadcast that follows is not
		// missed.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
				
		if(isBluetoothEnalbed()){
			restartBT = true;
			BluetoothAdapter.getDefaultAdapter().disable();
		}
		else{
			restartBT = false;
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, EMUApp.BLUETOOTH_REQUEST_ENABLE);
		}
	}
	
	void onAppInitBegin(){
	}
	
	void onAppInitEnd(){
		startActivity(new Intent(getApplicationContext(), BTConnectActivity.class));
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		// finish removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_CANCELED)
			onBluetoothEnabled();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isBluetoothEnalbed(){
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}
	
	private void onBluetoothEnabled(){
		/* Initialize application in a background thread */
		initHandler = new InitHandler(this);
		initThread = new Thread(new ApplicationInitializer(initHandler, this));
		initThread.start();
	}
	
	private void onBluetoothEnableDenied(){
		// closing application
		finish();
	}
	
	@Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
	
}
