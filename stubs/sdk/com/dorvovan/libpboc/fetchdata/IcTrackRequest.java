// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.fetchdata;

public class IcTrackRequest {
}
