/*
 * Serializes a MultiLineAttributes into one byte array: a two-byte header with line count and
 * timeout, then one block per line with line number, packed mode byte, content length byte and
 * GB2312 content.
 */
package com.dorvovan.oaf.device;

import com.dorvovan.common.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 转换多行显示的参数对象为字节数组
 */
public class MultiLineTransBytes
{
	/**
	 * Serves both as the header size and as the offset of the length byte inside each line block.
	 */
	private static final int lengthLineParam = 2;
	private static final int lengthMultiLineParam = 3;
	private static final int ansLength = 1;
	
	public static byte[] toBytes(MultiLineAttributes multiLineAttributes)
	{
		List<byte[]> lineBytesList = new ArrayList<>();
		MultiLineAttributes.MultiLineAttribute[] multiLineAttributeArray = multiLineAttributes.getAttributes();
		//动态计算所有行数据加起来后的大小
		int allLineLength = lengthLineParam;
		
		//遍历将每行数据转换成字节数组存储在集合中
		byte[] tempBytes;
		for (MultiLineAttributes.MultiLineAttribute attribute : multiLineAttributeArray)
		{
			try
			{
				//每行数据的内容转换成数组，使用GB2312编码
				tempBytes = attribute.getContent().getBytes("GB2312");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				break;
			}
			byte[] length = ByteUtils.short2BcdByteArray((short) tempBytes.length);
			//每行显示参数数据长度+3 行数 1字节；显示模式、左右对齐标志 1字节；内容长度 1字节+要显示的内容数组长度
			byte[] lineData = new byte[lengthMultiLineParam + tempBytes.length];
			lineData[0] = ((byte) attribute.getLineNumber());//行数 1字节
			//显示模式、左右对齐标志 1字节
			int modeBit = attribute.getShowModle() & 0x01;
			// Alignment goes in the high nibble and only bit 0 of the language mode in the low
			// one; e.g. showDirect 2 and showModle 1 give 0x21.
			lineData[1] = ((byte) (attribute.getShowDirect() << 4 | modeBit));
			lineData[lengthLineParam] = length[1];//内容长度 1字节
			//将内容字符数组拷贝到字节数组
			System.arraycopy(tempBytes, 0, lineData, lengthLineParam + ansLength, tempBytes.length);
			//计算所有行的数据字节长度
			allLineLength += lineData.length;
			lineBytesList.add(lineData);
		}
		
		//保存数据的数组
		byte[] result = new byte[allLineLength];
		result[0] = ((byte) multiLineAttributes.getAttributes().length);//行数 1字节
		result[1] = ((byte) multiLineAttributes.getTimeout());//超时时间 1字节
		// Example: lines "AB" and "C" make blocks of 5 and 4 bytes, so result is 2 + 5 + 4 = 11
		// bytes.
		int havePutDataLength = lengthLineParam;
		for (byte[] t : lineBytesList)
		{
			System.arraycopy(t, 0, result, havePutDataLength, t.length);
			havePutDataLength += t.length;
		}
		return result;
	}
}
