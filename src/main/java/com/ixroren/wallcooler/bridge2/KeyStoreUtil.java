package com.ixroren.wallcooler.bridge2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Help us obtain and process information from our keystores
 */
public class KeyStoreUtil {
    public static final String DN_CN_ATTR = "CN";
    public static final String BRIDGE_PREFIX = "BRIDGE_";
    public static final String ONLINE_PREFIX = "ONLINE_";

    
    public static Vector getCertificatesByPrefix(KeyStore ks, String prefix) {
        Enumeration aliases = null;
        String alias = "";
        Certificate cert = null;
        Vector result = new Vector();
        
        if(ks != null) {
            try {
		        aliases = ks.aliases();
		        
		        while(aliases.hasMoreElements()) {
		            alias = (String)aliases.nextElement();
		            
		            if(alias.toUpperCase().startsWith(prefix)) {
		                cert = ks.getCertificate(alias);
		                
		                result.addElement(cert);
		            }
		        }
            } catch(KeyStoreException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
  
    public static Vector getAliasesByPrefix(KeyStore ks, String prefix) {
	    Enumeration aliases = null;
	    String alias = "";
	    Vector result = new Vector();
	    
	    if(ks != null) {
	        try {
			    aliases = ks.aliases();
			    
			    while(aliases.hasMoreElements()) {
			        alias = (String)aliases.nextElement();
			        
			        if(alias.toUpperCase().startsWith(prefix)) {
			            result.addElement(alias);
			        }
			    }
	        } catch(KeyStoreException e) {
	            e.printStackTrace();
	        }
	    }
        
        return result;
    }  
    
    
    public static X509Certificate getCertificate(KeyStore ks, String alias) {
        X509Certificate result = null;
        
        if(ks != null) {
            try {
            	result = (X509Certificate)ks.getCertificate(alias);            
            } catch(KeyStoreException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
    
    public static String getDnAttribute(String info, String attribute) {
        StringTokenizer st = new StringTokenizer(info,",");
        int pos = 0;
        String result = "";
        String val = "";
        
        while(st.hasMoreTokens()) {
            val = st.nextToken().trim();
            
            if(val.startsWith(attribute)) {
                pos = val.indexOf('=');
                
                if(pos > 0)
                    result = val.substring(pos+1).trim();
            }
        }
        
        return result;
    }
}
