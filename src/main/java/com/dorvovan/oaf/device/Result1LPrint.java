package com.dorvovan.oaf.device;

/**
 * 返回USB打印、串口打印
 */
public class Result1LPrint
{
	/**
	 * 接收命令
	 */
	public enum INSTRUCTION
	{
		/**
		 * Tells the caller which print command this result answers.
		 */
		PRINT_INIT,//打印初始化
		PRINT_STATE,//获取打印机状态
		PRINT_MOVING_PAPER,//打印机走纸
		PRINT_WRITE_CONTENT,//打印文本内容(自定义打印内容)
		PRINT_SET_SPACING_OFLINE,//打印行间距的返回处理
		PRINT_SET_CONCENTRATION,//打印浓度
		PRINT_START_PRINT,//打印生成的文件内容
		PRINT_SET_TEXT_CONTENT,//配置内容
		PRINT_SET_BITMAP_CONTENT
	}

	/**
	 * 构造器
	 *
	 * @param result 操作结果
	 * @param instruction 发送的指令类型
	 */
	public Result1LPrint(int result, INSTRUCTION instruction)
	{
		// The code is stored as given and is not checked against 0x00 or 0xFF.
		this.instruction = instruction;
		this.result = result;
	}

	/**
	 * 获取操作结果
	 *
	 * @return 0x00：操作成功；
	 *		    0xFF： 操作失败；
	 */
	public int getResult()
	{
		return result;
	}

	/**
	 * 获取发送的指令类型
	 *
	 * @return 获取INSTRUCTION类型
	 */
	public INSTRUCTION getInstruction()
	{
		return instruction;
	}

	private INSTRUCTION instruction;
	private int result;

}
