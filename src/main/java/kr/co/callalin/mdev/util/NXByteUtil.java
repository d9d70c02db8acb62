/*
 * Converts hex text to a byte array, two digits per byte, and a byte array back to uppercase hex
 * text, two digits per byte.
 */
package kr.co.callalin.mdev.util;

import java.util.Locale;

public class NXByteUtil 
{
	public static byte[] HexStringToBytes(String s) 
	{
	    byte[] bytes = new byte[s.length()/2];
	    for (int i=0, c=0;i<s.length();c++) 
	    {
	        // For "A5": digit 10 shifted left 4 gives 160, and adding 5 gives 165, stored as the
	        // signed byte -91.
	        bytes[c]  =(byte) (Character.digit(s.charAt(i++), 16) << 4);
	        bytes[c] += (byte) Character.digit(s.charAt(i++), 16); 
	    }
	    return bytes;
	}
	
	/**
	 * byte 배열을 hex 문자열로 변환한다.
	 */
	public static String bytesToHexString(byte[] buf)
	{
		StringBuilder sb = new StringBuilder("");

		if(buf == null)
			return null;
		for (int j = 0; j < buf.length; j++) 
		{
			sb.append(String.format(Locale.ENGLISH, "%02X", buf[j]));
		}

		return sb.toString();
	}
}
