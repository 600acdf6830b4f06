/*
 * Stand-in for net.sourceforge.jpcap.B.__, the port names of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree. The names and
 * descriptions come from the system's services file (name, port/protocol, aliases, # comment).
 */
package net.sourceforge.jpcap.B;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class __ {

    private static Map<Integer, String[]> services;

    private static synchronized String[] lookup(int port) {
        if (services == null) {
            services = new HashMap<Integer, String[]>();
            String root = System.getenv("SystemRoot");
            File file = root != null ? new File(root, "system32/drivers/etc/services") : new File("/etc/services");
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                for (String line; (line = in.readLine()) != null; ) {
                    int hash = line.indexOf('#');
                    String comment = hash >= 0 ? line.substring(hash + 1).trim() : "";
                    String[] fields = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                    if (fields.length < 2 || fields[1].indexOf('/') < 0) continue;
                    try {
                        Integer key = Integer.valueOf(fields[1].substring(0, fields[1].indexOf('/')));
                        if (!services.containsKey(key)) services.put(key, new String[] { fields[0], comment });
                    } catch (NumberFormatException ex) {
                        // not a port entry
                    }
                }
            } catch (IOException ex) {
                // no services file: ports stay unnamed
            }
        }
        return services.get(port);
    }

    /** Short service name of a port ("http" for 80), else the port number. */
    public static String B(int port) {
        String[] entry = lookup(port);
        return entry != null ? entry[0] : String.valueOf(port);
    }

    /** Description of a port's service, "" when unknown. */
    public static String A(int port) {
        String[] entry = lookup(port);
        return entry != null ? entry[1] : "";
    }
}
