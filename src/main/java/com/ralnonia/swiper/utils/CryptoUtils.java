/*
 * Keeps one shared instance that holds a transaction counter and cached date and time strings, and
 * offers MD5 and AES helpers that return their bytes as upper-case hex text. The counter and the
 * three date and time getters all follow bUpdateLogNo: while it is true each call refreshes the
 * value (the counter goes up by one, the clock is read again), and while it is false each call
 * returns whatever the last refreshing call stored. setTransLogUpdate(false) therefore freezes the
 * counter, date and time so that later reads of the same transaction match. bytesToHex goes the
 * other way, turning ASCII hex text into raw bytes.
 */
package com.ralnonia.swiper.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils 
{
	/**
	 * Created lazily by the first getInstance call; every caller then shares the same counter,
	 * dates and update flag.
	 */
	private static CryptoUtils instance = null;
	// 交易ID计数器
	private long transLog;
	// 交易时间（HHmmss）
	private String transTime;
	// 交易日期
	private String transDate;
	// 交易日期（yyMMdd）
	private String transShortDate;
	// 是否自动更新交易ID
	private boolean bUpdateLogNo = true;
	
	private CryptoUtils()
	{
		
	}
	
	public static CryptoUtils getInstance()
	{
		if(instance == null)
		{
			instance = new CryptoUtils();
		}
		return instance;
	}
	
	/**
	 * <p>获取当前交易时间</p>
	 * <p>如果要求更新，则更新交易时间</p>
	 * <p>格式：HHmmss</p>
	 * @return String 当前交易时间
	 */
	public String getTransTime()
	{
		// With updating off, this returns the value stored by the last refreshing call, which is
		// null if no refreshing call has run yet; the two date getters below work the same way.
		if( this.bUpdateLogNo == true)
		{
	    	SimpleDateFormat sDateFormat = new SimpleDateFormat("HHmmss");
	    	this.transTime = sDateFormat.format(new java.util.Date());
	    	return this.transTime;
		}
		else
		{
			return this.transTime;
		}
	}
	/**
	 * <p>获取当前日期</p>
	 * <p>如果要求更新，则更新交易日期</p>
	 * <p>格式：yyyyMMdd</p>
	 * @return String 当前日期（8位）
	 */
	public String getTransDate()
	{
		if( this.bUpdateLogNo == true)
		{
	    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
	    	this.transDate = sDateFormat.format(new java.util.Date());
	    	return this.transDate;
		}
		else
		{
			return this.transDate;
		}
	}
	/**
	 * <p>获取当前日期</p>
	 * <p>如果要求更新，则更新交易日期</p>
	 * <p>格式：yyMMdd</p>
	 * @return String 当前日期（6位）
	 */
	public String getyyMMddTransDate()
	{
		if( this.bUpdateLogNo == true)
		{
	    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyMMdd");
	    	this.transShortDate = sDateFormat.format(new java.util.Date());
	    	return this.transShortDate;
		}
		else
		{
			return this.transShortDate;
		}
	}
	/**
	 * 初始化交易序列号
	 * 参数用于设置本次交易的初始ID
	 * @param logNo 初始化的交易序列号
	 */
	public void setTransLogNo(long logNo)
	{
		transLog = logNo;
	}
	
	/**
	 * <p>获取交易序列（ID）号</p>
	 * <p>如果要求更新（本次交易新开始），则更新交易序列号</p>
	 * @return String 返回六位的交易流水号
	 */
	public String getTransLogNo()
	{
		String sResult;
		if( this.bUpdateLogNo == true )	/* 是否需要自动更新交易ID */
		{
			// The counter goes up by one before it is formatted, and a value that turns negative
			// after the increment is negated.
			this.transLog++;
			if(this.transLog < 0)
			{
				this.transLog = -this.transLog;
			}
		}
				
		// The number is left-padded with zeros to six digits and only the last six digits are
		// kept, e.g. 42 gives "000042" and 1234567 gives "234567".
		sResult = Long.toString(this.transLog);
		while(sResult.length()<6)
		{
			sResult="0"+sResult;
		}
		return sResult.substring(sResult.length()-6,sResult.length());
	}	
	
	public void setTransLogUpdate(boolean isNeedUpdate)
	{
		this.bUpdateLogNo = isNeedUpdate;
	}	
	
	/**
	 * <p>摘要算法</p>
	 * <p>计算16进制完整摘要</p>
	 * @param buf 要摘要的数据
	 * @return String 返回16进制摘要
	 */
	public String EncodeDigest(byte[] buf)
	{
		String sResult = null;  
        
        try  
        {  
            // The 16-byte MD5 digest becomes 32 upper-case hex characters; if MD5 is unavailable
            // the exception is swallowed and null is returned.
            MessageDigest algorithm = MessageDigest.getInstance("MD5");  
            algorithm.reset();  
            algorithm.update(buf);  
            
            sResult = this.toHexString(algorithm.digest(), "").toUpperCase();  
        }  
        catch (NoSuchAlgorithmException e)  
        {  
        } 
        
        return sResult;
	}
	
	/**
	 * <p>AES加密方式</p>
	 * @param key 密钥
	 * @param in 要加密的报文
	 * @return String 加密后的密文
	 */
	public String encryptAES(byte [] key, byte[]in)
	{
		String sResult = "";	
	    Cipher cipher_encrypt = null;
	    SecretKeySpec skeySpec_encrypt = null;  
	          
	    //create a key for AES encryption  
	    try {  
	    	skeySpec_encrypt = new SecretKeySpec(key,"AES");  
	        // The bare "AES" transformation leaves the mode and padding to the provider's
	        // defaults; a key whose length is not a valid AES key size makes init throw.
	        cipher_encrypt = Cipher.getInstance("AES");  
	        cipher_encrypt.init(Cipher.ENCRYPT_MODE, skeySpec_encrypt);    // init the cipher for encryption  
	        byte[] encrypted = cipher_encrypt.doFinal(in);    // encrypt the data  
	        sResult = toHexString(encrypted,"").toUpperCase();     // generate a string for readable  
	    }
	    catch (Exception e) 
	    {  
	    	e.printStackTrace();  
	    }  
	    // Any failure is printed and leaves the empty string, whereas decryptAES returns null on
	    // failure.
	    return sResult;
	}
	
	/**
	 * <p>AES解密方式</p>
	 * @param key 密钥
	 * @param in 要解密的密文
	 * @return String 解密后的报文，失败时为null
	 */
	public String decryptAES(byte [] key, byte[] in) 
	{
		String sResult = null;
		SecretKeySpec skeySpec_decrypt = null;
		Cipher cipher_decrypt = null;
		         
		//create a key for AES decryption
		try {
			skeySpec_decrypt = new SecretKeySpec(key,"AES");
			cipher_decrypt = Cipher.getInstance("AES");
			cipher_decrypt.init(Cipher.DECRYPT_MODE, skeySpec_decrypt);        // init the cipher for decryption
			byte[] decrypted = cipher_decrypt.doFinal(in);               // decrypt the data
			// Each decrypted byte is cast directly to one char, with no charset decoding.
			sResult = toString(decrypted,"");               // generate a string for readable
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return sResult;
	}
	
	/**
	 * Reads bufin as ASCII hex digits, two per output byte: the first digit gives the high nibble
	 * and the second the low nibble, so "3A" gives 0x3A. With an odd length the last digit is
	 * ignored.
	 */
	public byte[] bytesToHex(byte[] bufin)
	{
		byte bufout[] = new byte[bufin.length/2];
	
		for(int i = 0; i < bufin.length/2; ++i)
		{
			if(bufin[i*2] >= 0x30 && bufin[i*2] <= 0x39)			// 0x30 '0'
			{
				bufout[i] = (byte) ((bufin[i*2] & 0x0f) << 4);
			}
			// A character that is neither 0-9, a-f nor A-F matches none of the three ranges and
			// adds nothing to its nibble.
			if(bufin[i*2] >= 0x61 && bufin[i*2] <= 0x66)			// 0x61 'a'
			{
				bufout[i] = (byte) ((bufin[i*2]-0x61+10) << 4);
			}
			if(bufin[i*2] >= 0x41 && bufin[i*2] <= 0x46)			// 0x41 'A'
			{
				bufout[i] = (byte) ((bufin[i*2]-0x41+10) << 4);
			}
				
			if(bufin[i*2+1] >= 0x30 && bufin[i*2+1] <= 0x39)			// 0x30 '0'
			{
				bufout[i] += (byte)(bufin[i*2+1] & 0x0f);
			}
			if(bufin[i*2+1] >= 0x61 && bufin[i*2+1] <= 0x66)			// 0x61 'a'
			{
				bufout[i] += (byte)(bufin[i*2+1]-0x61+10);
			}
			if(bufin[i*2+1] >= 0x41 && bufin[i*2+1] <= 0x46)			// 0x41 'A'
			{
				bufout[i] += (byte)(bufin[i*2+1]-0x41+10);
			}
		}
		
		return bufout;
	}
	/**
	 * Each byte becomes two lower-case hex digits, padded with a leading zero when needed (0x0A
	 * gives "0a"), and the separator is added after every byte, including the last.
	 */
	private String toHexString(byte[] bytes, String separator)
	{	
		String s = "";
		String s2 = "";
		for (int i = 0; i < bytes.length; i++)
		{
			s = Integer.toHexString(((int) bytes[i]) & 0xFF);
			if (s.length() == 1)
				s2 += "0";
			s2 += s;
			s2 += separator;
		}
		return s2;
	}
	private String toString(byte[] bytes, String separator)
	{	
		String s = "";
		String s2 = "";
		for (int i = 0; i < bytes.length; i++)
		{
			s = String.valueOf((char)bytes[i]);
			s2 += s;
			s2 += separator;
		}
		return s2;
	}
	
	private static final byte[] MSTKEY0 = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	private static final byte[] MSTKEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
}
