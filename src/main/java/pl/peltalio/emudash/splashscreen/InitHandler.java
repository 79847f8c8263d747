/*
 * Forwards two message codes from ApplicationInitializer to an InitSplashScreen. The callbacks run
 * on this handler's looper thread, not on the thread that posts the messages. Every message,
 * matched or not, then still goes to Handler's default handling.
 */
package pl.peltalio.emudash.splashscreen;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the looper of the thread that built it and passes ApplicationInitializer's message
 * codes to the matching InitSplashScreen callbacks.
 */
class InitHandler extends Handler {
	
	
	/**
	 * Set once in the constructor. Nothing in this class assigns it again.
	 */
	private InitSplashScreen listener;
	
	
	public InitHandler( InitSplashScreen msgListener ) { 
		listener = msgListener; 
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		
		// Once the listener is null, messages are only passed to Handler.
		if( listener != null ) {
			
			// Codes not listed here are ignored.
			switch( msg.what ) {
			
				case ApplicationInitializer.APP_INIT_BEGIN:
					listener.onAppInitBegin();
					break;
					
				case ApplicationInitializer.APP_INIT_FINISHED:
					listener.onAppInitEnd();
					break;
				
			}			
			
		}
		
		// Runs after any callback, for every message, whether or not its code matched a case
		// above.
		super.handleMessage(msg);
		
	}
	
	
}
