/*
 * Runs start-up work on a background thread and reports it through a Handler. run sends
 * APP_INIT_BEGIN, loads channel descriptions from the XML configuration into the application's
 * shared ChannelManager, passes the splash time to Timer.sleepUntil, then sends APP_INIT_FINISHED,
 * so the handler's thread sees both points in that order.
 */
package pl.peltalio.emudash.splashscreen;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import pl.peltalio.EMUApp;
import pl.peltalio.channels.ChannelDescription;
import pl.peltalio.channels.ChannelManager;
import pl.peltalio.emudash.R;
import pl.peltalio.utils.Timer;
import pl.peltalio.utils.XMLConfigParser;

class ApplicationInitializer implements Runnable{

	public static final int APP_INIT_BEGIN = 1;
	public static final int APP_INIT_FINISHED = 2;
	
	private Handler msgHandler;
	private Activity appActivity;
		
	/**
	 * Splash time in milliseconds, handed to Timer.sleepUntil in run.
	 */
	private static final long SPLSH_VISIBLE_TIME = 3000;
	
	public ApplicationInitializer(Handler handler, Activity appActivity){
		this.msgHandler = handler;
		this.appActivity = appActivity;
	}
	
	/**
	 * Opens the file named EMUApp.CONFIG_FILE_NAME in the public Downloads directory; only a
	 * FileNotFoundException switches to the bundled R.raw.config, and either way the caller
	 * receives an open stream.
	 */
	private InputStream getConfigStream(){
		InputStream is;
		try{
			File downloadDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File cfgFile = new File(downloadDirPath, EMUApp.CONFIG_FILE_NAME);
		    is = new FileInputStream(cfgFile);
		}catch(FileNotFoundException e){
			// return default configuration
			Log.e("EMUDash", "Config file not found in download directory");
			is = appActivity.getResources().openRawResource(R.raw.config);
		}
		return is;    
	}
	
	@Override
	public void run() {
		Timer timer= new Timer();
		msgHandler.obtainMessage(APP_INIT_BEGIN).sendToTarget();
		// tasks to initialize
		parseConfigXML();
		loadUserPreferences();
		timer.sleepUntil(SPLSH_VISIBLE_TIME);
		msgHandler.obtainMessage(APP_INIT_FINISHED).sendToTarget();	
	}
	
	private void parseConfigXML(){
		LinkedList<ChannelDescription> list = new XMLConfigParser().parse(getConfigStream());
		ChannelManager mgr = ((EMUApp)appActivity.getApplication()).getAIMConnector().getChannelManager();
		// Channel data is reset before any description is added, and initDataChannels runs only
		// after every parsed description has been added in list order.
		mgr.resetDataChannel();
		Iterator<ChannelDescription> iterator = list.iterator();
		while(iterator.hasNext()){
			ChannelDescription desc = iterator.next();
			mgr.addChannelDesc(desc);
		}
		mgr.initDataChannels();
	}
	
	private void loadUserPreferences(){
		
	}
	
}
