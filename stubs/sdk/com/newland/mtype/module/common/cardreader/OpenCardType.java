package com.newland.mtype.module.common.cardreader;

/** Stand-in for the newland ME15 reader SDK: the reader's card slots: stripe, chip, contactless. */
public enum OpenCardType {
	SWIPER, ICCARD, NCCARD
}
