package com.dynamicode.p27.lib.jifu;

/** Stand-in for the dynamicode P27 reader SDK: the kind of transaction a read is for. */
public enum CTransType {
	QUERY, TRADE
}
