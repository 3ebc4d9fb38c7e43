package com.cylalix.ryxposapi.bluetooth;

/**
 * Keep in step with getLibVersion, which returns the same literal.
 */
public class ToolVersion {
    /** 工具包版本信息 */
    public static final String TOOL_VERSION = "V1.00.00.R4209";

}
