/*
 * Holds the library version string that getLibVersion returns.
 */
package com.cylalix.ryxposapi.bluetooth;

public class ToolVersion {
    /** 工具包版本信息 */
    public static final String TOOL_VERSION = "V1.00.00.R4209";

}
