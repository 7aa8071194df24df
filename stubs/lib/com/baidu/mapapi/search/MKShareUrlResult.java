// Stand-in for the Baidu search SDK's MKShareUrlResult (no search of this kind is made).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
