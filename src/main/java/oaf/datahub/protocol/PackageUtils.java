/*
 * Builds and checks the byte frames exchanged with a card-reader device. genRequestData wraps an
 * instruction and its parameters in a MESSAGE frame, and newRespondFrameACK builds the fixed
 * 15-byte ACK frame. verifyFrame and extractRespondData validate a received frame and copy its
 * payload out. Every frame is laid out as STX, a zero protocol number, a two-byte version, a
 * two-byte length, type, pid, two code bytes, parameters, ETX and a two-byte CRC-16/CCITT. The
 * version bytes come from instance state, so setProtocolVersion must be called before the build
 * and verify methods, which otherwise throw NullPointerException when they read the version array.
 */
package oaf.datahub.protocol;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.CRC16;

import java.util.concurrent.atomic.AtomicInteger;

public class PackageUtils {

	/**
	 * Chooses which two version bytes setProtocolVersion stores into every built frame and expects
	 * at offsets 4-5 of every received frame.
	 */
	public static enum ProtocolType {
		K100, K200
	}

	/** 消息类型 - 消息（指令） */
	public static final byte TYPE_MESSAGE = 0x00;
	/** 消息类型 - ACK */
	public static final byte TYPE_ACK = 0x01;
	/** 消息类型 - 错误 */
	private static final byte TYPE_ERROR = (byte)0xFF;
	/** 交易模式 - 指令模式*/
	private static final byte TRANSACTION_MODE_INSTRUCTION = 0x00;
	/** 交易模式 - 传统模式 */
	private static final byte TRANSACTION_MODE_TRADITIONAL = 0x01;

	/** 当前版本 */
	private byte[] protocolVersion;
	/** 一帧消息的最大长度为512字节，即总字节数 */
	private static final int MAX_SIZE = 512;
	/** 已收到的消息长度 */
	final private AtomicInteger receivedMessageLength = new AtomicInteger();

	/** 刷卡 */
	public static final byte[] CMD_CARD_CHECK = { (byte) 0xd1, (byte) 0xd1 };
	/** 关闭刷卡 */
	public static final byte[] CMD_CARD_CLOSE = { (byte) 0xd1, (byte) 0xd2 };
	/** ICC 状态查询 */
	public static final byte[] CMD_ICC_GET_STATE = { (byte) 0xe1, (byte) 0x01 };
	/** ICC 上电复位 */
	public static final byte[] CMD_ICC_POWER_ON = { (byte) 0xe1, (byte) 0x03 };
	/** ICC 下电 */
	public static final byte[] CMD_ICC_POWER_OFF = { (byte) 0xe1, (byte) 0x04 };
	/** ICC 发送APDU */
	public static final byte[] CMD_ICC_SEND_APDU = { (byte) 0xe1, (byte) 0x05 };
	/** M1卡密码验证 */
	public static final byte[] CMD_M1_AUTHORITY = { (byte) 0xe1, (byte) 0x06 };
	/** M1卡读块 */
	public static final byte[] CMD_M1_READBLOCK = { (byte) 0xe1, (byte) 0x07 };
	/** M1卡写块 */
	public static final byte[] CMD_M1_WRITEBLOCK = { (byte) 0xe1, (byte) 0x08 };
	/** M1卡操作 */
	public static final byte[] CMD_M1_OPERATION = { (byte) 0xe1, (byte) 0x09 };
	/** 修改M1卡密码 */
	public static final byte[] CMD_M1_UPDATE_PASSWORD = { (byte) 0xe1, (byte) 0x0A };
	/** 读取设备信息 */
	public static final byte[] CMD_DEVICE_GET_INFO = { (byte) 0xf1, (byte) 0xd1 };
	/** 设置 sn */
	public static final byte[] CMD_SET_SN = { (byte) 0x2A, (byte) 0x01 };
	/** 获取蓝牙信息 */
	public static final byte[] CMD_GET_BT_INFO = { (byte) 0x2A, (byte) 0x02 };
	/** 设置蓝牙信息 */
	public static final byte[] CMD_SET_BT_INFO = { (byte) 0x2A, (byte) 0x03 };
	/** 闪灯 */
	public static final byte[] CMD_SET_LED = { (byte) 0x2A, (byte) 0x04 };
	/** 获取电池电量 */
	public static final byte[] CMD_GET_BAT = { (byte) 0x2A, (byte) 0x05 };
	/** 低电量告警 */
	public static final byte[] NOTIFY_BAT = { (byte) 0x2A, (byte) 0x06 };
	/** 设置自动关机电量 */
	public static final byte[] CMD_SET_BAT = { (byte) 0x2A, (byte) 0x07 };
	/** 主动关机 */
	public static final byte[] CMD_POWER_OFF = { (byte) 0x2A, (byte) 0x08 };
	/** 设置自动休眠 */
	public static final byte[] CMD_SET_SLEEP = { (byte) 0x2A, (byte) 0x09 };
	/** 获取硬件版本 */
	public static final byte[] CMD_GET_HW_VER = { (byte) 0x2A, (byte) 0x0A };
	/** 回显 */
	public static final byte[] CMD_ECHO = { (byte) 0x2A, (byte) 0x0B };
	/** 开关蓝牙 */
	public static final byte[] CMD_OP_BT = { (byte) 0x2A, (byte) 0x0C };
	/** 设备认证 */
	public static final byte[] CMD_AUTH = { (byte) 0x2A, (byte) 0x0D };
	/** IC卡磁道 */
	public static final byte[] CMD_CARD_IC_TRACK = { (byte) 0x2A, (byte) 0x0F };
	/** 检查密钥 */
	public static final byte[] CMD_CHECK_KEY = { (byte) 0x2A, (byte) 0x0E };
	/** 设置设备名称 */
	public static final byte[] CMD_SET_SN_1 = { (byte) 0x2A, (byte) 0x10 };
	/** 读取设备名称 */
	public static final byte[] CMD_GET_SN = { (byte) 0x2A, (byte) 0x11 };
	/** 设置 mac 地址 */
	public static final byte[] CMD_SET_MAC = { (byte) 0x2A, (byte) 0x12 };
	/** 获取设备时间 */
	public static final byte[] CMD_GET_DEVICE_TIME = { (byte) 0x1D, (byte) 0x05 };
	/** 设备复位(mpos) */
	public static final byte[] CMD_DEVICE_RESET_MPOS = { (byte) 0x1D, (byte) 0x08 };
	/** 显示多行数据 */
	public static final byte[] CMD_SHOW_MULTI_LINE = { (byte) 0xA1, (byte) 0xD8 };
	/** 终端应用固件更新 */
	public static final byte[] CMD_TERMINAL_UPDATE_APP_FIRMWARE = { (byte) 0x1D, (byte) 0x09 };
	/** 文件下载 */
	public static final byte[] CMD_DOWNLOAD_FILE = { (byte) 0x1F, (byte) 0xD3 };
	/** 设置公钥 */
	public static final byte[] CMD_TERMINAL_SET_PUBLIC_KEY = { (byte) 0x1C, (byte) 0x01 };
	/** 设置AID公钥 */
	public static final byte[] CMD_TERMINAL_SET_AID = { (byte) 0x1C, (byte) 0x02 };
	/** 更新（主密钥） */
	public static final byte[] CMD_DEVICE_UPDATE_MASTER_KEY = { (byte) 0xF1, (byte) 0xD6 };
	/** 更新加密主密钥 */
	public static final byte[] CMD_DEVICE_UPDATE_ENC_MASTER_KEY = { (byte) 0xF1, (byte) 0xDA };
	/** 更新(工作密钥) */
	public static final byte[] CMD_DEVICE_UPDATE_WORKING_KEY = { (byte) 0xF1, (byte) 0xD7 };
	/** 校验MAC */
	public static final byte[] CMD_DEVICE_CHECK_MAC = { (byte) 0xF1, (byte) 0xD8 };
	/** 设置pk证书 */
	public static final byte[] CMD_DEVICE_SET_PK_CERTIFICATE = { (byte) 0xF1, (byte) 0xD2 };
	public static final byte[] CMD_DEVICE_DESBYTMSKEY = { (byte) 0xF1, (byte) 0xDB };
	/** 启动PBOC选项 */
	public static final byte[] CMD_PBOC_START_PBOC_OPTION = { (byte) 0x1C, (byte) 0x05 };
	/** 二次授权 */
	public static final byte[] CMD_PBOC_SECOND_AUTHORIZE = { (byte) 0x1C, (byte) 0x06 };
	/** 完成PBOC流程 */
	public static final byte[] CMD_PBOC_END_PBOC_OPTION = { (byte) 0x1C, (byte) 0x07 };
	/** 启动qPBOC选项 */
	public static final byte[] CMD_PBOC_START_QPBOC_OPTION = { (byte) 0x1C, (byte) 0x08 };
	/** 更新系统和终端级参数 */
	public static final byte[] CMD_TERMINAL_SET_ATTRIBUTE = { (byte) 0x1C, (byte) 0x03 };
	/** MAC计算 */
	public static final byte[] CMD_DEVICE_CALCULATION_MAC = { (byte) 0xF1, (byte) 0xD5 };
	/** 密码键盘模式输入密码 */
	public static final byte[] CMD_PERIPHERAL_INPUT_PIN = { (byte) 0xB1, (byte) 0xD2 };
	/** 输入键盘模式输入金额 */
	public static final byte[] CMD_PERIPHERAL_INPUT_MONEY = { (byte) 0xB1, (byte) 0xD3 };

	/** STX - 0x04 0x04 0x04 */
	public static final byte[] STX = { 0x04, 0x04, 0x04 };
	/** ETX - 0x03 */
	public static final byte[] ETX = { 0x03 };

	/** 执行成功相应码 * */
	public static final byte[] ERROR_SUCCESS = { 0x30, 0x30 };
	/** CRC校验错误相应码 * */
	public static final byte[] ERROR_CRC_FAIL = { 0x30, 0x35 };
	/** 错误响应码范围最小ASCII值 * */
	private static final byte[] ERROR_MIN = { 0x30, 0x30 };
	/** 错误响应码范围最大ASCII值 * */
	private static final byte[] ERROR_MAX = { 0x30, 0x39 };
	/** K100版本号 */
	private static final byte[] K100_VERSION = { 0x00, (byte) 0x94 };
	/** K200版本号 */
	private static final byte[] K200_VERSION = { 0x02, 0x00 };

	/**
	 * Offsets are counted from the first STX byte: 3 STX + 1 protocol number + 2 version = 6, so
	 * the length field sits at 6-7, type at 8, pid at 9 and the two code bytes at 10-11
	 * (instruction in a MESSAGE, status in an ACK).
	 */
	private static final int typeOffset = 8;
	private static final int respondCodeOffset = 10;
	private static final int dataLengthOffset = 6;
	/**
	 * Parameters start right after the instruction, so a MESSAGE payload begins at index 12.
	 */
	private static final int varDataOffset = 12;

	/**
	 * The length field counts type, pid and the two instruction bytes (4) plus the parameters, so
	 * getDataLength subtracts 4 to get the parameter count.
	 */
	private static final int dataLengthWithoutParam = 4;
	/**
	 * 15 = 3 STX + 1 protocol number + 2 version + 2 length + 1 type + 1 pid + 2 code + 1 ETX + 2
	 * CRC; a MESSAGE frame is this plus its parameters, and an ACK frame is exactly this size.
	 */
	private static final int messageLengthWithoutParam = 15;

	/**
	 * Stores a reference to the shared version constant, not a copy. A null type throws
	 * NullPointerException at the switch, and every enum constant has its own case, so the default
	 * branch is not reached.
	 */
	public void setProtocolVersion(ProtocolType type) {
		switch (type) {
		case K100:
			this.protocolVersion = K100_VERSION;
			break;
		case K200:
			this.protocolVersion = K200_VERSION;
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a request frame of 15 + params.length bytes. Example: three parameter bytes give size
	 * 4 + 3 = 7, so the length field is 0x00 0x07 and the array is 18 bytes long. params must be
	 * non-null and instruction must hold at least two bytes; only its first two are used.
	 */
	public byte[] genRequestData(byte pid, byte[] instruction, byte[] params) {
		int length = params.length;
		short size = (short) (dataLengthWithoutParam + length);

		// The length is written high byte first, the order getDataLength reads back at offsets
		// 6-7.
		byte[] msgLen = { (byte) (size >> 8 & 0xff), (byte) (size & 0xff) };

		byte[] result = new byte[messageLengthWithoutParam + length]; // 15+length.
		int off = 0;

		result[off++] = STX[0];
		result[off++] = STX[1];
		result[off++] = STX[2];

		// 协议号固定为0
		result[off++] = 0x00;

		result[off++] = protocolVersion[0];
		result[off++] = protocolVersion[1];

		result[off++] = msgLen[0];
		result[off++] = msgLen[1];

		// type
		result[off++] = TYPE_MESSAGE;

		// Session drops any received frame whose byte at offset 9 differs from the pid used here.
		result[off++] = pid;

		result[off++] = instruction[0];
		result[off++] = instruction[1];

		// Parameters start at varDataOffset (12), so extractRespondData on a frame built here
		// would return exactly params.
		System.arraycopy(params, 0, result, off, length);
		off += length;

		result[off++] = ETX[0];

		// The CRC starts at STX.length, which leaves the three STX bytes out, and runs to off,
		// just past the ETX; verifyFrame recomputes it over the same protocol-number-through-ETX
		// span.
		byte[] crc = CRC16.Crc16CCITT(result, STX.length, off);

		// The two CRC bytes are appended in the order Crc16CCITT returns them, and checkCRC
		// compares them in that same order.
		result[off++] = crc[0];
		result[off++] = crc[1];

		return result;
	}

	// 参数data-指令数据包
	public int getDataLength(byte[] data) {
		// Combines the two length bytes at offsets 6-7 and subtracts the 4 fixed bytes, giving the
		// parameter count. Example: a field of 0x00 0x09 yields 5. A field below 4 gives a
		// negative result, which isDataLengthInFrame rejects.
		return ByteUtils.byte2int(data[dataLengthOffset], data[dataLengthOffset + 1])
				- dataLengthWithoutParam;
	}

	/**
	 * Copies the parameter bytes out of a received MESSAGE frame, starting at offset 12. It throws
	 * IllegalArgumentException when the declared length cannot fit in the frame. Session only
	 * calls it after verifyFrame has succeeded.
	 */
	public byte[] extractRespondData(byte[] data) {
		int length = getDataLength(data);
		if (!isDataLengthInFrame(data, length)) {
			throw new IllegalArgumentException("data length out of frame: " + length);
		}
		byte[] answer = new byte[length];
		System.arraycopy(data, varDataOffset, answer, 0,
				length);
		return answer;
	}

	/**
	 * Accepts lengths from 0 to frame.length - 12. Example: for a 20-byte frame any length from 0
	 * to 8 passes, while 9 or -1 fails.
	 */
	private static boolean isDataLengthInFrame(byte[] frame, int length) {
		return length >= 0 && length <= frame.length - varDataOffset;
	}

	// 生成ACK应答帧
	public byte[] newRespondFrameACK(byte pid, boolean success) {
		byte[] result = new byte[messageLengthWithoutParam];
		int off = 0;

		int resultLength = dataLengthWithoutParam;
		// 数据长度
		int messageLength = resultLength;
		byte[] messageSize = { (byte) (messageLength >> 8 & 0xff), (byte) (messageLength & 0xff) };

		result[off++] = STX[0];
		result[off++] = STX[1];
		result[off++] = STX[2];
		// 协议号
		result[off++] = 0x00;
		// 版本号
		result[off++] = protocolVersion[0];
		result[off++] = protocolVersion[1];
		// 数据长度
		result[off++] = messageSize[0];
		result[off++] = messageSize[1];
		// ACK固定1
		result[off++] = TYPE_ACK;
		// pid
		result[off++] = pid;
		if (success) {
			result[off++] = ERROR_SUCCESS[0];
			result[off++] = ERROR_SUCCESS[1];
		} else {
			result[off++] = ERROR_CRC_FAIL[0];
			result[off++] = ERROR_CRC_FAIL[1];
		}
		// In an ACK frame ETX lands at index 12, so the CRC covers indices 3 through 12, the same
		// ten bytes verifyFrame checks for incoming ACKs.
		result[off++] = ETX[0];

		byte[] crc = CRC16.Crc16CCITT(result, STX.length, off);

		result[off++] = crc[0];
		result[off++] = crc[1];

		return result;
	}

	/**
	 * 校验消息，并获取通道执行状态
	 * @param frame 收到的整帧消息
	 * @return true如果是ACK消息且通道执行成功或者收到的消息帧校验正确
	 */
	public Boolean verifyFrame(byte[] frame) {
		// Frames shorter than 15 bytes cannot hold every fixed field, so they are rejected before
		// any index is read.
		if (frame == null || frame.length < messageLengthWithoutParam) {
			return false;
		}
		if (frame[0] != STX[0] || frame[1] != STX[1] || frame[2] != STX[2]) {
			// STX不匹配
			return false;
		}

		// Offset 3 is the protocol number, which both builders always write as 0x00.
		if(frame[3]!=0x00)
		{
			return false;
		}

		// 检查协议版本号
		if(frame[4]!=protocolVersion[0] || frame[5]!=protocolVersion[1])
		{
			return false;
		}

		// 消息类型
		byte type = frame[typeOffset];
		// 目前只支持数据操作消息和ACK消息，其他消息格式不支持。
		if (type != TYPE_ACK && type != TYPE_MESSAGE) {
			return false;
		}

		// 数据长度须在帧范围内
		if (type == TYPE_MESSAGE && !isDataLengthInFrame(frame, getDataLength(frame))) {
			return false;
		}

		// 如果是ACK消息，校验ACK消息状态并判断
		if (type == TYPE_ACK) {
			byte[] statusCode = new byte[] { frame[respondCodeOffset], frame[respondCodeOffset + 1] };

			// For an ACK the CRC span is a fixed ten bytes starting at offset 3, the protocol
			// number through ETX of a 15-byte frame. The expected CRC is read from the frame's
			// last two bytes.
			byte[] data2crc16 = new byte[10];
			System.arraycopy(frame, 3, data2crc16, 0, data2crc16.length);
			byte[] crc = new byte[] { frame[frame.length - 2], frame[frame.length - 1] };
			// 响应代码超过范围
			if (statusCode[0] != ERROR_MIN[0] || statusCode[1] < ERROR_MIN[1] || statusCode[1] > ERROR_MAX[1]) {
				return false;
			}
			if (checkCRC(data2crc16, crc)) {
				return true;
			} else {
				return false;
			}
		}

		// For MESSAGE frames the CRC covers the protocol number through the ETX and is compared with
		// the last two bytes.
		byte[] data2crc16 = new byte[frame.length - STX.length - 2];
		System.arraycopy(frame, STX.length, data2crc16, 0, data2crc16.length);
		return checkCRC(data2crc16, new byte[] { frame[frame.length - 2], frame[frame.length - 1] });
	}

	/**
	 * Recomputes CRC-16/CCITT over the whole of data and requires both bytes to match crc in
	 * order; crc must hold at least two bytes.
	 */
	public boolean checkCRC(byte[] data, byte[] crc) {
		byte[] calculatedCRC = CRC16.Crc16CCITT(data, 0, data.length);
		if (calculatedCRC[0] == crc[0] && calculatedCRC[1] == crc[1]) {
			return true;
		} else {
			return false;
		}
	}
}
