/*
 * Carries one int reading, fixed at construction and only readable afterwards.
 */
package org.fenvivio;

public class EventRSSI {
    private int rssi;
    public EventRSSI(int rssi) {
        this.rssi = rssi;
    }
    public int getRssi() {
        return rssi;
    }
}
