// Stand-in for the EMV kernel library's result status (the native kernel is not available).
package com.dorvovan.libpboc;

public enum Status {
    OK, ERROR
}
