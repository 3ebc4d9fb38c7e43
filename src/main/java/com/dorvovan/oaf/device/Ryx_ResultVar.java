package com.dorvovan.oaf.device;

/**
 * 返回一个类型和变长数据的对象
 */
public class Ryx_ResultVar {
	/**
	 * 成功返回的信息
	 */
	public enum INSTRUCTION {
		GET_PSAMNO,//获取PSAM卡号
		GETMAC;//计算MAC
	}
	/**
	 * 构造器
	 *
	 * @param var 可变长度的字节数组
	 * @param instruction 发送的指令类型
	 */
    public Ryx_ResultVar(byte[] var,INSTRUCTION instruction) {
    	// Pairs the raw reply bytes with the command that produced them. The array is kept by
    	// reference, not copied.
    	this.instruction = instruction;
        this.var = var;
    }

	/**
	 * 获取可变长度的字节数组
	 *
	 * @return 可变长度的字节数组
	 */
	public byte[] getVar() {
        return var;
    }

	/**
	 * 获取发送的指令类型
	 *
	 * @return 获取INSTRUCTION类型
	 */
	public INSTRUCTION getInstruction() {
		return instruction;
	}

    private INSTRUCTION instruction;
    private int length;
    private byte[] var;
}
