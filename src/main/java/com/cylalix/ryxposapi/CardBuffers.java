/*
 * Public holder of four byte arrays and a flag, used as the type of statEmvSwiper's last
 * parameter.
 */
package com.cylalix.ryxposapi;

/**
 * statEmvSwiper 的附加数据参数
 */
public class CardBuffers {
	public byte[] buffer4;
	
	public byte[] buffer2;
	
	public byte[] buffer1;
	
	public byte flag;
	
	public byte[] buffer3;
}
