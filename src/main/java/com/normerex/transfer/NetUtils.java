package com.normerex.transfer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetUtils {
    public static String intToIp(int paramInt) {
    	return (paramInt & 0xFF) + "." + ((paramInt >> 8) & 0xFF) + "." + ((paramInt >> 16) & 0xFF) + "."  + (paramInt >> 24 & 0xFF);
    }
    
    public static String getLocalIp() throws SocketException {
    	try {
            Enumeration<NetworkInterface> localEnumeration = NetworkInterface.getNetworkInterfaces();
            while (true)
            {
                if (!localEnumeration.hasMoreElements())
                    return null;
                NetworkInterface localNetworkInterface = (NetworkInterface)localEnumeration.nextElement();
                Enumeration<InetAddress> localEnumeration2 = localNetworkInterface.getInetAddresses();
                while (localEnumeration2.hasMoreElements())
                {
                    InetAddress localInetAddress = (InetAddress)localEnumeration2.nextElement();
                    if ((localInetAddress.isLoopbackAddress()) || (!InetAddressUtils.isIPv4Address(localInetAddress.getHostAddress())))
                        continue;
                    return localInetAddress.getHostAddress().toString();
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
    	message = message.replaceAll("(LOGI@[^@]*@).*", "$1***"); // a login's password stays out of the log
    	System.out.println(message);
    }
    
    public static void logError(String message) {
    	System.err.println(message);
    }
}
