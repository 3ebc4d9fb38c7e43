/*
 * Carries one queued request: a two-byte instruction code and its parameter bytes, which Session
 * turns into a frame.
 */
package oaf.datahub.protocol;

public class RequestData {
	private byte[] instruction; // 2 bytes
	private byte[] params;

	public RequestData(byte[] operation_code, byte[] params) {
		this.instruction = operation_code;
		this.params = params;
	}

	public byte[] getInstruction() {
		return instruction;
	}

	public byte[] getParams() {
		return params;
	}

}
