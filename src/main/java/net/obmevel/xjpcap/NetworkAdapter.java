package net.obmevel.xjpcap;

import com.obmevel.util.StringPadder;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;

import java.util.Objects;

/**
 * Represents a network adapter.
 */
public class NetworkAdapter {
	/**
	 * Each long field caches the parsed form of its string field. 0 means "not parsed yet", so
	 * setters reset it and getters parse on first use.
	 */
	public String m_strName = "";
    public String m_strDesc = "";
    public String m_strMacAddress = "";
    public String m_strIPAddress= "";
    public String m_strIPMask= "";
    public String m_strIPGatewayAddress= "";
    public String m_strComputerName= "";
    public long   m_lIPAddress=0;
    public long   m_lIPGatewayAddress=0;
    public long   m_lMacAddress=0;
    public long   m_lIPMask=0;
    
    
    /** 
     * Set network adapter's name.
     * @param _strName of network adapter.
     */
    public void setName(final String _strName){m_strName = _strName;};
    
    /** 
     * Get network adapter's name.
     * @return String with name of network adapter.
     */
    public String getName(){return m_strName;};
    
    /** 
     * Set network adapter's description.
     * @param _strDesc of network adapter.
     */
    public void  setDescription(String _strDesc){m_strDesc = _strDesc;};
    
    /**
     * Get network adapter's description.
     * @return String with description of network adapter.
     */
    public String getDescription(){return m_strDesc;};
   
    /**
     * Clear all top level fields to empty and address to zero (null).
     */
    public void clear(){
        // The long caches are zeroed along with the strings, so the getters re-parse whatever is
        // set next.
        m_strComputerName = "";
        m_strName = "";
        m_strDesc = "";
        m_strMacAddress = "";
        m_strIPAddress= "";
        m_strIPMask= "";
        m_strIPGatewayAddress= "";
        m_lIPAddress=0;
        m_lIPGatewayAddress=0;
        m_lMacAddress=0;
        m_lIPMask=0;
    }
    
    
    /**
     * Performs minimal validations to indicate if the contents of this fully or soon to be fully populated object is valid.
     * @return true if object is valid, false otherwise.
     */
    public boolean isValid(){
        boolean bValid = true;
        // Calling this fills the MAC and IP caches as a side effect. Both values must be positive,
        // so a cache that stays 0 fails the check.
        if (bValid) bValid = bValid && getMacAddress() > 0;
        if (bValid) bValid = bValid && getIPAddress() > 0;
        return bValid;
    }
    
    /**
     * Set machines' computer name.
     * @param _strComputerName computer name.
     */
    public void setComputerName(final String _strComputerName){m_strComputerName = _strComputerName;};
    
    /**
     * Return computer name.
     * @return String with computer name.
     */
    public String getComputerName(){return m_strComputerName;};
    
    /**
     * Set mac address.  Long value is reset.
     * @param mac address of network adapter.
     */
    public void setMacAddress(String mac){
        // Resetting the cache forces getMacAddress to parse the new string on its next call.
        m_lMacAddress = 0;
    	m_strMacAddress = mac;
    };
    
    /**
     * Retrieve mac address as a string.
     * @return String representation of the Mac address.
     */
    public String getMacAddressAsString(){return m_strMacAddress;};

    /**
     * Retrieve mac address as a long.
     * @return long representation of the Mac address.
     */
    public long  getMacAddress(){
        // Unlike the IP getters, parsing is skipped for an empty string, leaving 0. A string that
        // parses to 0 is parsed again on every call.
        if (m_lMacAddress == 0 && m_strMacAddress.length() > 0) {
            m_lMacAddress = MacAddress.macToLong(m_strMacAddress);
        }
        return m_lMacAddress;
    };
    
    /**
     * Set IP address as a dot separated string..  Long value is reset.
     * @param ip in dot separated format.
     */
    public void setIPAddress(String ip){
        m_lIPAddress = 0;
        m_strIPAddress = ip;
    };
    
    /** 
     * Return IP as a string.
     * @return String with IP address as dot separated string.
     */
    public String getIPAddressAsString(){return m_strIPAddress;};

    /** 
     * Return IP as a long.
     * @return long with IP address.
     */
    public long   getIPAddress(){
        // There is no empty-string guard here: the stored string is parsed whenever the cache is
        // 0. The same holds for the mask and gateway getters.
        if (m_lIPAddress == 0) {
            m_lIPAddress = IpAddress.ipToLong(m_strIPAddress);
        }
        return m_lIPAddress;
    };

    /**
     * Set subnet mask value as a dot separated string.  Long value is reset.
     * @param ip as a dot separated string.
     */
    public void setSubnetMask(String ip){
        m_lIPMask = 0;
        m_strIPMask = ip;
    };
    
    /**
     * Get subnet mask as a dot separated string.
     * @return String with subnet mask.
     */
    public String getSubnetMaskAsString(){return m_strIPMask;};
    
    /**
     * GEt Subnet mask as a long.
     * @return long with subnet mask value.
     */
    public long getSubnetMask(){
        if (m_lIPMask == 0) {
            m_lIPMask = IpAddress.ipToLong(m_strIPMask);
        }
        return m_lIPMask;
     };
    
    /**
     * Set Gateway value.  Long value is reset.
     * @param ip value as a dot separated string.
     */
    public void setGatewayAddress(String ip){
        m_lIPGatewayAddress = 0;
        m_strIPGatewayAddress = ip;
    };
    
    /**
     * Return Gateway Address as a string.
     * @return String with gateway address.
     */
    public String getGatewayAddressAsString(){return m_strIPGatewayAddress;};
    
    /**
     * Return Gateway Address as a long.
     * @return long with gateway address.
     */
    public long getGatewayAddress(){
        if (m_lIPGatewayAddress == 0) {
            m_lIPGatewayAddress = IpAddress.ipToLong(m_strIPGatewayAddress);
        }
        return m_lIPGatewayAddress;
    };
    
    /** 
     * Return a multi-line representation of the main values of this object.
     * @return String with main values.
     */
    @Override
    public String toString(){
        String txt = "";
        txt+="[MAC='" + getMacAddressAsString() + "']\n";
        txt+="[IP='" + getIPAddressAsString() + "']\n";
        txt+="[Mask='" + getSubnetMaskAsString() + "']\n";
        txt+="[Gateway='" + getGatewayAddressAsString() + "']\n";
        txt+="[Name='" + getName() + "']\n";
        txt+="[Desc='" + getDescription() + "']\n";
        return txt;
        }
    
    /** 
     * Compare this object with another adapter object and return true
     * if values are the same.
     * @param netAdaptObj instance to compare with.
     * @return true if values are the same.
     */
    @Override
    public boolean equals(Object netAdaptObj) {
        boolean bEqual = false;
        NetworkAdapter netAdapt;
        if (netAdaptObj instanceof NetworkAdapter) {
            netAdapt = (NetworkAdapter)netAdaptObj;
            bEqual = true;
            // Only the description, name, and four numeric addresses are compared; the computer
            // name and raw strings are not. The getter calls may fill the caches of both objects.
            if (bEqual) bEqual = bEqual && StringPadder.isEqual(getDescription(), netAdapt.getDescription());
            if (bEqual) bEqual = bEqual && StringPadder.isEqual(getName(), netAdapt.getName());
            if (bEqual) bEqual = bEqual && getGatewayAddress() == netAdapt.getGatewayAddress();
            if (bEqual) bEqual = bEqual && getIPAddress() == netAdapt.getIPAddress();
            if (bEqual) bEqual = bEqual && getMacAddress() == netAdapt.getMacAddress();
            if (bEqual) bEqual = bEqual && getSubnetMask() == netAdapt.getSubnetMask();
            }
        return bEqual;
        }
    
    /**
     * Hash of fields that equals compares.
     * @return hash of name and MAC address.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getName(), getMacAddress());
        }
    
    /**
     * Copy all attributes of the {@link NetworkAdapter} onto this instance.
     * @param copy to copy from.
     */
    public void copy(NetworkAdapter copy) {
        this.setName(copy.getName());
        this.setDescription(copy.getDescription());
        // The IP string is rebuilt from the source's parsed long, while the other strings are
        // copied as stored. The setters leave this object's caches at 0 until its getters run.
        this.setIPAddress(IpAddress.longToIp(copy.getIPAddress()));
        this.setMacAddress(copy.getMacAddressAsString());
        this.setSubnetMask(copy.getSubnetMaskAsString());
        this.setGatewayAddress(copy.getGatewayAddressAsString());
        this.setComputerName(copy.getComputerName());
    }
} // end of class NetworkAdapter
