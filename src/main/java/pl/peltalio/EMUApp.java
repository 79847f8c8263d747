/*
 * Application subclass that holds one AIMConnector for the whole process, plus shared constants:
 * the log tag, the Bluetooth request code and the config file name.
 */
package pl.peltalio;

import android.app.Application;

import pl.peltalio.bluetooth.aim.AIMConnector;

public class EMUApp extends Application{

    public static final String NAME = "EMUDash";

    public static final int BLUETOOTH_REQUEST_ENABLE = 1001;

    public static final String CONFIG_FILE_NAME = "emucfg.xml";

    private AIMConnector aimConnector = new AIMConnector();

    public AIMConnector getAIMConnector()
    {
        return  aimConnector;
    }

    /**
     * Returns true on every call; it reads no setting.
     */
    public boolean emulateBluetooth()
    {
        return true;
    }
}
