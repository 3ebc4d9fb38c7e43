/*
 * Checks PackageUtils framing under the K200 protocol. A reset request is built byte for byte as
 * the constant frame, CRC included. ACK frames pass verifyFrame whether they report success or
 * failure. A message frame fails once one of its bytes no longer matches its CRC.
 */
package oaf.datahub.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PackageUtilsTest {

	/** The reset frame that GattResetMposWriter/StreamResetMposWriter write as a constant. */
	private static final byte[] RESET_FRAME = {0x04, 0x04, 0x04, 0x00, 0x02, 0x00, 0x00, 0x04,
			0x00, 0x02, 0x1D, 0x08, 0x03, 0x75, 0x6B};

	@Test
	public void resetFrameIsBuiltWithItsCrc() {
		PackageUtils utils = new PackageUtils();
		utils.setProtocolVersion(PackageUtils.ProtocolType.K200);
		assertArrayEquals(RESET_FRAME, utils.genRequestData((byte) 2, PackageUtils.CMD_DEVICE_RESET_MPOS, new byte[0]));
		// The CRC is taken over bytes 3 to 12 of the frame, the last of which is 03, and fills the
		// frame's last two bytes.
		assertTrue(utils.checkCRC(Arrays.copyOfRange(RESET_FRAME, 3, 13), new byte[]{0x75, 0x6B}));
	}

	private static PackageUtils k200() {
		PackageUtils utils = new PackageUtils();
		utils.setProtocolVersion(PackageUtils.ProtocolType.K200);
		return utils;
	}

	@Test
	public void ackStatusIsReadAtOffsetsTenAndEleven() {
		PackageUtils utils = k200();
		// An ACK carries its status where a request carries its command, so both outcomes must
		// still verify.
		assertTrue(utils.verifyFrame(utils.newRespondFrameACK((byte) 5, true)));
		assertTrue(utils.verifyFrame(utils.newRespondFrameACK((byte) 5, false)));
	}

	@Test
	public void aMessageFrameIsCheckedAgainstItsCrc() {
		PackageUtils utils = k200();
		byte[] frame = utils.genRequestData((byte) 5, PackageUtils.CMD_GET_BAT, new byte[]{0x0F, (byte) 0xA0, 0});
		assertTrue(utils.verifyFrame(frame));
		// Here the payload fills bytes 12 to 14, so this turns 0xA0 into 0xA1 and leaves the
		// stored CRC stale.
		frame[13] = (byte) 0xA1;
		assertFalse(utils.verifyFrame(frame));
	}
}
