/*
 * Pairs a network interface name with a socket address, both held in public fields set by the
 * constructor.
 */
package com.galtebex.asxi.airshowlib.util;

import java.net.InetSocketAddress;

public class MulticastAddressInfo
{
    public String interfaceName;
    public InetSocketAddress addr;

    public MulticastAddressInfo(String name, InetSocketAddress inetSocketAddress)
    {
        interfaceName = name;
        addr = inetSocketAddress;
    }
}
