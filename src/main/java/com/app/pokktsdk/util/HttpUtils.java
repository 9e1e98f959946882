/*
 * Sends a GET, or a POST or PUT with a body, over HttpURLConnection and returns the response body
 * as text. Both requests use a 15-second connect timeout and a 10-second read timeout, accept
 * status codes 200 to 206, and throw PokktException for any other status. IO and other failures
 * become PokktRuntimeException. The append helpers build the URL-encoded parameter strings these
 * requests carry.
 */
package com.app.pokktsdk.util;

import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

    /**
     * Adds "\n" after every line, so line endings become "\n" and a non-empty body ends with one;
     * an empty body yields "". Closing br also closes in, and the reader uses the platform default
     * charset.
     */
    private static String readStream(InputStream in) throws IOException {

        String data;
        String strFinal = "";
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);

        while ((data = br.readLine()) != null) {
            strFinal += data + "\n";
        }
        br.close();
        return strFinal;
    }

    public static String reqGet(String aURL) throws PokktRuntimeException, PokktException {
        String strResponse;
        InputStream inputStream = null;
        try {
            URL url = new URL(aURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(RequestMethodType.GET.getValue());
            conn.setDoInput(true);

            conn.connect();
            int resCode = conn.getResponseCode();
            // The body is read only on success; for other codes it is never opened.
            if (isSuccessfulResponse(resCode)) {
                inputStream = conn.getInputStream();
                strResponse = readStream(inputStream);
            }
            else {
                Logger.e("Response Code : " + resCode);
                // Its own catch clause rethrows this unchanged, so callers can tell a bad status
                // apart from a transport failure.
                throw new PokktException("Invalid Response :" + resCode);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("IO Exception !");
        } catch (PokktException e) {
            // Without this clause, the general Exception catch below would turn a status failure
            // into a generic runtime error.
            throw e;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("HTTP Request Failed !");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
        }
        return strResponse;
    }

    /**
     * params is sent as raw bytes with no Content-Type set here; writeBytes keeps only the low 8
     * bits of each char, so non-ASCII text must already be encoded, as appendRequestParam does.
     */
    public static String reqPostORPut(String aURL, String params, RequestMethodType methodType) throws PokktRuntimeException, PokktException {
        String strResponse;
        InputStream inputStream = null;
        try {
            URL url = new URL(aURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(methodType.getValue());
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Opening the output stream starts the connection, so no explicit connect is needed;
            // the body must be fully written before getResponseCode.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(params);
            wr.flush();
            wr.close();

            int resCode = conn.getResponseCode();
            if (isSuccessfulResponse(resCode)) {
                inputStream = conn.getInputStream();
                strResponse = readStream(inputStream);
            }
            else {
                Logger.e("Response Code : " + resCode);
                throw new PokktException("Invalid Response :" + resCode);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("IO Exception !");
        } catch (PokktException e) {
            throw e;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("HTTP Request Failed !");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
        }
        return strResponse;
    }

    /**
     * Accepts 200, 201, 202, 203, 204, 205 and 206; redirects and 4xx or 5xx codes count as
     * failures, and 204 yields an empty string.
     */
    private static boolean isSuccessfulResponse(int responseCode) {
        return (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED || responseCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE || responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_RESET || responseCode == HttpURLConnection.HTTP_PARTIAL);
    }

    public static void appendRequestParam(StringBuilder builder, String requestPrefix, String valueToConcatenate) {
        try {
            // The prefix goes in verbatim and the trimmed value is URL-encoded as UTF-8, so prefix
            // "&id=" with " a b " appends "&id=a+b".
            builder.append(requestPrefix).append(URLEncoder.encode(valueToConcatenate.trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.printStackTrace("Could not add " + requestPrefix + " to request with value " + valueToConcatenate, e);
        }
    }

    public static void appendRequestParamNotEmpty(StringBuilder builder, String requestPrefix, String valueToConcatenate) {

        // When hasValue rejects the value, both prefix and value are left out.
        if (TellalinUtils.hasValue(valueToConcatenate)) {
            appendRequestParam(builder, requestPrefix, valueToConcatenate);
        }
    }
}
