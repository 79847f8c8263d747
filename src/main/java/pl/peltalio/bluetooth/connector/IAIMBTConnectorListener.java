/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package pl.peltalio.bluetooth.connector;

public interface IAIMBTConnectorListener {
}
