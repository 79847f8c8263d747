/*
 * Serializable holder for two bytes, set by the constructor but publicly writable.
 */
package pl.peltalio.btinput;

import java.io.Serializable;

public class Input implements Serializable{
    public byte dataInput;
    public byte packInput;

    public Input(byte dataInput, byte packInput) {
        this.dataInput = dataInput;
        this.packInput = packInput;
    }
}
