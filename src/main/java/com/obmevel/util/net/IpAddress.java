/*
 * Converts IPv4 addresses between dotted strings, byte arrays and longs, and tests them against
 * masks, wildcards and the private and link-local ranges. Strings are split by parseIpBytes, byte
 * arrays become longs through bytesToLong, and longs are split back into four bytes by ipToBytes,
 * with ByteUtil doing the byte-to-number work. The range constants are built with ipToLong when
 * the class loads, so the range checks compare longs that went through the same conversion.
 */
package com.obmevel.util.net;

import com.obmevel.util.ByteUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddress {
	public static final long ZERO_IP=0L;
	public static final long BROADCAST_IP=ipToLong("255.255.255.255");
	/**
	 * 2^32 − 1, the largest value that fits in 32 bits; matchesWildcard uses it to keep only the
	 * low 32 bits.
	 */
	public static final long MAX_IP=4294967295L;
	
	/*	PrivateAddress
	*           A ‐ 10.0.0.0 ‐ 10.255.255.255 
	*			B ‐ 172.16.0.0 ‐ 172.31.255.255 
	*			C ‐ 192.168.0.0 – 192.168.255.255 
	*	
	*	Link Local:  169.254.x.x  
	*				  169.254.1.0 ‐ 169.254.254.255 
	*/
	
	public static final long CLASS_A_START=IpAddress.ipToLong("10.0.0.0");
	public static final long CLASS_A_END=IpAddress.ipToLong("10.255.255.255");
	public static final long CLASS_B_START=IpAddress.ipToLong("172.16.0.0");
	public static final long CLASS_B_END=IpAddress.ipToLong("172.31.255.255");
	public static final long CLASS_C_START=IpAddress.ipToLong("192.168.0.0");
	public static final long CLASS_C_END=IpAddress.ipToLong("192.168.255.255");
	
	public static final long LINK_LOCAL_START=IpAddress.ipToLong("169.254.1.0");
	public static final long LINK_LOCAL_END=IpAddress.ipToLong("169.254.254.255");
	
	
	/**
	 * Splits all three values into four bytes and compares remote and local byte by byte under the
	 * mask, returning false at the first byte whose masked parts differ.
	 */
	public static boolean sameSubnet(long remoteIp, long localIp, long concreteSubnetMask) {
		boolean bResult=true;
		byte[] bytesRemoteIp=IpAddress.ipToBytes(remoteIp);
		byte[] bytesLocalIp=IpAddress.ipToBytes(localIp);
		byte[] netmaskBytes=IpAddress.ipToBytes(concreteSubnetMask);	
		int iNumBytes=bytesRemoteIp.length;
		for(int i=0; i<iNumBytes; i++) {
			 if ((bytesRemoteIp[i] & netmaskBytes[i]) != (bytesLocalIp[i] & netmaskBytes[i])) {
				 bResult=false;
				 break;
			 }
		}
	    return bResult;
	}
	
	/**
	 * Each address is masked with its own mask, so two values given with different masks can still
	 * compare equal.
	 */
	public static boolean maskedEquals(long ip1, long mask1, long ip2, long mask2) {
		return ((ip1 & mask1) == (ip2 & mask2));
	}
	
	/**
	 * The mask has a 1 wherever the wildcard has a 0 and copies baseIp's bit wherever the wildcard
	 * has a 1; the result is true only when testIp has a 1 at every position where the low 32 bits
	 * of the mask have a 1.
	 */
	public static boolean matchesWildcard(long testIp, long baseIp, long wildcard) {
	    long wcMask = IpAddress.wildcardMask(baseIp, wildcard);
	    // ~wildcard sets the upper 32 bits of the long, which an address in 0..MAX_IP never has,
	    // so the mask is cut to 32 bits before the compare.
	    return  (testIp&wcMask)==(wcMask&MAX_IP) ;
	}

	public static long wildcardMask(long ip, long wildcard) {
	       return (~wildcard | ip);
	}

	
	public static byte[] ipToBytes(long lIpAddress) {
       return ByteUtil.toBytes(lIpAddress, 4);
	}
	
	public static long bytesToLong(byte[] bIpAddress) {
		long lResult=0;
		// A null array, which parseIpBytes returns for a null or empty string, gives 0.
		if(bIpAddress!=null) {
		  lResult=ByteUtil.toLong(bIpAddress,0,bIpAddress.length);
		}
		return lResult;
	}

	  /**
	   * Convert an IPV4 IP representation in string notation to a long
	   * 
	   * @param strIpAddress ip string in n.n.n.n notation
	   * @return long representation of passed IP
	   */
	public static long ipToLong(String strIpAddress) {
	   byte[] bAddress=parseIpBytes(strIpAddress);
	   return bytesToLong(bAddress);
	}
	
	
	
	public static String longToIp(long lIpAddress) {
		byte[] bAddress=IpAddress.ipToBytes(lIpAddress);
	    return bytesToIp(bAddress);
	}
	
	
	public static String bytesToIp(byte[] bytes) {
		String strIp="";
		if(bytes!=null) {
			int iNumBytes=bytes.length;
			for(int i=0; i<iNumBytes; i++) {
				if(i>0) strIp+=".";
			    // Masking turns the signed byte back into 0..255, so a byte holding -84 prints as
			    // 172.
			    int iValue=0xFF & bytes[i];
			    strIp+=iValue;
			}
			
		}
		return strIp;
	}
	
	public static byte[] parseIpBytes(String strIp) {
		byte[] bResult=null;
		if(strIp==null || strIp.length()==0) return bResult;
		// '172.16.0.0'
		int iNumDots=0;
		int iStartPos= 0;
		while( ( iStartPos=strIp.indexOf('.', iStartPos+1) ) != -1 )
			   iNumDots++;
			  
		int iArraySize = iNumDots+1 ;
		bResult= new byte[iArraySize];
		iStartPos=0;
		int iEndPos=0; 
		for(int i=0; i<iNumDots; i++) {
			iEndPos=strIp.indexOf('.', iStartPos);
			try {
			  // A part that is not a number stays 0 after its stack trace is printed; a number
			  // above 255 keeps only its low eight bits through the byte cast.
			  bResult[i]=(byte) Integer.parseInt(strIp.substring(iStartPos, iEndPos));
			}catch(NumberFormatException e) {
				e.printStackTrace();
			}
			iStartPos = iEndPos+1;
		}
		try {
		    // The last part runs from just after the final dot to the end of the string.
		    bResult[bResult.length-1]=(byte) Integer.parseInt(strIp.substring(iStartPos));
		}catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Returns null when InetAddress.getByAddress rejects the bytes.
	 */
	public static InetAddress toInetAddress(long lIpAddress) {
		InetAddress inetAddress=null;
		try {
		    byte[] bytes=IpAddress.ipToBytes(lIpAddress);
		    inetAddress = InetAddress.getByAddress(bytes);
		}catch(UnknownHostException e) {
			e.printStackTrace();
		}
		return inetAddress;
	}
	
	/*	PrivateAddress
	*           A ‐ 10.0.0.0 ‐ 10.255.255.255 
	*			B ‐ 172.16.0.0 ‐ 172.31.255.255 
	*			C ‐ 192.168.0.0 – 192.168.255.255 
	*	
	*	Link Local:  169.254.x.x  
	*				  169.254.1.0 ‐ 169.254.254.255 
	*/
	
	public static boolean isPublicAddress(long lIpAddress) {
		// Link-local counts as private here, so any address outside the three private ranges and
		// the link-local range, 0 and the broadcast value included, is public.
		return !isPrivateAddress(lIpAddress, true);
	}
	
	public static boolean isPrivateAddress(long lIpAddress, boolean bIncludeLinkLocal) {
		boolean b=(lIpAddress>=CLASS_A_START && lIpAddress<=CLASS_A_END);
		if(!b) b=(lIpAddress>=CLASS_B_START && lIpAddress<=CLASS_B_END);
		if(!b) b=(lIpAddress>=CLASS_C_START && lIpAddress<=CLASS_C_END);
		if( !b && bIncludeLinkLocal ) b=(lIpAddress>=LINK_LOCAL_START && lIpAddress<=LINK_LOCAL_END);
		return b;
	}
	


	/**
	 * Prints a parse round trip and both classifications for a sample link-local address.
	 */
	public static void main(String[] args) {
		String strLocalIpAddress="169.254.116.122";
		
		String strResult0=bytesToIp(parseIpBytes(strLocalIpAddress));
	    System.out.println("Result:" + strResult0);
	    System.out.println("IsPublicAddress: " + isPublicAddress(ipToLong(strLocalIpAddress)));
	    System.out.println("IsPrivateAddress: " + isPrivateAddress(ipToLong(strLocalIpAddress), true));
	}
}
