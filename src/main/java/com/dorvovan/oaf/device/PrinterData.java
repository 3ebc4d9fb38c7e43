package com.dorvovan.oaf.device;

/**
 * One item of print content; the readers here have no printer.
 */
public class PrinterData {
}
