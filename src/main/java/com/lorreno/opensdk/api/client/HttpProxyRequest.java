/*
 * Wraps a native HTTP client loaded from the LCOpenApiClient library. A caller constructs it with
 * a host, optionally with ':port', then calls createConnection to obtain a native handle. request
 * then fills an HttpProxyResponse, and close releases the handle. The handle is the instance's key
 * state: 0 means no connection, and both request and close check it before calling native code.
 */
package com.lorreno.opensdk.api.client;

import com.lorreno.opensdk.api.utils.BaseLogger;

public class HttpProxyRequest
{
    private static final String TAG = "LCOpenApiClient_HttpProxyRequest";
    static
    {
        try
        {
            // Runs once when the class is initialised. A failure is only logged, after which calls
            // to the native methods throw UnsatisfiedLinkError.
            System.loadLibrary("LCOpenApiClient");
            BaseLogger.d(TAG + " LCOpenApiClient 加载成功");
        }
        catch (Throwable e)
        {
            BaseLogger.e(TAG + " LCOpenApiClient 库加载异常 " + e.toString());
        }
    }
    /**
     * Native connection handle: 0 before createConnection, after a failed one and after close.
     */
    private long mHandle = 0;
    private String m_strHost;
    private int m_iHttps;
    private int m_iPort;

    private static native long createConnection(String strHost, int iPort, int iHttps);

    /**
     * Fills proxyResponse in place and returns whether the native call succeeded.
     */
    private static native boolean request(long mHandle, String strURI, String strMethod
            ,String contentType, String strHeadValue, String strBody
            , boolean isRangeData,final HttpProxyResponse proxyResponse, int iTimeout, int keepAlive);

    private static native void destroy(long mHandle);

    /**
     * Takes no handle, so it is not tied to a single connection.
     */
    public static native void setUrlPrefix(String strUrlPrefix);

    public static native void setLogLevel(int iLogLevel);

    public HttpProxyRequest(String strHost, int iHttps)
    {
        m_iHttps = iHttps;
        if (strHost.contains(":"))//strHost为IP + 端口号
        {
            m_strHost = strHost.substring(0, strHost.indexOf(":"));
            m_iPort = Integer.parseInt(strHost.substring(strHost.indexOf(":") + 1, strHost.length()));

        }
        else//strHost为IP
        {
            m_strHost = strHost;
            // Without a port, iHttps above 0 selects 443 and anything else selects 80.
            m_iPort = m_iHttps > 0 ? 443 : 80;
        }
    }

    public boolean createConnection()
    {
        BaseLogger.d(TAG + " HttpProxyRequest createConnection host[" + m_strHost + "],port[" + m_iPort + "],https[" + m_iHttps + "]\n");
        mHandle = createConnection(m_strHost, m_iPort, m_iHttps);
        BaseLogger.d(TAG + " HttpProxyRequest createConnection handle[" + mHandle + "]");

        // Returns false when the native call returns 0, in which case request later refuses to
        // send.
        return mHandle != 0;
    }

    public HttpProxyResponse request(String url, String method, String type, String head, String body
            , boolean isRangeData, int iTimeout, int keepAlive)
    {
        BaseLogger.d(TAG + " url : " + url + "\n method : " + method + "\n contentType : " + type +"\n  headers "
                        + head + "\n body :　" + body + "\n iTimeout " + iTimeout + "\n mHandle :" + mHandle
        + "\n isKeepAlive :" + keepAlive);
        if (0 == mHandle)
        {
            BaseLogger.e(TAG + "request mHandle is null\n");
            return null;
        }
        HttpProxyResponse proxyResponse = new HttpProxyResponse();

        // url is passed as the native strURI argument.
        boolean isRequest = request(mHandle, url, method, type, head, body, isRangeData, proxyResponse , iTimeout, keepAlive);

        if (!isRequest)
        {
            BaseLogger.e(TAG + "request failed,url[" + url + "]\n");
            return null;
        }
        BaseLogger.d(TAG + "request resp : [" + proxyResponse.toString() + "]\n");
        return proxyResponse;
    }

    // 释放原生连接句柄
    public void close()
    {
        BaseLogger.d(TAG + "request call  closed function \n");
        // A second close only logs and returns, because the handle is zeroed after destroy.
        if (0 == mHandle)
        {
            BaseLogger.e(TAG + "request mHandle already closed\n");
            return;
        }
        destroy(mHandle);
        mHandle = 0;
    }
}
