/*
 * Shared string constants: the HTTP method names, and the key names read from HTTP responses.
 */
package com.valbeno.android.valbeno.data;

/**
 * Holds only static final values; no instance is needed to read them.
 */
public class Consts {

    /**
     * http请求的Get方法
     */
    public static final String HTTP_GET = "GET";

    /**
     * http请求的psot方法
     */
    public static final String HTTP_POST = "POST";
    /** The HTTP put. */
    public static final String HTTP_PUT = "PUT";

    /**
     * http返回的Status
     */
    public static final String HTTP_STATUS = "Status";

    /**
     * http返回的Datas
     */
    public static final String HTTP_DATAS = "Datas";

    /**
     * http返回的datatime
     */
    public static final String HTTP_DATETIME = "DateTime";
    /**
     * http返回的Message
     */
    public static final String HTTP_MESSAGE = "Message";

}
