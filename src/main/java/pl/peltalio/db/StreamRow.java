/*
 * Persists one raw byte array as a Realm database object, read and written through a plain getter
 * and setter.
 */
package pl.peltalio.db;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class StreamRow extends RealmObject {


    private byte[] streamRow;

    public byte[] getStreamRow() {
        return streamRow;
    }

    public void setStreamRow(byte[] streamRow) {
        this.streamRow = streamRow;
    }
}
