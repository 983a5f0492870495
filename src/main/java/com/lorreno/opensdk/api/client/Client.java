/*
 * Sends API requests over HTTP or HTTPS, either through HttpURLConnection or through the native
 * HttpProxyRequest connection. Each public request method builds the request with the shared
 * static count and sends it once through a matching requestOnce variant. When the HTTP status is
 * 200 but response.parse fails for the request's API id, it sends the request one more time. Host,
 * port and protocol are instance state that must be set before requesting. A host ending in ':443'
 * switches the HttpURLConnection path to HTTPS using the lazily created TLS context.
 */
package com.lorreno.opensdk.api.client;

import com.lorreno.opensdk.api.utils.BaseLogger;
import com.lorreno.opensdk.api.utils.ssl.TrustAllX509TrustManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 客户端类，提供HTTP请求以及通过原生代理的请求.
 */
public class Client {
    static {
        // Applies JVM-wide to every HttpURLConnection, so both HttpURLConnection paths follow
        // redirects without any setup per connection.
        HttpURLConnection.setFollowRedirects(true);
    }

    /**
     * Passed to BaseRequest.build on every send; only addCount changes it, and all Client
     * instances share it.
     */
    private static int count = 0;
    /**
     * Holder class: its static block runs on the first access to SingletonHolder.context, so the
     * TLS context is created only when the first ':443' request is made.
     */
    private static class SingletonHolder
    {
        private static SSLContext context;

        static
        {
            try
            {
                context = SSLContext.getInstance("TLS");
                // Null key managers, trust managers and random source make SSLContext fall back to
                // the platform defaults.
                context.init(null, null, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Host with an optional ':port'; requestOnce and requestOnce_cost choose the scheme from its
     * suffix and put it directly into the URL.
     */
    private String host;
    /**
     * Read only by requestOnceEx, which hands it to HttpProxyRequest as the second constructor
     * argument.
     */
    private int port;
    /**
     * Scheme text placed before the host in requestOnceEx; the HttpURLConnection paths ignore it
     * and take the scheme from the host suffix.
     */
    private String protocol;

    public void setHost(String host)
    {
        this.host = host;
        // Unlike setMediaHost, this also passes the host to TrustAllX509TrustManager.
        TrustAllX509TrustManager.setHost(host);
    }

    public void setMediaHost(String host)
    {
        this.host = host;
    }

    public String getHost()
    {
        return this.host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtoType(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Reflective entry point: rawReq must be a nested class named RequestData whose outer class is
     * a BaseRequest with a public no-arg constructor and a public data field. It returns the
     * response's data field only for HTTP 200 with API return code "1000" or "0". Otherwise,
     * including when rawReq is not such a class, it returns null.
     */
    public <T> T request(Object rawReq, int iTimeout) throws Exception
    {
        String typeName = rawReq.getClass().getName();
        if (!typeName.endsWith("$RequestData"))
        {
            return null;
        }
        // Strips the 12-character "$RequestData" suffix. For example,
        // "a.b.GetInfoRequest$RequestData" becomes "a.b.GetInfoRequest", which is the class
        // instantiated next.
        typeName = typeName.substring(0, typeName.length() - 12);
        BaseRequest req = (BaseRequest) Class.forName(typeName).newInstance();
        // Injects the caller's payload into the request's public data field before sending.
        req.getClass().getField("data").set(req, rawReq);
        BaseResponse rsp = request(req,iTimeout);

        if (rsp != null && rsp.getCode() == HttpURLConnection.HTTP_OK && (rsp.getApiRetCode().equals("1000") || rsp.getApiRetCode().equals("0")))
        {
            return (T) rsp.getClass().getField("data").get(rsp);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns null only when build fails; transport errors propagate as exceptions from
     * requestOnce.
     */
    public <T extends BaseResponse> T request(BaseRequest req,int iTimeout) throws Exception 
    {
        T response = (T) requestOnce(req,iTimeout);

        if (response != null) 
        {
            BaseLogger.i("HTTPResponse: " + response.getCode() + " " + response.getDesc());

            if (response.getCode() == HttpURLConnection.HTTP_OK) 
            {
                // Allows one resend. On a first parse failure, retry drops from 1 to 0 and the
                // request is sent again. If the new response also fails to parse, the loop stops
                // because retry is 0, and that unparsed response is returned. Non-200 responses
                // are returned without parsing.
                int retry = 1;
                while (!response.parse(req.getApiId()) && retry != 0) 
                {
                    retry--;
                    response = (T) requestOnce(req, iTimeout);
                }
            }
        }

        return response;
    }

    /**
     * Same flow as request(BaseRequest, int) but through requestOnce_cost, so timeCost[0] ends up
     * holding the send-to-response time of the last attempt, including a resend.
     */
    public <T extends BaseResponse> T request_cost(BaseRequest req, long[] costs, long[] timeCost, int iTimeout) throws Exception
    {
        T response = (T)requestOnce_cost(req, costs, timeCost, iTimeout);

        if (response != null)
        {
            BaseLogger.i("HTTPResponse: " + response.getCode() + " " + response.getDesc());

            if (response.getCode() == HttpURLConnection.HTTP_OK)
            {
                int retry = 1;
                while (!response.parse(req.getApiId()) && retry != 0)
                {
                    retry--;
                    response = (T)requestOnce_cost(req, costs, timeCost, iTimeout);
                }
            }
        }

        return response;
    }

    /**
     * Same status and parse check as request(BaseRequest, int), but the first send goes through
     * the native HttpProxyRequest via requestOnceEx, which returns null when that connection or
     * call fails.
     */
    public <T extends BaseResponse> T requestEx(BaseRequest req, int iTimeout) throws Exception
    {
        T response = (T) requestOnceEx(req, iTimeout);

        if (response != null)
        {
            BaseLogger.i("HTTPResponse: " + response.getCode() + " " + response.getDesc());

            if (response.getCode() == HttpURLConnection.HTTP_OK)
            {
                int retry = 1;
                while (!response.parse(req.getApiId()) && retry != 0)
                {
                    retry--;
                    response = (T) requestOnce(req, iTimeout);
                }
            }
        }

        return response;
    }

    /**
     * Pulls the value of the first "token" key out of a JSON-like body by plain string search,
     * without a parser. Returns null for a null body or when the key or its quotes are absent.
     */
    private String parseTokenFormReqBody(String reqBody)
    {
        if (null == reqBody)
        {
            return null;
        }
        String strToken = null;
        int iTokenStart = reqBody.indexOf("\"token\"");
        if ((iTokenStart >= 0) && (iTokenStart < reqBody.length()))
        {
            // Skips the 7 characters of "token" and finds the next quote. For {"token":"abc"}, the
            // key is at 1, the search starts at 8 and finds the quote at 9, and the closing quote
            // is at 13, so substring(10, 13) yields "abc".
            int iBegin = reqBody.indexOf("\"", iTokenStart + 7);
            if ((iBegin >= 0) && (iBegin < reqBody.length()))
            {
                int iEnd = reqBody.indexOf("\"", iBegin + 1);
                if ((iEnd >= 0) && (iEnd < reqBody.length()))
                {
                    strToken = reqBody.substring(iBegin+1, iEnd);
                }
            }
        }
        return strToken;
    }

    /**
     * Sends one request over HttpURLConnection and wraps the status, reason phrase and body in
     * req.createResponse(). Returns null when build fails. Any exception is printed and rethrown,
     * and the connection is disconnected in every case.
     */
    private BaseResponse requestOnce(BaseRequest req,int iTimeout) throws Exception
    {
        BaseResponse rsp = null;
        if (!req.build(count))
        {
            BaseLogger.e("Client request building fail.");
        }
        else
        {
            BaseLogger.i("Client HTTPRequest : " + req.getClass().getSimpleName());
            BaseLogger.d("Client requestOnce method:" + req.getMethod() + ",uri:" + req.getUri() + ",body:" + req.getBody());
            HttpURLConnection connection = null;

            try
            {
                String WebUrl = "";
                if (!host.endsWith(":443"))
                {//如果不是HTTPS连接，创建HttpURLConnection
                    WebUrl = "http://" + host + req.getUri();
                    connection = (HttpURLConnection) new URL(WebUrl).openConnection();
                }
                else
                {//如果是HTTPS连接,创建HttpsURLConnection
                    WebUrl = "https://" + host + req.getUri();
                    connection = (HttpURLConnection) new URL(WebUrl).openConnection();
                    ((HttpsURLConnection)connection).setSSLSocketFactory(SingletonHolder.context.getSocketFactory());//https证书校验
                }

                BaseLogger.d("Client requestOnce url:" + WebUrl);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                connection.setRequestProperty("Content-type", req.getContentType());
                // Asks the server to close after this exchange; together with disconnect in
                // finally, no connection is reused.
                connection.setRequestProperty("Connection", "close");
                // The token found in the body, if any, is also sent as the Authorization header.
                String strToken = parseTokenFormReqBody(req.getBody());
                if (null != strToken)
                {
                    connection.setRequestProperty("Authorization", strToken);
                }

                // Zero or negative timeouts keep the connection defaults; a positive value is used
                // in milliseconds for both connect and read.
                if (iTimeout > 0) 
                {
                    connection.setConnectTimeout(iTimeout);
                    connection.setReadTimeout(iTimeout);
                }

                // -------添加 http header--------
                req.setHeadvalue(connection);

                // Any method other than "POST" is sent as GET without a body.
                if (req.getMethod().equals("POST"))
                {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);

                    OutputStream outstream = connection.getOutputStream();
                    // The body is sent as UTF-8, so getBody must not be null for POST.
                    byte[] data = req.getBody().getBytes("UTF-8");
                    outstream.write(data);
                    outstream.flush();
                    outstream.close();
                }
                else
                {
                    connection.setRequestMethod("GET");
                }

                // getInputStream performs the exchange; HttpURLConnection throws here for error
                // statuses, so the code below runs only for non-error statuses.
                InputStream instream = connection.getInputStream();
                StringBuilder responseBuilder = new StringBuilder();

                // Only a 200 body is read, and other statuses yield an empty body. readLine drops
                // line breaks, so a multi-line body is joined into one string.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
                    String readedLine;

                    while ((readedLine = reader.readLine()) != null) 
                    {
                        responseBuilder.append(readedLine);
                    }

                    reader.close();
                }

                instream.close();
                // The response code and message are already available here because the exchange
                // has completed.
                BaseLogger.d("Client requestOnce response code:" + connection.getResponseCode() + ",msg:" + connection.getResponseMessage() + ",body:" + responseBuilder.toString());
                rsp = req.createResponse();
                rsp.setCode(connection.getResponseCode());
                rsp.setDesc(connection.getResponseMessage());
                rsp.setBody(responseBuilder.toString());
                return rsp;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                throw ex;
            }
            finally
            {
                if (connection != null) 
                {
                    connection.disconnect();
                }
            }
        }
        return rsp;
    }

    /**
     * Timed variant of requestOnce with the same setup and body handling but without debug
     * logging. It writes elapsed milliseconds into timeCost[0], so timeCost must have at least one
     * element.
     */
    private BaseResponse requestOnce_cost(BaseRequest req, long[] costs, long[] timeCost, int iTimeout) throws Exception
    {
        BaseResponse rsp = null;
        if (!req.build(count))
        {
            BaseLogger.e("request building fail.");
        }
        else
        {
            BaseLogger.i("HTTPRequest : " + req.getClass().getSimpleName());
            HttpURLConnection connection = null;

            try
            {
                String WebUrl = "";
                if (!host.endsWith(":443"))
                {//如果不是HTTPS连接，创建HttpURLConnection
                    WebUrl = "http://" + host + req.getUri();
                    connection = (HttpURLConnection) new URL(WebUrl).openConnection();
                }
                else
                {//如果是HTTPS连接,创建HttpsURLConnection
                    WebUrl = "https://" + host + req.getUri();
                    connection = (HttpURLConnection) new URL(WebUrl).openConnection();
                    ((HttpsURLConnection) connection).setSSLSocketFactory(SingletonHolder.context.getSocketFactory());//https证书校验
                }

                connection.setDoInput(true);
                connection.setUseCaches(false);

                connection.setRequestProperty("Content-type", req.getContentType());
                connection.setRequestProperty("Connection", "close");

                String strToken = parseTokenFormReqBody(req.getBody());
                if (null != strToken)
                {
                    connection.setRequestProperty("Authorization", strToken);
                }

                if (iTimeout > 0)
                {
                    connection.setConnectTimeout(iTimeout);
                    connection.setReadTimeout(iTimeout);
                }

                // -------添加 http header--------
                req.setHeadvalue(connection);

                // 从发送请求开始计时，直到拿到响应流
                long nGetStart;
                if (req.getMethod().equals("POST"))
                {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);

                    // Timing starts just before the output stream is opened, so it covers
                    // connecting, sending the body and waiting for the response.
                    nGetStart = System.currentTimeMillis();
                    OutputStream outstream = connection.getOutputStream();
                    byte[] data = req.getBody().getBytes("UTF-8");
                    outstream.write(data);
                    outstream.flush();
                    outstream.close();
                }
                else
                {
                    connection.setRequestMethod("GET");
                    nGetStart = System.currentTimeMillis();
                    // Explicit connect so that GET timing also starts at the connection, matching
                    // the POST branch.
                    connection.connect();
                }

                InputStream instream = connection.getInputStream();
                long nGetEnd = System.currentTimeMillis();
                // Example: a start at 1000 ms and getInputStream returning at 1250 ms stores 250.
                // A thrown exception leaves timeCost unchanged.
                timeCost[0] = nGetEnd - nGetStart;

                StringBuilder responseBuilder = new StringBuilder();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
                    String readedLine;

                    while ((readedLine = reader.readLine()) != null)
                    {
                        responseBuilder.append(readedLine);
                    }

                    reader.close();
                }

                instream.close();
                rsp = req.createResponse();
                rsp.setCode(connection.getResponseCode());
                rsp.setDesc(connection.getResponseMessage());
                rsp.setBody(responseBuilder.toString());
                return rsp;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                throw ex;
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }
        return rsp;
    }

    /**
     * Sends through the native HttpProxyRequest instead of HttpURLConnection. Returns null when
     * build, connection creation or the native request fails.
     */
    private BaseResponse requestOnceEx(BaseRequest req, int iTimeout) throws Exception
    {
        if (!req.build(count))
        {
            BaseLogger.e("request building fail.");
            return null;
        }

        BaseLogger.i("HTTPRequest : " + req.getClass().getSimpleName());
        // getPort() becomes the constructor's iHttps argument: when the host has no ':port', a
        // value above 0 selects port 443, and otherwise 80.
        HttpProxyRequest proxyClient = new HttpProxyRequest(host, this.getPort());

        // Unlike requestOnce, the scheme comes from the protocol set via setProtoType, not from
        // the host suffix.
        String url = getProtocol() + "://" + host + req.getUri();
        if (!proxyClient.createConnection())
        {
            return null;
        }

        // Sets the native URL prefix from ClientEnvironment before every request, so a changed
        // prefixUri applies from the next call on.
        HttpProxyRequest.setUrlPrefix(ClientEnvironment.getPrefixUri());

        // The method is reduced to POST or GET, and headers are passed as one string from
        // req.getHeadvalue() instead of being applied to a connection.
        HttpProxyResponse resp = proxyClient.request(url, req.getMethod().equals("POST") ? "POST" : "GET",
                req.getContentType(), req.getHeadvalue(), req.getBody(),false, iTimeout, req.getKeepAlive());
        if (resp == null)
        {
            return null;
        }

        BaseResponse rsp = req.createResponse();
        rsp.setCode(resp.getRespCode());
        rsp.setDesc(resp.getRespMsg());
        rsp.setBody(resp.getBody());
        return rsp;
    }

    /**
     * Synchronized on the Client class so that concurrent increments are not lost.
     */
    public static synchronized void addCount() {
        count++;
    }
}
