/*
 * Declares a JMX MXBean interface extending JMXBaseMXB, whose operations take and return
 * RPCGenericProtocolInfo values, arrays of them, or plain strings.
 */
package com.ixroren.wallcooler.jmx.settings;

import com.ixroren.wallcooler.jmx.JMXBaseMXB;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

public interface JMXGeneralSettingsMXBean extends JMXBaseMXB {
    public RPCGenericProtocolInfo checkConnection(RPCGenericProtocolInfo connectionRequest);
    
    public RPCGenericProtocolInfo getPrivateKeyCertificateInfo();
    public RPCGenericProtocolInfo[] getCertificates();
   
    public String importCertificate(String certificateFile);
    
    public String deleteCertificate(String certificateName);
}
