package com.dorvovan.oaf.key;

/**
 * A key file to load into the reader.
 */
public class FileBean extends com.dorvovan.common.FileBean {
}
