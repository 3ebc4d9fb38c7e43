/*
 * Carries a found device's name and its address as identifier.
 */
package com.cylalix.ryxposapi.bluetooth;

public class DeviceInfo {

    public String name;
    public String identifier;

}
