/*
 * Turns a captured TCP packet into readable text. formatPacket puts begin and end marker lines
 * around three sections, and each section is built by its own static method from the packet's
 * accessor values. Because formatPacket passes its U argument to formatEthernet and formatIp,
 * which take d and G, a U is also a d and a G. MAC and IP fields arrive as longs and are rendered
 * through MacAddress and IpAddress.
 */
package net.obmevel.xjpcap;

import com.obmevel.util.NumberUtil;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;

import java.util.Vector;

import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.U;
import net.sourceforge.jpcap.B.d;

/**
 * Builds readable multi-line dumps of captured packets. Each section method returns text without a
 * trailing newline, and formatPacket inserts the separators.
 */
public class PacketFormatter {
	
	
	//**************************************************************************
	//**************************************************************************
	//** formatPacket
	//**************************************************************************
	public static String formatPacket(U tcp){
		// A null packet is not checked here; it throws a NullPointerException at the first
		// accessor call inside formatEthernet.
		String txt = "";
		txt+="------ PACKET BEGIN ------";		
		txt+="\n";
		// The same object is printed through three views.
		txt+=formatEthernet(tcp);
		txt+="\n";
		txt+=formatIp(tcp);
		txt+="\n";
		txt+=formatTcp(tcp);
		txt+="\n";			
		txt+="------  PACKET END  ------";
		return txt;
	}
	
	
	//**************************************************************************
	//**************************************************************************
	//** formatEthernet
	//**************************************************************************	
	public static String formatEthernet(d eth){
		String txt = "";
		txt+="-- Ethernet:\n";
		// Each address is a long from the packet, printed through MacAddress.longToMac, while the
		// protocol value on the last line is appended as returned.
		txt+="  -SRC   : "+ MacAddress.longToMac(eth.I()) + "\n";
		txt+="  -DST   : "+ MacAddress.longToMac(eth.H()) + "\n";
		txt+="  -PROT  : "+ eth.E();
		return txt;
	}
	
	
	//**************************************************************************
	//**************************************************************************
	//** formatIp
	//**************************************************************************	
	public static String formatIp(G ip){
		String txt = "";
		txt+="-- IP:\n";
		txt+="  -SRC   : "+ IpAddress.longToIp(ip.Z()) + "\n";
		txt+="  -DST   : "+ IpAddress.longToIp(ip.T()) + "\n";
		txt+="  -ID    : "+ NumberUtil.format(ip.N(),true);
		return txt;
	}
	
	
	//**************************************************************************
	//**************************************************************************
	//** formatTcp
	//**************************************************************************	
	public static String formatTcp(U tcp){
		String txt = "";
		txt+="-- TCP:\n";
		txt+="  -SRC   : "+ tcp.q() + "\n";
		txt+="  -DST   : "+ tcp.v() + "\n";
		// The value is widened to long and cut to its low 32 bits, so a value that reads as
		// negative prints as an unsigned number, for example -1 as 4294967295. The ACK number
		// below is handled the same way.
		long seq=tcp.u() & 0xFFFFFFFFL;
		txt+="  -SEQ # : "+ NumberUtil.format( seq,true) + "\n";
		long ack =tcp.ª() & 0xFFFFFFFFL;
		txt+="  -ACK # : "+ NumberUtil.format( ack,true) + "\n";
		Vector<String> flags = new Vector<String>();
		if (tcp.w()) 
			flags.addElement("ACK");
		if (tcp.¤()) 
			flags.addElement("FIN");
		if (tcp.¢()) 
			flags.addElement("PSH");
		if (tcp.z()) 
			flags.addElement("RST");
		if (tcp.À()) 
			flags.addElement("SYN");
		if (tcp.Á()) 
			flags.addElement("URG");
		// Flags appear in the fixed order ACK, FIN, PSH, RST, SYN, URG, joined by ", " (for
		// example "ACK, SYN"). With no flag set, the line shows "<NONE>".
		String ctrl = flags.size()==0 ? "<NONE>" : "";
		for (int i=0; i<flags.size(); i++){
			if (i>0)
				ctrl+=", ";
			ctrl+=flags.elementAt(i);
		}
		txt+="  -CTRL  : "+ ctrl + "\n";
		// Unlike the sequence and acknowledgement numbers, the size is appended as returned,
		// without masking or NumberUtil formatting.
		txt+="  -SIZE  : "+ tcp.y() ;		
		return txt;
	}
}
