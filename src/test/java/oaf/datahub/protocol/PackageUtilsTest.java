package oaf.datahub.protocol;

import static org.junit.Assert.assertArrayEquals;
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
		assertTrue(utils.checkCRC(Arrays.copyOfRange(RESET_FRAME, 3, 13), new byte[]{0x75, 0x6B}));
	}
}
