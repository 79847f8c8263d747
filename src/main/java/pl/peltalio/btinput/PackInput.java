/*
 * Serializable holder for a byte array, stored as given without copying.
 */
package pl.peltalio.btinput;

import java.io.Serializable;

public class PackInput implements Serializable{
    public byte[] pack;

    public PackInput(byte[] pack) {
        this.pack = pack;

    }
}
