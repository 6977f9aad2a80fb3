/*
 * Static helpers: turning a packed IPv4 int into dotted text, finding this host's first
 * non-loopback IPv4 address, and printing log lines with login passwords masked.
 */
package com.normerex.transfer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetUtils {
    public static String intToIp(int ip) {
    	return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."  + (ip >> 24 & 0xFF);
    }
    
    public static String getLocalIp() throws SocketException {
    	try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (true)
            {
                if (!interfaces.hasMoreElements())
                    return null;
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements())
                {
                    InetAddress address = addresses.nextElement();
                    // Loopback and non-IPv4 addresses are skipped; the first remaining one in
                    // enumeration order wins, else null.
                    if ((address.isLoopbackAddress()) || (!InetAddressUtils.isIPv4Address(address.getHostAddress())))
                        continue;
                    return address.getHostAddress();
                }
            }
        }
        catch (SocketException e)
        {
        	e.printStackTrace();
        	throw e;
        }
    }
    
    public static void log(String message) {
    	// Everything after LOGI@name@ is replaced: LOGI@u1@pw becomes LOGI@u1@***.
    	message = message.replaceAll("(LOGI@[^@]*@).*", "$1***"); // a login's password stays out of the log
    	System.out.println(message);
    }
    
    public static void logError(String message) {
    	System.err.println(message);
    }
}
