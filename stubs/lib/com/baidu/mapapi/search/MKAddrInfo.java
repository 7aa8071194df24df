// Stand-in for the Baidu search SDK's MKAddrInfo: a reverse-geocoding result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
}
