/*
 * Sends form-encoded and multipart POST requests through one lazily built, shared Apache
 * HttpClient and turns 200 responses into strings. Each request method builds an HttpPost, has
 * addHeaders attach a device-description User-Agent, the accepted encodings and the stored login
 * code and tenant dbid, executes it on the pooled client from getHttpClient, and hands a 200
 * response to getResponseText, which undoes gzip or deflate and reads UTF-8 text. Any other
 * status, exception or OutOfMemoryError is logged and yields null. getString and both uploads send
 * only when a code header was attached, unless getString is passed true. The static client is
 * shared by all of them until releaseResource shuts it down and clears it, while getBitmap uses a
 * client of its own.
 */
package com.elvania.crm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http 工具类
 */
@SuppressLint("NewApi")
public class HttpUtil {

    /**
     * Shared by all methods here; errors are logged as full stack traces through
     * Utils.getStackTrace.
     */
    private static Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * Built lazily by getHttpClient and set back to null by releaseResource; a null value means
     * the next getHttpClient call builds a new pooled client.
     */
    private static HttpClient httpClient;

    /**
     * 获取注册表
     */
    private static SchemeRegistry getSchemeRegistry()
    {
        // Maps the http and https scheme names from Common.RequestProtocolType to their ports and
        // socket factories, which the connection manager uses to open sockets for a URL's scheme.
        SchemeRegistry registry = new SchemeRegistry();

        try
        {
            // HTTP
            registry.register(new Scheme(Common.RequestProtocolType.HTTP.name(), PlainSocketFactory.getSocketFactory(),
                    Common.RequestProtocolType.HTTP.getPort()));

            // HTTPS，校验证书与主机名
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            registry.register(new Scheme(Common.RequestProtocolType.HTTPS.name(), socketFactory,
                    Common.RequestProtocolType.HTTPS.getPort()));
        }
        catch (Exception e)
        {
            // A failure is only logged, so the returned registry may lack one or both schemes.
            logger.error(Utils.getStackTrace(e));
        }

        return registry;
    }

    /**
     * 获取HttpClient（单例）
     */
    public synchronized static HttpClient getHttpClient()
    {
        // The method is synchronized on the class, so concurrent first callers cannot each build a
        // client; every later caller gets the same instance.
        if (httpClient == null)
        {
            // One params object configures both the connection manager and the client: 60 s to
            // connect, 120 s read timeout, up to 30 s waiting for a pooled connection, and at most
            // 800 connections in total and 400 per host route.
            BasicHttpParams params = new BasicHttpParams();
            // 设置版本
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // With expect-continue on, a request with a body first sends an Expect: 100-continue
            // header and waits for the server before sending the body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            // 禁止重定向
            HttpClientParams.setRedirecting(params, false);
            // 设置连接超时
            HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
            // 设置读取超时
            HttpConnectionParams.setSoTimeout(params, 120 * 1000);
            // 关闭过期连接检查
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            // 设置无延时
            HttpConnectionParams.setTcpNoDelay(params, true);
            // 设置最大连接数
            ConnManagerParams.setMaxTotalConnections(params, 800);
            // 设置获取连接的最大等待时间
            ConnManagerParams.setTimeout(params, 30000);
            // 设置每个路由的最大连接数
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(400));

            // 注册
            SchemeRegistry schemeRegistry = getSchemeRegistry();
            // 连接管理器
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

            // The ThreadSafeClientConnManager lets several threads execute requests on this one
            // client at the same time.
            httpClient = new DefaultHttpClient(manager, params);
        }
        return httpClient;
    }

    /**
     * 释放HttpClient资源
     */
    public static void releaseResource()
    {
        // Closes the pooled connections and shuts the manager down, then drops the reference so
        // the next getHttpClient builds a fresh client; with no client it does nothing.
        if (httpClient != null)
        {
            ClientConnectionManager connManager = httpClient.getConnectionManager();
            if (connManager != null)
            {
                connManager.closeExpiredConnections();
                // An idle time of zero closes every connection currently idle in the pool.
                connManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
                connManager.shutdown();
                // The reference is cleared only after its manager has been shut down.
                httpClient = null;
            }
        }
    }

    /**
     * 获取请求响应内容
     * 
     * @param httpResponse
     *            响应对象
     */
    public static String getResponseText(HttpResponse httpResponse)
    {
        // Returns null for a null response; otherwise reads the whole body as UTF-8 text, and any
        // exception or OutOfMemoryError while reading also gives null.
        if (httpResponse == null)
        {
            return null;
        }

        // A response without a body gives a null entity; getContent then throws, and the catch
        // turns that into null.
        HttpEntity entity = httpResponse.getEntity();
        try
        {
            // Only the first Content-Encoding header is checked, matched case-insensitively; any
            // value other than gzip or deflate is read as plain bytes.
            Header header = httpResponse.getFirstHeader(HTTP.CONTENT_ENCODING);
            InputStream inputStream = null;

            // 由消息内容是否为gzip，决定采用哪种方式获取Entity
            if (header != null && "gzip".equalsIgnoreCase(header.getValue()))
            {
                // gzip解压缩
                GZIPInputStream gzipInputStream = new GZIPInputStream(entity.getContent());
                inputStream = gzipInputStream;
            }
            else if (header != null && "deflate".equalsIgnoreCase(header.getValue()))
            {
                // InflaterInputStream expects zlib-wrapped deflate data.
                inputStream = new InflaterInputStream(entity.getContent());
            }
            else
            {
                inputStream = entity.getContent();
            }

            StringBuffer sb = new StringBuffer();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, HTTP.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String temp;
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab"; lines are
            // joined with nothing between them.
            while ((temp = bufferedReader.readLine()) != null)
                sb.append(temp);

            // 消费输入流
            entity.consumeContent();

            // The body is consumed before returning, and the finally block consumes again so the
            // connection returns to the pool even when reading failed.
            return sb.toString();
        }
        catch (OutOfMemoryError ex)
        {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to
            // become a null result.
            logger.error(Utils.getStackTrace(ex));
            return null;
        }
        catch (Exception e)
        {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
        finally
        {
            try
            {
                // consumeContent drains whatever remains of the body, which frees the pooled
                // connection for reuse.
                if (entity != null)
                    entity.consumeContent();
            }
            catch (Exception e)
            {
                logger.error(Utils.getStackTrace(e));
            }
        }
    }

    /**
     * UA
     */
    public static String getMobileInfo()
    {
        // Builds the User-Agent from five comma-separated fields: device id, serial, brand, model,
        // and Android release with SDK level, for example
        // "00000000,ABC123,Brand,Model,Android10(29)"; with no TelephonyManager the result is an
        // empty string.
        StringBuilder sb = new StringBuilder();

        TelephonyManager tm = PhoneUtils.getPhoneInfo();

        if (tm != null)
        {
            // Without READ_PHONE_STATE the device id is not read and its field is filled with
            // "00000000"; the other fields are built the same way as below.
            if (ActivityCompat.checkSelfPermission(MainApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                // Build.SERIAL exists from SDK 9 on; older devices and empty values fall back to
                // "00000000".
                String serial = Build.VERSION.SDK_INT >= 9 ? Build.SERIAL : "";
                sb.append("00000000").append(",").append(TextUtils.isEmpty(serial) ? "00000000" : serial)
                        .append(",").append(Build.BRAND).append(",")
                        .append(Build.MODEL).append(",").append("Android").append(Build.VERSION.RELEASE).append("(").append(Build.VERSION.SDK_INT)
                        .append(")");

                return sb.toString();
            }

            // Same field order as the no-permission branch above; only the first field differs.
            String deviceId = getMobileDeviceId();
            sb.append(TextUtils.isEmpty(deviceId) ? "00000000" : deviceId);

            sb.append(",");
            String serialId = Build.VERSION.SDK_INT >= 9 ? Build.SERIAL : "";
            serialId = TextUtils.isEmpty(serialId) ? "00000000" : serialId;
            sb.append(serialId);

            sb.append(",");
            sb.append(Build.BRAND);

            sb.append(",");
            sb.append(Build.MODEL);
            sb.append(",");
            // For example, release 10 on SDK 29 gives "Android10(29)".
            sb.append("Android").append(Build.VERSION.RELEASE).append("(").append(Build.VERSION.SDK_INT).append(")");
        }

        return sb.toString();
    }

    /**
     * 获取移动设备ID
     */
    @SuppressLint("MissingPermission")
    public static String getMobileDeviceId()
    {
        // Starts from "00000000" and keeps it when there is no TelephonyManager, when the id is
        // null or empty, or when getDeviceId throws, so it never returns null.
        String cloudDeviceId = "00000000";
        TelephonyManager tm = PhoneUtils.getPhoneInfo();
        if (tm != null)
        {
            try
            {
                String deviceId = tm.getDeviceId();
                cloudDeviceId = TextUtils.isEmpty(deviceId) ? "00000000" : deviceId;
            }
            catch (Exception e)
            {
            }
        }

        return cloudDeviceId;
    }

    /**
     * 添加固定的请求头
     * 
     * @param httpPost
     * @param contentType
     *            指定ContentType，如果为true，默认使用application/x-www-form-urlencoded
     */
    public static HttpPost addHeaders(HttpPost httpPost, boolean contentType)
    {
        // Changes and returns the same HttpPost, so callers can chain or reassign it; a null
        // request is returned untouched.
        if (null != httpPost)
        {
            // getMobileInfo runs on every call, so the User-Agent follows the current permission
            // state.
            httpPost.addHeader("User-Agent", getMobileInfo());
            // Advertises exactly the two encodings that getResponseText can decode.
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
            // The upload methods pass false so that their own multipart Content-Type with its
            // boundary is the only Content-Type set.
            if (contentType)
            {
                httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + HTTP.UTF_8);
            }

            // code参数
            PrefercesService preferces = MainApplication.getInstance().getPreferces();
            // code comes from the stored login and dbid from the stored tenant; each header is
            // added only when its value is non-null, so before login neither is present and
            // containsCode reports false.
            if (preferces != null)
            {
                Login login = preferces.getLogin();
                Tenant tenant = preferces.getTenant();
                if (login != null)
                {
                    String code = login.getCode();
                    if (code != null)
                    {
                        httpPost.addHeader("code", code);
                    }
                }
                if (tenant != null)
                {
                    Long dbid = tenant.getDbid();
                    if (dbid != null)
                    {
                        // dbid is sent as its decimal text, so 42 becomes "42".
                        httpPost.addHeader("dbid", String.valueOf(dbid));
                    }
                }
            }
        }

        return httpPost;
    }

    /**
     * Reports only whether a code header is present; its value is not checked.
     */
    public static boolean containsCode(HttpPost httpPost)
    {
        boolean flag = false;
        if (httpPost != null)
        {
            Header h = httpPost.getFirstHeader("code");
            if (h != null)
                flag = true;
        }
        return flag;
    }

    /**
     * Unlike the static senders, this instance method builds its own DefaultHttpClient, adds none
     * of the standard headers and shuts that client down in finally; it returns the decoded image
     * for a 200 response and null otherwise.
     */
    public Bitmap getBitmap(String url, List<NameValuePair> pairs)
    {
        InputStream is = null;
        // This local hides the static field, so the shared pooled client is never touched here.
        HttpClient httpClient = null;

        try
        {
            // 创建HttpPost
            HttpPost httpPost = new HttpPost(url);

            if (pairs != null && pairs.size() > 0)
            {
                HttpEntity httpEntity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
                httpPost.setEntity(httpEntity);
            }

            httpClient = new DefaultHttpClient();
            // 发送Post,并返回一个HttpResponse对象
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                HttpEntity entity = httpResponse.getEntity();
                is = entity.getContent();
                // Decoding finishes before finally closes the stream; decodeStream itself returns
                // null when the bytes are not an image.
                return BitmapFactory.decodeStream(is);
            }

            // Reached for a null or non-200 response.
            logger.error(url + "connect error.");
        }
        catch (OutOfMemoryError oemerror)
        {
            recordErrorLog(url, oemerror);
        }
        catch (Exception e)
        {
            recordErrorLog(url, e);
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
            }
            catch (Exception e)
            {
                recordErrorLog(url, e);
            }
            // Shutting down this private client closes the connections it opened; the shared
            // client is unaffected.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Logs nothing when either argument is null; otherwise it writes the URL, a CRLF break and the
     * stack trace as one entry.
     */
    public static void recordErrorLog(String url, Throwable throwable)
    {
        if (null != url && null != throwable)
            logger.error(url.concat("\r\n").concat(Utils.getStackTrace(throwable)));
    }

    /**
     * 登陆
     * 
     * @param url
     *            服务器地址
     * @param pairs
     *            请求参数
     * @return 字符串
     */
    public static String login(String url, List<NameValuePair> pairs)
    {
        // Returns null without sending anything when PhoneUtils reports no network.
        if (!PhoneUtils.isNetAvailable())
            return null;

        HttpPost httpPost = new HttpPost(url);

        HttpClient httpClient = getHttpClient();
        try
        {
            if (pairs != null && pairs.size() > 0)
            {
                HttpEntity httpEntity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
                httpPost.setEntity(httpEntity);
            }

            // Unlike getString, login sends the request even when no code header could be added.
            addHeaders(httpPost, true);

            HttpResponse httpResponse = httpClient.execute(httpPost); // 发送Post,并返回一个HttpResponse对象

            // Only status 200 counts as success; a 3xx stays a failure because the client is set
            // not to follow redirects.
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                // 获取请求响应信息
                String response = getResponseText(httpResponse);
                // 响应中含登录凭证，只记录长度
                logger.debug("login response length = " + (response == null ? 0 : response.length()));
                return response;
            }
            else
            {
                logger.debug("login httpResponse = " + httpResponse);
                if (httpResponse != null)
                {
                    logger.error("login statusLine = " + httpResponse.getStatusLine());

                    if (httpResponse.getStatusLine() != null)
                    {
                        logger.error("login statusCode = " + httpResponse.getStatusLine().getStatusCode());
                    }
                    // Draining the failed response's body lets its pooled connection be reused.
                    if (httpResponse.getEntity() != null)
                        httpResponse.getEntity().consumeContent();
                }
            }

        }
        catch (OutOfMemoryError oemerror)
        {
            recordErrorLog(url, oemerror);
        }
        catch (Exception e)
        {
            recordErrorLog(url, e);
        }
        finally
        {
            // Only expired connections are closed; the shared client stays alive for later calls.
            httpClient.getConnectionManager().closeExpiredConnections();
        }
        return null;
    }

    /**
     * Returns null when there is no network, when the request is skipped, when the status is not
     * 200 or on any error.
     */
    public static String getString(String url, List<NameValuePair> pairs, boolean... tokenRequire)
    {
        if (!PhoneUtils.isNetAvailable())
            return null;

        HttpPost httpPost = new HttpPost(url);

        HttpClient httpClient = getHttpClient();
        try
        {
            if (pairs != null && pairs.size() > 0)
            {
                HttpEntity httpEntity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
                httpPost.setEntity(httpEntity);
            }

            // Worked through the condition below: getString(url, pairs, true) sends even before
            // login, while getString(url, pairs) or getString(url, pairs, false) with no stored
            // code returns null without any network call.
            httpPost = addHeaders(httpPost, true);
            // 未传入tokenRequire或其为false时，必须包含code才进行http通信
            if (!(tokenRequire != null && tokenRequire.length > 0 ? !tokenRequire[0] : true) || containsCode(httpPost))
            {
                // 发送Post,并返回一个HttpResponse对象
                HttpResponse httpResponse = httpClient.execute(httpPost);

                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    // 获取请求响应信息
                    return getResponseText(httpResponse);
                }

                // A non-200 body is drained so the pooled connection can be reused; the log holds
                // the URL but not the status.
                if (httpResponse != null && httpResponse.getEntity() != null)
                    httpResponse.getEntity().consumeContent();
                logger.error(url + " connection is failed!");
            }
        }
        catch (OutOfMemoryError oemerror)
        {
            recordErrorLog(url, oemerror);
        }
        catch (Exception e)
        {
            recordErrorLog(url, e);
        }
        finally
        {
            // Only expired pooled connections are closed; the shared client stays open.
            httpClient.getConnectionManager().closeExpiredConnections();
        }

        return null;
    }

    /**
     * 上传文件
     * 
     * @param url
     *            服务器地址
     * @param mailAttachment
     *            附件
     * @return 字符串
     */
    public static String getUploadString(String url, MailAttachment mailAttachment)
    {
        // A null attachment returns null at once; the request is sent only when a code header was
        // added.
        if (mailAttachment == null)
            return null;

        HttpPost httpPost = new HttpPost(url);

        HttpClient httpClient = getHttpClient();

        try
        {
            // Passing false keeps addHeaders from adding the form Content-Type, so the multipart
            // type set below is the only one.
            httpPost = addHeaders(httpPost, false);
            // 必须包含code才进行http通信
            if (containsCode(httpPost))
            {

                // The header and MultipartEntity get this same boundary string, so the delimiters
                // in the body match the declared Content-Type.
                String BOUNDARY = "----asdasdfdfasdfasdfdfasfasdasd---";

                httpPost.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.forName(HTTP.UTF_8));

                // "type" is "0" when FileUtils.isImage says the path is an image and "1"
                // otherwise; it is sent only together with the file part.
                String mailAttachmentType = "1";

                String filePath = mailAttachment.getFilePath();
                if (StringUtils.hasLength(filePath))
                {
                    if (FileUtils.isImage(filePath))
                    {
                        mailAttachmentType = "0";
                    }

                    // Compression is decided apart from the type: the lower-cased extension is
                    // searched for in the text that Arrays.toString makes from
                    // R.array.fileEndingImage, of the form "[a, b, ...]", so "png" matches when
                    // any entry contains it.
                    String fileExt = FileUtils.getExtension(filePath);
                    String imageTypes = Arrays.toString(MainApplication.getInstance().getApplicationContext()
                            .getResources().getStringArray(R.array.fileEndingImage));
                    File compressFile = null;

                    // 图片需要压缩
                    if (fileExt != null && imageTypes.contains(fileExt.toLowerCase(Locale.getDefault())))
                    {
                        // For images, ImageUtil.compressImagePixels supplies the file that is
                        // uploaded in place of the original, at STANDARD compressibility.
                        compressFile = ImageUtil.compressImagePixels(filePath, Common.ImageCompressibility.STANDARD);
                    }
                    else
                    {
                        compressFile = new File(filePath);
                    }

                    // A missing or unreadable file adds no parts, yet the request is still sent
                    // with an empty multipart body; the same happens when filePath is empty.
                    if (compressFile.exists() && compressFile.canRead())
                    {
                        // The part always carries the MIME type binary/octet-stream whatever the
                        // file holds, and its file name is taken from the File.
                        multipartEntity.addPart("file", new FileBody(compressFile, "binary/octet-stream", HTTP.UTF_8));
                        multipartEntity.addPart("type", new StringBody(mailAttachmentType));
                    }
                }
                httpPost.setEntity(multipartEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost); // 发送Post,并返回一个HttpResponse对象

                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {

                    // 获取请求响应信息
                    return getResponseText(httpResponse);
                }

                // Failure is handled as in getString: the body is drained, the URL is logged, and
                // the method returns null.
                if (httpResponse != null && httpResponse.getEntity() != null)
                    httpResponse.getEntity().consumeContent();
                logger.error(url + " connection is failed!");
            }

        }
        catch (OutOfMemoryError oemerror)
        {
            recordErrorLog(url, oemerror);
        }
        catch (Exception e)
        {
            recordErrorLog(url, e);
        }
        finally
        {
            // Only expired connections are closed; the shared client stays usable.
            httpClient.getConnectionManager().closeExpiredConnections();
        }

        return null;
    }

    /**
     * 上传文件
     * 
     * @param url
     *            url地址
     * @param mailAttachments
     *            MailAttachment
     * @param fileType
     *            为0时按图片压缩
     * @return String
     */
    public static String getUploadString(String url, List<MailAttachment> mailAttachments, int fileType, Common.ImageCompressibility compressibility)
    {
        // A null list returns null; an empty list still sends a request that carries only the
        // "type" field.
        if (mailAttachments == null)
            return null;

        HttpPost httpPost = new HttpPost(url);

        HttpClient httpClient = getHttpClient();

        try
        {
            httpPost = addHeaders(httpPost, false);
            // 必须包含code才进行http通信
            if (containsCode(httpPost))
            {
                String BOUNDARY = "----asdasdfdfasdfasdfdfasfasdasd---";

                httpPost.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.forName(HTTP.UTF_8));

                // Each readable file is added under the same part name "file", so the server
                // receives repeated fields in list order.
                for (MailAttachment mailAttachment : mailAttachments)
                {
                    String filePath = mailAttachment.getFilePath();
                    if (StringUtils.hasLength(filePath))
                    {
                        File compressFile = null;
                        // 图片需要压缩
                        if (fileType == 0)
                        {
                            // fileType 0 compresses every file with the caller's compressibility
                            // and any other value uploads the originals; unlike the
                            // single-attachment method, no file is checked for being an image.
                            compressFile = ImageUtil.compressImagePixels(filePath, compressibility);
                        }
                        else
                        {
                            compressFile = new File(filePath);
                        }

                        // The null check guards against compressImagePixels giving no file; such
                        // attachments, and unreadable ones, are skipped without any log.
                        if (compressFile != null && compressFile.exists() && compressFile.canRead())
                        {
                            multipartEntity.addPart("file", new FileBody(compressFile, "binary/octet-stream", HTTP.UTF_8));
                        }
                    }
                }

                // "type" is added once after all files, as text, so fileType 0 becomes "0".
                multipartEntity.addPart("type", new StringBody(String.valueOf(fileType)));

                httpPost.setEntity(multipartEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost); // 发送Post,并返回一个HttpResponse对象

                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {

                    // 获取请求响应信息
                    return getResponseText(httpResponse);
                }

                if (httpResponse != null && httpResponse.getEntity() != null)
                    httpResponse.getEntity().consumeContent();
                logger.error(url + " connection is failed!");
            }

        }
        catch (OutOfMemoryError oemerror)
        {
            recordErrorLog(url, oemerror);
        }
        catch (Exception e)
        {
            recordErrorLog(url, e);
        }
        finally
        {
            // Only expired connections are closed; the shared client stays usable.
            httpClient.getConnectionManager().closeExpiredConnections();
        }

        return null;
    }

}
