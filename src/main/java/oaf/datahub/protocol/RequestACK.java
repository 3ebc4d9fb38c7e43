/*
 * Wraps an ACK status code array, storing and returning it without copying.
 */
package oaf.datahub.protocol;

public class RequestACK {
	private byte[] code; // 2 bytes

	public RequestACK(byte[] code) {
		this.code = code;
	}

	public byte[] getCode() {
		return code;
	}
}
