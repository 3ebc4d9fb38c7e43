/*
 * Carries an instruction code and the reply bytes Session posts back; the reply bytes are empty
 * when no reply data arrived.
 */
package oaf.datahub.protocol;

public class RespondData {
	private byte[] instruction; // 2 bytes
	private byte[] params;

	public RespondData(byte[] instruction, byte[] params) {
		this.instruction = instruction;
		this.params = params;
	}

	public byte[] getInstruction() {
		return instruction;
	}

	public byte[] getParams() {
		return params;
	}
}
