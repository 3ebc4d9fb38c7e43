package com.dorvovan.oaf.device;

/**
 * 多行信息显示时终端预显示的本地语言属性对象，包括多行信息显示的超时时间
 * 与每行显示信息的属性（行的名字，行内内容居中与否，内容）
 */
public class MultiLineAttributes
{
	/**
	 * 每行信息显示时使用的属性
	 */
	public static class MultiLineAttribute
    {
		/**
	     * 构造器，根据输入值创建对象
	     * 
	     * @param lineNumber 多行显示的行号
	     * @param showModle  多行显示时显示本地语言或缺省语言
	     * @param showDirect 多行显示时内容居中、左对齐、右对齐显示
	     * @param content 实际显示的内容
	     */
	    public MultiLineAttribute(int lineNumber, int showModle, int showDirect, String content)
	    {
	        // Values are stored unchecked. When serialized, only bit 0 of showModle is kept,
	        // showDirect is shifted into the high four bits, and lineNumber is cut to one byte.
	        this.lineNumber = lineNumber;
	        this.showModle = showModle;
	        this.showDirect = showDirect;
	        this.content = content;
	    }

	    /**
         * 获取多行显示的行号
         *
         * @return 多行显示的行号
         */
        public int getLineNumber()
	    {
	        return lineNumber;
	    }
        
        /**
         * 获取多行显示时使用的语言
         *
         * @return
         * 	<table >
         * 		<tr><td>0x00</td><td>缺省语言</td></tr>
         * 		<tr><td>0x01</td><td>本地语言</td></tr>
         * 	</table>
         */
        public int getShowModle()
        {
            // Only bit 0 reaches the device, so any other set bits are dropped.
            return showModle;
        }

        /**
         * 获取多行显示时信息在行内的显示方式
         *
         * @return
         * 	<table >
         * 		<tr><td>0</td><td>左对齐</td></tr>
         * 		<tr><td>1</td><td>右对齐</td></tr>
         * 		<tr><td>2</td><td>居中</td></tr>
         * 	</table>
         */
        public int getShowDirect()
        {
            // Serialized into the high nibble of the mode byte, so only values 0..15 come through
            // intact.
            return showDirect;
        }

        /**
         * 当前行要显示的内容
         *
         * @return String类型的要显示的数据，编码使用GB2312
         */
        public String getContent()
        {
            // Must not be null. Serialization encodes it as GB2312 and calls getBytes on it.
            return content;
        }

        private int lineNumber;
	    private int showModle;
	    private int showDirect;
	    private String content;
	}
	
	/**
     * 构造器，根据输入值创建对象
     *
     * @param timeout 多信息显示的超时时间
     * @param attributes 每一行信息显示所使用的属性值
     */
    public MultiLineAttributes(int timeout,
                               MultiLineAttribute[] attributes)
    {
        this.timeout = timeout;
        // The array is stored by reference. Its length and the timeout are each sent as a single
        // byte, so only their low 8 bits reach the device.
        this.attributes = attributes;
    }
    
    /**
     * 获取 多行显示的超时时间
     *
     * @return 多行显示的超时时间
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * 获取多行显示时每行使用的属性值
     *
     * @return 使用该参数配置的多行显示文本的集合
     */
    public MultiLineAttribute[] getAttributes()
    {
        return attributes;
    }

    private int timeout;
    private MultiLineAttribute[] attributes;
}
