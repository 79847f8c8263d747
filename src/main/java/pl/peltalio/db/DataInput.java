/*
 * Holds a deque of bytes in a serializable wrapper, storing the caller's deque reference as given.
 */
package pl.peltalio.db;

import java.io.Serializable;
import java.util.ArrayDeque;

public class DataInput implements Serializable
{
    ArrayDeque<Byte> data;

    public DataInput(ArrayDeque<Byte> data) {
        this.data = data;
    }
}
