package com.dorvovan.oaf.key;

import com.dorvovan.common.ByteUtils;

/**
 * 参数为TLV格式的一个对象
 */
public class Param1LLVar
{
    /**
	 * 构造器
	 * 
	 * @param op 标记类型 0x01. 公钥信息
     * 			0x02. AID信息
     * 			0x03. 更新主密钥
     * 			0x04. 更新工作密钥
     *			0x0A. 保存公钥证书
	 * @param tlv TLV格式字节数组
	 */
   public Param1LLVar(int op,byte[] tlv)
   {
	   this.tlv = tlv;
	   this.op = op;
   }
   
   /**
    * 将TLV格式的数据对象转换成字节数组
    * 
    * @return 返回TLV格式的字节数组
    */
   public byte[] toBytes()
   {
	   // Output is op, a two-byte length, then tlv. A 10-byte tlv gives 13 bytes, and only the low
	   // 8 bits of op are kept.
	   byte[] length = ByteUtils.int2BCDByteArray(tlv.length);
	   byte[] data = new byte[tlv.length + 3];
	   data[0] = (byte) op;
	   data[1] = length[0];
	   data[2] = length[1];
	   System.arraycopy(tlv, 0, data, 3, tlv.length);
	   return data;
   }
   
   private int op;
    private byte[] tlv;
}
