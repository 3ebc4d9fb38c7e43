/*
 * Empty marker types naming three ACK outcomes: success, timeout and failure.
 */
package oaf.datahub.session;

public class EventSession {
	public static class ACKOK{}	
	public static class ACKTimeout{}
	public static class ACKFail{}
	
}
