/*
 * Public constant base addresses for the service, map server, image root, update package and web
 * pages.
 */
package org.syvotra.utils;

public class HttpUrl {

    public static final String PATH = "http://203.0.113.10:9000/CarRun.svc";
    public static final String MAPADDRESS = "http://203.0.113.11:8088/EHL_TFMNET";

    public static final String IMGROOT = "http://203.0.113.10:12345/";
    public static final String UpdateApkPath = "http://203.0.113.10:8080/index/down."
            + "myapp.com/Plice.apk";
    public static final String WEBVIEWROOT = "http://203.0.113.10:8080/index/";

}
