package com.landicorp.robert.comm.api;

/** Stand-in for the landicorp M18 reader SDK: the link modes a reader opens in. */
public class CommunicationManagerBase {
	public enum CommunicationMode {
		MODE_DUPLEX
	}
}
