/*
 * Converts MAC addresses between separated hex strings, six-byte arrays and longs, with ByteUtil
 * doing the number-to-byte work and NumberUtil formatting each byte.
 */
package com.obmevel.util.net;

import com.obmevel.util.ByteUtil;
import com.obmevel.util.NumberUtil;

public class MacAddress {
	public static final long ZERO_MAC=0;
	/**
	 * 2^48 − 1, every bit of six bytes set.
	 */
	public static final long BROADCAST_MAC=281474976710655L;
	
	public static byte[] macStringToBytes(String sMac) {
		return parseMac(sMac, ':');
	}
	
	/**
	 * Always returns six bytes and expects exactly five separators; a field that is missing or not
	 * hex becomes 0 instead of throwing, since each parse catches any Throwable.
	 */
	public static byte[] parseMac(String sMac, char cSeparator) {
		int iNumSeparators=5;
		byte[] bResult=new byte[iNumSeparators+1];
		int iStartPos=0;
		int iEndPos=0;
		int iBase=16;
		for(int i=0; i<iNumSeparators; i++) {
		    iEndPos=sMac.indexOf(cSeparator, iStartPos);
		    try {
		    	// Parsing as hex and then casting keeps the low eight bits, so "ff" is stored as
		    	// -1.
		    	bResult[i]=(byte) Integer.parseInt(sMac.substring(iStartPos, iEndPos),iBase);
		    }catch(Throwable e) {
		    	bResult[i]=0;
		    }
		    iStartPos=iEndPos+1;
		}
		try {
		    bResult[bResult.length-1]=(byte) Integer.parseInt(sMac.substring(iStartPos),iBase);
		}catch(Throwable e) {
			bResult[bResult.length-1]=0;
		}
		return bResult;
	}

	public static String formatMac(byte[] macBytes, char cSeparator) {
		String strMac="";
		if(macBytes!=null) {
			for(int i=0; i<macBytes.length; i++) {
				if(i>0) strMac+=cSeparator;
			    // Masking restores 0..255 from the signed byte before it is formatted.
			    int iValue=0xFF & macBytes[i];
			    strMac+=NumberUtil.toHex(iValue, 2, false);
			}
		}
		return strMac;
	}
	
	
	public static boolean isBroadcast(long lMac) {
		return (lMac==BROADCAST_MAC);
	}
	
	
	public static String longToMac(long lMacAddress) {
		return formatMac(longToBytes(lMacAddress), ':');
	}
	
	public static byte[] longToBytes(long lMacAddress) {
		return ByteUtil.toBytes(lMacAddress, 6);
	}
	
	public static long bytesToLong(byte[] bMacAddress) {
		return ByteUtil.toLong(bMacAddress,0,bMacAddress.length);
	}
	
	public static long macToLong(String strMac) {
		byte[] bMacAddress=macStringToBytes(strMac);
		return bytesToLong(bMacAddress);
	}

}
