/*
 * Contract for requesting the remote device's signal strength; the result is not returned.
 */
package oaf.datahub.aio;

public interface RSSI {
    void getRSSI();
}
