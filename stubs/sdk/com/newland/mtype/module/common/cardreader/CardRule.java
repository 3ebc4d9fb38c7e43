package com.newland.mtype.module.common.cardreader;

/** Stand-in for the newland ME15 reader SDK: whether a chip card may fall back to its stripe. */
public enum CardRule {
	ALLOW_LOWER
}
