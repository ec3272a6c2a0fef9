/*
 * Sends device requests to the management server over HttpURLConnection and turns each reply into
 * a JSONObject, a boolean or a saved file. Several helpers append the shared MpcUtil.deviceUdid to
 * the URL with a leading "&", so their callers must pass a URL that already carries a query
 * string. Reply bodies are read line by line, joined without line breaks and parsed as JSON. A
 * "code" of 411 in getJson, getForgotPasscode, postFormData, putJson or uploadFile calls
 * MpcUtil.stopAppWorking. When DpcUtil.isEnabledByDefault is set, putJson, uploadFile and
 * downloadFile return a success value without touching the network.
 */
package com.norribex.vantage.vantagemdm.network;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static HTTP helpers for the management server. The POST, PUT and upload methods are static
 * synchronized, so they share the class lock and run one at a time across threads. With a 2-minute
 * connect timeout and a 5-minute read timeout, one stalled call can hold the others for up to 7
 * minutes. The GET helpers and downloadFile are not synchronized. Each public method catches
 * exceptions from its request and reports the outcome through its return value.
 */
public class HttpsClient {

    // realated to push
    public static synchronized JSONObject postFormFields( Context context, String requestUrl,String key1,String value1,String key2, String value2) {
        // Sends two URL-encoded form fields and returns a JSON result that depends on the path
        // taken. A 200 status gives the server's parsed JSON. Any other status, or any exception
        // other than SocketException, gives {"code":200}. A SocketException gives {"code":500}.
        // Unlike postFormData, a 411 code in the reply does not stop the app here.
        JSONObject code = new JSONObject();
        String postResponse = "";
        String urlString = requestUrl;
        StringBuilder errorLog = new StringBuilder();
        HttpURLConnection con = null;
        InputStream is;
        String data = "";

        try {
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendHttpsPostRequestForPushAndPasswordVerification() "+urlString);


            errorLog.append("[HttpsClient] : inside sendNewHttpsPostRequest url : " + urlString + "\r\n");

            // The udid is joined with "&", so a URL ending in "?a=1" becomes "?a=1&deviceUdid="
            // followed by the udid; a URL with no "?" would send the udid as part of the path.
            urlString+="&deviceUdid=" + MpcUtil.deviceUdid;
            URL url = new URL(urlString);

            con = (HttpURLConnection) url.openConnection();
            // Asks the server to send the reply body uncompressed.
            con.setRequestProperty("Accept-Encoding", "identity");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try{
                // Connection: close keeps this socket from being kept alive and reused after the
                // request.
                if (Build.VERSION.SDK_INT >= 14) {
                    con.setRequestProperty("Connection", "close");
                }
            }catch (Exception e) {
                errorLog. append("con.setRequestProperty exception " + e.toString());
            }

            // Keys and values are UTF-8 percent-encoded, so key "pass word" with value "a&b"
            // becomes pass+word=a%26b, and a value can never add an extra field.
            String query1=URLEncoder.encode(key1, "UTF-8")+"="+URLEncoder.encode(value1, "UTF-8");
            String query2=URLEncoder.encode(key2, "UTF-8")+"="+URLEncoder.encode(value2, "UTF-8");

            // A chunk length of 0 selects the default chunk size, so the body is streamed in
            // chunks instead of being buffered first to learn its Content-Length.
            con.setChunkedStreamingMode(0);
            con.setReadTimeout(5 * 60 * 1000);
            con.setConnectTimeout(2*60 * 1000 /* milliseconds */);
            con.connect();
            BufferedOutputStream out;


            out = new BufferedOutputStream(con.getOutputStream());
            out = new BufferedOutputStream(out);
            // getBytes() uses the platform charset, but URLEncoder output plus "&" and "=" is
            // plain ASCII, so the bytes are the same in any ASCII-compatible charset.
            out.write((query1+"&"+query2).getBytes());
            out.flush();
            out.close();


            // getResponseCode finishes the request and waits for the status line; only a 200
            // status has its body read.
            int respCode =con.getResponseCode();
            if (respCode == 200) {

                is = new BufferedInputStream(con.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String inputLine;
                while ((inputLine = br.readLine()) != null)
                {
                    // Lines are joined without separators, so a reply split over several lines is
                    // parsed as one JSON string.
                    postResponse = postResponse + inputLine;
                }
                br.close();
                is.close();

                AppLogger.logInfo(postResponse);
                errorLog. append("\r\n[HttpsClient] : server response: " + postResponse + "\r\n");
                AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendHttpsPostRequestForPushAndPasswordVerification() "+postResponse);
                // A 200 body that is not valid JSON throws JSONException here, which the general
                // catch turns into {"code":200}.
                code = new JSONObject(postResponse);
            } else {
                code = new JSONObject();
                code.put("code", 200);
            }


            // The collected trace is written to ErrorLogger once, on success; the catch blocks
            // write it together with the exception text.
            ErrorLogger.getInstance(context).logMessage(errorLog.toString());

        } catch (SocketException e3){
            // SocketException is caught before Exception, which is what lets dropped or refused
            // connections report code 500 rather than 200.
            ErrorLogger.getInstance(context).logMessage(errorLog.toString() + e3.toString() + "\r\n[HttpsClient] : Exception occuerred inside sendHttpsPostRequest");

            code = new JSONObject();
            try {
                data +=  "" + e3.toString();
                if (con != null)
                    con.disconnect();
                code.put("code", 500);
            }
            catch (Exception ex){

            }

        }
        catch (Exception e) {
            ErrorLogger.getInstance(context).logMessage(errorLog.toString() + e.toString() + "\r\n[HttpsClient] : Exception occuerred inside sendHttpsPostRequest");

            code = new JSONObject();
            try {
                data += "" + e.toString();
                if (con != null)
                    con.disconnect();
                code.put("code", 200);
            }
            catch (Exception ex){

            }

        } finally {


            // Runs after success and after both catches, so the connection is released on every
            // path.
            if (con != null)
                con.disconnect();
            errorLog = null;
        }

        return code;
    }



    /**
     * Performs a GET that carries an HTTP Basic Authorization header and returns the parsed JSON
     * reply, or null on any exception. No deviceUdid is appended and no 411 check is made.
     */
    public static JSONObject getWithBasicAuth(Context context, String url){

        JSONObject jsonObject=null;

        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod("GET");
            String userCredentials = "API_USER:API_PASSWORD";
            // The header value is "Basic " followed by the Base64 of the fixed user:password
            // string; NO_WRAP keeps the encoding on one line, since a line break inside a header
            // value would break the header.
            String basicAuth = "Basic " + Base64.encodeToString (userCredentials.getBytes("UTF-8"), Base64.NO_WRAP);
            con.setRequestProperty ("Authorization", basicAuth);

            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGetUsingBasicAuthentication() GET request to URL : " + url);

            // The status is only logged; for a status of 400 or above getInputStream throws, so
            // such replies return null instead of their body.
            int responseCode = con.getResponseCode();
            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGetUsingBasicAuthentication() Response Code : " + responseCode);

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGetUsingBasicAuthentication() Response : " + response.toString());
            jsonObject=new JSONObject(response.toString());
        }
        catch (Exception e) {
            String exception = e.toString();
            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGetUsingBasicAuthentication() Exception is : " + exception);
        }

        return jsonObject;
    }
    /**
     * Sends a GET with the deviceUdid added and returns the parsed JSON reply, or null when the
     * request, the read or the JSON parse fails. URLs containing "/images" are sent unchanged.
     */
    public static JSONObject getJson(Context context, String url) {
        JSONObject result = null;
        try {
            if(!url.contains("/images"))
                url += "&deviceUdid=" + MpcUtil.deviceUdid;

            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGet() GET request to URL : " + url);
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod("GET");

            int responseCode = con.getResponseCode();
            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGet() Response Code : " + responseCode);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGet() Response : " + response.toString());

            result = new JSONObject(response.toString());
            // result is already set when get("code") runs, so a reply without a "code" key throws
            // here, is logged, and the parsed object is still returned. toString makes numeric 411
            // and string "411" both match.
            if(result.get("code").toString().equalsIgnoreCase("411")) {
                MpcUtil.stopAppWorking(context);
            }
        } catch (Exception e) {
            String exception = e.toString();
            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGet() Exception is : " + exception);
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendHttpsGetRequest() "+exception);
        }
        return result;
    }

    /**
     * Performs the same steps as getJson, including the "/images" exception, the null result on
     * failure and the 411 check, under its own log labels.
     */
    public static JSONObject getForgotPasscode(Context context, String url) {
        JSONObject result = null;
        try {
            if(!url.contains("/images"))
                url += "&deviceUdid=" + MpcUtil.deviceUdid;

            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendHttpsGetRequestForForgotPasscode() GET request to URL : " + url);
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod("GET");

            int responseCode = con.getResponseCode();
            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendHttpsGetRequestForForgotPasscode() Response Code : " + responseCode);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendHttpsGetRequestForForgotPasscode() Response : " + response.toString());

            result = new JSONObject(response.toString());
            if(result.get("code").toString().equalsIgnoreCase("411")) {
                MpcUtil.stopAppWorking(context);
            }
        } catch (Exception e) {
            String exception = e.toString();
            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGet() Exception is : " + exception);
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendHttpsGetRequestForForgotPasscode() "+exception);
        }
        return result;
    }

    /**
     * Posts json as a single URL-encoded form field and returns a JSON result. A 200 status gives
     * the parsed reply; another status or a non-socket exception gives {"code":200}; a
     * SocketException gives {"code":500}. A 200 reply without a "code" key makes get("code")
     * throw, so the caller receives {"code":200} instead of the server's object.
     */
    public static synchronized JSONObject postFormData(Context context, String urlString, JSONObject json) {
        JSONObject code = new JSONObject();
        String postResponse = "";

        StringBuilder errorLog = new StringBuilder();
        HttpURLConnection con = null;
        InputStream is;
        String data = "";
        try {
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendNewHttpsPostRequest() "+urlString);
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendNewHttpsPostRequest() "+json);

            errorLog.append("[HttpsClient] : inside sendNewHttpsPostRequest url : " + urlString + "\r\n");
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Accept-Encoding", "identity");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            try{
                if (Build.VERSION.SDK_INT >= 14) {
                    con.setRequestProperty("Connection", "close");
                }
            }catch (Exception e) {
                errorLog. append("con.setRequestProperty exception " + e.toString());
            }

            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            con.setChunkedStreamingMode(0);
            con.setConnectTimeout(2*60 * 1000 /* milliseconds */);
            con.setReadTimeout(5 * 60 * 1000 /* milliseconds */);
            StringBuilder postData = new StringBuilder();
            // For json {"a":1} the body becomes formData=%7B%22a%22%3A1%7D, or Data= with the same
            // encoded value for a command callback URL.
            if(urlString.contains("/secure/cmd/cb?mappingId="))  // command callbacks send Data instead of formData
                postData.append( URLEncoder.encode("Data", "UTF-8") ).append("=");
            else
                postData.append( URLEncoder.encode("formData", "UTF-8") ).append("=");

            postData.append( URLEncoder.encode(json.toString(), "UTF-8")  );
            con.connect();
            BufferedOutputStream out;


            out = new BufferedOutputStream(con.getOutputStream());
            out = new BufferedOutputStream(out);
            out.write(postData.toString().getBytes());
            out.flush();
            out.close();

            // The status is read twice; the second getResponseCode returns the cached value
            // without sending again.
            AppLogger.logInfo("[HttpsClient] inside sendNewHttpsPostRequest() Response Code : "+con.getResponseCode());

            if (con.getResponseCode() == 200) {

                is = new BufferedInputStream(con.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String inputLine;
                while ((inputLine = br.readLine()) != null)
                {
                    postResponse = postResponse + inputLine;
                }
                br.close();
                is.close();

                AppLogger.logInfo(postResponse);
                AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendNewHttpsPostRequest() "+postResponse);
                errorLog.append("\r\n[HttpsClient] : server response: " + postResponse + "\r\n");
                code = new JSONObject(postResponse);

            } else {
                code = new JSONObject();
                code.put("code", 200);
            }
            ErrorLogger.getInstance(context).logMessage(errorLog.toString());

            // The body has been read by now, so the connection can be released before the 411
            // check.
            if (con != null)
                con.disconnect();
            // A 411 code stops the app but the reply is still returned to the caller.
            if(code.get("code").toString().equalsIgnoreCase("411")) {
                MpcUtil.stopAppWorking(context);
            }
            errorLog = null;
        } catch (SocketException e3){
            ErrorLogger.getInstance(context).logMessage(errorLog.toString() + e3.toString() + "\r\n[HttpsClient] : Exception occuerred inside sendHttpsPostRequest");
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendNewHttpsPostRequest() "+e3.toString());
            code = new JSONObject();
            try {
                data +=  "" + e3.toString();
                if (con != null)
                    con.disconnect();
                code.put("code", 500);
            }
            catch (Exception ex){

            }

        }
        catch (Exception e) {
            ErrorLogger.getInstance(context).logMessage(errorLog.toString() + e.toString() + "\r\n[HttpsClient] : Exception occuerred inside sendHttpsPostRequest");
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendNewHttpsPostRequest() "+e.toString());
            code = new JSONObject();
            try {
                data += "" + e.toString();
                code.put("code", 200);
                if (con != null)
                    con.disconnect();
            }
            catch (Exception ex){

            }

        } finally {

            if (con != null)
                con.disconnect();
        }

        return code;
    }


    /**
     * Posts json as a raw application/json body and returns the parsed reply. No deviceUdid is
     * appended and no 411 check is made. Error statuses still yield the server's JSON when it
     * sends one; a body that fails to parse gives {"code":200}, and a SocketException gives
     * {"code":500}.
     */
    public static synchronized JSONObject postJsonBody(Context context, String url, JSONObject json, boolean isGZip) {


        JSONObject code = new JSONObject();
        String postResponse = "";

        StringBuilder errorLog = new StringBuilder();
        HttpURLConnection con = null;
        InputStream is;
        String data = "";
        try {
            errorLog.append("[HttpsClient] : inside sendNewHttpsPostRequest url : " + url + "\r\n");
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Accept-Encoding", "identity");

            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            try{
                if (Build.VERSION.SDK_INT >= 14) {
                    con.setRequestProperty("Connection", "close");
                }
            }catch (Exception e) {
                errorLog. append("con.setRequestProperty exception " + e.toString());
            }





            con.setRequestProperty("Content-Type", "application/json");

            // With no streaming mode set, the connection buffers the whole body to compute
            // Content-Length, unlike the chunked form posts above.
            con.setConnectTimeout(2*60 * 1000 /* milliseconds */);
            con.setReadTimeout(5 * 60 * 1000 /* milliseconds */);

            String postData =json.toString();
            con.connect();
            BufferedOutputStream out;

            out = new BufferedOutputStream(con.getOutputStream());
            out = new BufferedOutputStream(out);
            out.write((postData+"").getBytes());
            out.flush();
            out.close();

            // Statuses below 400 are read from the normal stream and 400 or above from the error
            // stream, so a 404 whose body is {"code":"404"} returns that object instead of
            // throwing.
            if (con.getResponseCode() < 400)
                is = new BufferedInputStream(con.getInputStream());
            else
                is = new BufferedInputStream(con.getErrorStream());

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                postResponse = postResponse + inputLine;
            }
            br.close();
            is.close();
            AppLogger.logInfo(postResponse);
            errorLog. append("\r\n[HttpsClient] : server response: " + postResponse + "\r\n");
            // A body that is not JSON throws JSONException, which the general catch turns into
            // {"code":200}.
            code = new JSONObject(postResponse);

            ErrorLogger.getInstance(context).logMessage(errorLog.toString());

            errorLog = null;
        } catch (SocketException e3){
            ErrorLogger.getInstance(context).logMessage(errorLog.toString() + e3.toString() + "\r\n[HttpsClient] : Exception occuerred inside sendHttpsPostRequest");

            code = new JSONObject();
            try {
                data +=  "" + e3.toString();
                if (con != null)
                    con.disconnect();
                code.put("code", 500);
            }
            catch (Exception ex){

            }

        }
        catch (Exception e) {
            ErrorLogger.getInstance(context).logMessage(errorLog.toString() + e.toString() + "\r\n[HttpsClient] : Exception occuerred inside sendHttpsPostRequest");

            code = new JSONObject();
            try {
                data += "" + e.toString();
                code.put("code", 200);
                if (con != null)
                    con.disconnect();
            }
            catch (Exception ex){

            }

        } finally {

            if (con != null)
                con.disconnect();
        }

        return code;
    }



    /**
     * Sends data as the body of a JSON PUT and returns the parsed reply. Any exception, including
     * a status of 400 or above and a reply without a "code" key, yields {"code":"-1"}. Codes built
     * here are strings, while the POST helpers put integer codes.
     */
    public static synchronized JSONObject putJson(Context context, String urlString, String data) {
        String json = "";
        HttpURLConnection con = null;
        try{
            // With DpcUtil.isEnabledByDefault set, no request is made and the caller receives
            // {"code":"100"}.
            if (DpcUtil.isEnabledByDefault) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "100");
                return jsonObject;
            }
            urlString += "&deviceUdid=" + MpcUtil.deviceUdid;
            // A single space is a literal regex, so only spaces become %20; tabs and other
            // characters pass through, unlike postParams, which replaces any run of whitespace.
            urlString = urlString.replaceAll(" ", "%20");
            URL url = new URL(urlString);
            AppLogger.logInfo("url1"+urlString+"\r\n data "+data);
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendHttpsPUTRequest() url "+url+"\r\n"+" data : "+data);
            ErrorLogger.getInstance(MyApplication.getAppContext()).logMessage("[HttpsClient] inside sendHttpsPUTRequest() Url : "+urlString);
            ErrorLogger.getInstance(MyApplication.getAppContext()).logMessage("[HttpsClient] inside sendHttpsPUTRequest() data : "+data);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Accept-Encoding", "identity");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("PUT");

            con.setRequestProperty("Content-Type", "application/json");
            // The writer has no charset argument, so data is encoded in the platform default
            // charset.
            OutputStreamWriter wr= new OutputStreamWriter(con.getOutputStream());
            wr.write(data);
            wr.close();
            AppLogger.logInfo("getResponseCode"+con.getResponseCode()+"");
            ErrorLogger.getInstance(MyApplication.getAppContext()).logMessage("[HttpsClient] inside sendHttpsPUTRequest() ResponseCode : "+con.getResponseCode());
            InputStream is =  new BufferedInputStream(con.getInputStream());

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String inputLine;
            while ((inputLine = br.readLine()) != null)
            {
                json = json + inputLine;
            }
            br.close();
            is.close();
            AppLogger.logInfo(json);
            ErrorLogger.getInstance(MyApplication.getAppContext()).logMessage("[HttpsClient] inside sendHttpsPUTRequest() response : "+json);
            JSONObject temp = new JSONObject(json);
            if(temp.get("code").toString().equalsIgnoreCase("411")) {
                MpcUtil.stopAppWorking(context);
            }
            return temp;
        } catch(Exception e) {

            ErrorLogger.getInstance(context).logMessage("[HttpsClient] inside sendHttpsPUTRequest() Exception : "+e.toString());
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendHttpsPUTRequest() "+e.toString());
            JSONObject temp = new JSONObject();
            try {
                temp.put("code", "-1");
            }catch (JSONException e1){
                e1.printStackTrace();
            }
            return temp;
        }
    }


    /**
     * Uploads one file from the app's private files directory as a multipart POST to the server's
     * /secure/upload/file path and reports the outcome. It returns true without uploading when
     * DpcUtil.isEnabledByDefault is set, when the name has no accepted ending, or when the file is
     * empty or too large. It returns false on a non-200 status, on a reply code that is missing,
     * null or anything but 100, and on any exception.
     */
    public static synchronized boolean uploadFile(Context context, String fileName) {
        StringBuilder errorLog = new StringBuilder();

        HttpURLConnection con = null;
        InputStream is;
        boolean uploaded = true;
        try {
            if (DpcUtil.isEnabledByDefault) {
                return true;
            }
            errorLog.append("[HttpsClient]: inside dataFileUpload: file name: "+fileName+"\r\n");
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside dataFileUpload() fileName : "+fileName);
            String urlString = MpcUtil.getServerUrl(context) + "/secure/upload/file";
            AppLogger.logInfo("[HttpsClient]:url : "+urlString);
            // The xml and db endings are tested without a dot, so names like "configxml" or
            // "notesdb" are accepted too; any other name returns true with nothing sent.
            if(fileName.endsWith(".json") || fileName.endsWith(".txt")|| fileName.endsWith("xml") || fileName.endsWith("db")|| fileName.endsWith(".zip"))
            {

            }
            else
            {
                errorLog.append("[HttpsClient] dataFileUpload. Not a recognized format \r\n");
                return true;
            }

            File file;
            // getFileStreamPath resolves the name inside the app's private files directory; a
            // missing file has length 0 and is skipped by the size check below.
            file= context.getFileStreamPath(fileName);
            int fileSize;
            fileSize = (int) file.length();
            // The KB figure uses integer division, so 1500 bytes logs as 1 KB.
            errorLog.append("[HttpsClient]: file size in Bytes: "+fileSize+" in KB:  "+fileSize/(1024) +"\r\n");
            // The limit is 19.5 MiB: 19.5 * 1024 * 1024 = 20,447,232 bytes, so a file of exactly
            // that size uploads and one byte more is skipped with true.
            if(fileSize>(int)(19.5*1024*1024) || fileSize==0){
                errorLog.append("[HttpsClient]: Not uploading as file size is not proper \r\n");
                return true;
            }
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();

            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            try{
                if (Build.VERSION.SDK_INT >= 14) {
                    con.setRequestProperty("Connection", "close");
                }
            }catch (Exception e) {
                errorLog. append("con.setRequestProperty exception " + e.toString());
            }
            con.setChunkedStreamingMode(0);
            con.setReadTimeout(5 * 60 * 1000 /* milliseconds */);
            con.setConnectTimeout(2*60 * 1000 /* milliseconds */);
            // The boundary named here must match the one written between parts below, or the
            // server cannot split the body.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream request = new DataOutputStream(con.getOutputStream());

            if(fileName.toLowerCase().startsWith("null")){
                errorLog.append("File name starts with null so returning back without uploading");
                // the replaced name is not used; the upload keeps the original file name
                fileName.replace("null", ConfigStore2.getMappingId(context));
            }
            // The file part header names the form field "file" and sends the local fileName
            // unchanged as the upload name.
            request.writeBytes(twoHyphens + boundary + crlf);
            request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + fileName +"\"" + crlf + crlf);

            // The bytes come from FileStorage.readBytes by name, not from the File object whose
            // size was checked above.
            byte[] fileBytes = FileStorage.readBytes(context, fileName);
            request.write(fileBytes);
            request.writeBytes(crlf);

            request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
            request.writeBytes(twoHyphens + boundary + crlf);

            // The "u" and "p" parts are sent with empty values.
            request.writeBytes("Content-Disposition: form-data;name=\"u\""+crlf+crlf+"");
            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary + twoHyphens+crlf);
            request.writeBytes(twoHyphens + boundary + crlf);

            request.writeBytes("Content-Disposition: form-data;name=\"p\""+crlf+crlf+"");
            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary + twoHyphens+crlf);
            // flush pushes any buffered bytes out before getResponseCode reads the status.
            request.flush();
            int respCode =con.getResponseCode();
            errorLog.append("[HttpsClient]: respCode: " + respCode + " fileName: " +fileName+"\r\n");
            String responce = "";
            if (respCode == 200) {

                is = new BufferedInputStream(con.getInputStream());

                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    responce = responce + inputLine;
                }
                br.close();
                is.close();

                errorLog.append("[HttpsClient]: Server responce: " + responce + "\r\n");
                AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside dataFileUpload() responce : "+responce);
                JSONObject code = new JSONObject(responce);

                AppLogger.logInfo("[HttpsClient] : inside sendHttpsPostRequest server response: " + code.toString(0));

                // isNull is true for a missing key and for JSON null, so either case counts as a
                // failed upload.
                if(!code.isNull("code")) {
                    // The App List analytics event is sent once: after the first APPLIST reply
                    // that has a code, enabled is cleared, so later uploads skip it. The null-code
                    // branch below reports without clearing the flag.
                    if(AnalyticsHelper.enabled && fileName.contains("APPLIST")){
                        AnalyticsHelper.checkAccess(context, "App List", "Upload", "server response code"+code.get("code").toString());
                        AnalyticsHelper.enabled=false;
                    }
                    if(code.get("code").toString().equalsIgnoreCase("411")) {
                        MpcUtil.stopAppWorking(context);
                    }
                    // Only code 100, as a number or a string, counts as success; a 411 both stops
                    // the app and returns false.
                    if(!code.get("code").toString().equalsIgnoreCase("100"))
                        uploaded = false;

                } else {
                    if(AnalyticsHelper.enabled){
                        AnalyticsHelper.checkAccess(context, "App List", "Upload", "server response code is null");
                    }
                    uploaded = false;
                }

            } else {
                uploaded = false;
            }


            ErrorLogger.getInstance(context).logMessage(errorLog.toString());

            errorLog = null;
        } catch (Exception e) {
            // Any exception, including a reply that is not JSON, logs the trace and returns false.
            ErrorLogger.getInstance(context).logMessage(errorLog.toString() + e.toString() + "\r\n[HttpClient]: Exception occured inside dataFileUpload");
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside dataFileUpload() "+e.toString());
            if (con != null)
                con.disconnect();
            return false;
        } finally {


            if (con != null)
                con.disconnect();
        }

        return uploaded;
    }

    /**
     * Framing for the multipart body built in uploadFile: each part opens with twoHyphens +
     * boundary + crlf, and a closing line adds twoHyphens after the boundary.
     */
    private static final String boundary = "*****************************************";
    private static final String twoHyphens = "--";
    private static final String crlf = "\r\n";

    /**
     * Streams the resource at addDownloadItem into a file and returns true on success, false on
     * any exception. With fileDest null, the file goes to the app's external files directory as
     * fileName plus fileExtension. Otherwise it goes to fileDest/fileName and fileExtension is not
     * used. The status is not checked, but getInputStream throws for statuses of 400 and above, so
     * those return false.
     */
    public static boolean downloadFile(Context context, String addDownloadItem, String fileDest, String fileName, String fileExtension) {

        try
        {
            ErrorLogger.getInstance(context).logMessage("[HttpClinet] inside downloadProfileFile() URL : "+addDownloadItem);
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside downloadFile() downloadURL : "+addDownloadItem+"\r\n fileName : "+fileName);
            // The URL is logged before this check, so even skipped downloads appear in the logs.
            if (DpcUtil.isEnabledByDefault) {
                return true;
            }
            URL url = new URL(addDownloadItem);
            ErrorLogger.getInstance(context).logMessage("[HttpClient]  downloadFile() start");
            HttpURLConnection connection=null;
            // openConnection returns an HttpsURLConnection for https URLs; both branches store it
            // as HttpURLConnection and configure it the same way.
            if(addDownloadItem.startsWith("https")){

                connection = (HttpsURLConnection) url
                        .openConnection();

            }else{

                connection = (HttpURLConnection) url
                        .openConnection();
            }

            // The 8-second read timeout applies to each wait for data rather than to the whole
            // transfer, so a long but steady download still completes.
            connection.setReadTimeout(8000 /* milliseconds */);
            connection.setConnectTimeout(5 * 60 * 1000 /* milliseconds */);

            InputStream input = connection.getInputStream();

            BufferedInputStream in  = new BufferedInputStream(input, 8192);

            File fileOut;
            File baseDir;
            if(fileDest==null) {
                baseDir = new File(context.getExternalFilesDir(null)+"/");
                fileOut = new File(context.getExternalFilesDir(null)+"/"+fileName+fileExtension);
            }else{
                baseDir = new File(fileDest+"/");
                fileOut = new File(fileDest+"/"+fileName);
            }
            // Canonical paths resolve ".." and symlinks, so a fileName such as "../x" is rejected
            // with an IOException, returning false before any file is created.
            if(!isInsideDirectory(baseDir, fileOut)) {
                in.close();
                throw new IOException("Download path is outside the destination folder: " + fileName);
            }
            // An existing file at the target is removed first, so the download replaces it rather
            // than appending.
            if(fileOut.exists()) fileOut.delete();
            fileOut.createNewFile();

            FileOutputStream fileOutStream = new FileOutputStream(fileOut);

            byte[] EXTRA_BUFFER_BYTES = new byte[1024 * 5];
            int n=0;

            // Copies in 5 KB reads until the stream reports end of data (-1), writing only the n
            // bytes each read returned.
            while ( (n = in.read(EXTRA_BUFFER_BYTES)) != -1 ) {
                fileOutStream.write(EXTRA_BUFFER_BYTES, 0, n);
            }

            ErrorLogger.getInstance(context).logMessage("[HttpClient] inside downloadProfileFile() download successfully");
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside downloadFile() successfully");
            fileOutStream.flush();
            fileOutStream.close();
            in.close();
        }

        catch (Exception e) {
            ErrorLogger.getInstance(context).logMessage("[HttpClient] inside downloadProfileFile() Exception is : "+e.toString());
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside downloadFile() "+e.toString());
            return false;
        }
        return true;
    }


    /**
     * Posts hashMap as a URL-encoded form and returns the reply as JSON. A body starting with "{"
     * is parsed; any other body is wrapped as {"data":body,"code":"100"}. A non-200 status returns
     * null and any exception returns an empty JSONObject, so callers must handle null, empty and
     * normal results separately.
     */
    public static synchronized JSONObject postParams(Context context,String url, HashMap<String, String> hashMap){

        JSONObject result = null;
        String jsonString = "";

        try
        {

            printParams(context,hashMap);
            url += "&deviceUdid=" + MpcUtil.deviceUdid;
            // Each run of whitespace becomes one %20, so "a  b" is sent as "a%20b".
            url = url.replaceAll("\\s+", "%20");
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendPostRequest() requestURL : "+url+"\r\n postParam : "+hashMap);
            URL obj = new URL(url);


            HttpURLConnection con;
            if(url.startsWith("https")){
                con = (HttpsURLConnection) obj.openConnection();
            }else{
                con = (HttpURLConnection) obj.openConnection();
            }
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // This read timeout is 15 seconds, far shorter than the 5 minutes used by the
            // synchronized posts above.
            con.setReadTimeout(15000 /* milliseconds */);
            con.setConnectTimeout(2*60 * 1000 /* milliseconds */);




            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
            // The map is encoded by encodeParams, so entries are sent in the HashMap's iteration
            // order.
            String str1 = encodeParams(hashMap);
            AppLogger.logInfo("[HttpClient] inside sendPostRequest() data :"+str1);
            writer.write(str1);
            writer.flush();
            writer.close();
            os.close();

            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendPostRequest() POST request to URL : " + obj);

            int responseCode = con.getResponseCode();
            ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendPostRequest() Response Code : " + responseCode);

            if (responseCode == 200)
            {
                BufferedReader in = new BufferedReader(new InputStreamReader (con.getInputStream()));

                String inputLine;
                while ((inputLine = in.readLine()) != null)
                {
                    jsonString = jsonString + inputLine;
                }
                String responceJob=null;
                AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendPostRequest() responceJob"+responceJob);
                // A body starting with "[" is wrapped as a data string rather than parsed. An
                // empty 200 body makes charAt(0) throw, which the catch turns into an empty
                // JSONObject.
                if(jsonString.charAt(0) == '{')
                {
                    result = new JSONObject(jsonString.toString());
                }
                else
                {
                    //If request doesn't return a json response
                    result = new JSONObject();
                    result.put("data", jsonString.toString());
                    result.put("code", "100");
                }
            }else{
                return null;
            }
        }
        catch (Exception e) {

            ErrorLogger.getInstance(context).logMessage("[HttpClient] inside sendPostRequest() Exception is : "+e.toString());
            AppLogger.logEvent("MDMHttpsClient","[HttpsClient] inside sendPostRequest() "+e.toString());
            try
            {
                // The empty object lets callers tell a failed request (empty) apart from a non-200
                // status (null).
                JSONObject temp1 = new JSONObject();
                result = temp1;
            } catch (Exception e1) {

                ErrorLogger.getInstance(context).logMessage("[HttpCleint] inside sendGet()-> Exception is : " +e1.toString());

            }
        }

        return result;
    }
    /**
     * Returns true only when target's canonical path lies strictly below baseDir. The separator is
     * added before the prefix test so that base "/a/files" does not match a sibling "/a/files2/x".
     * A target equal to baseDir also fails, because its path lacks the trailing separator.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Logs each parameter as "key = value" to ErrorLogger; an empty map logs nothing, and a null
     * map throws inside the try and is only logged.
     */
    private static void printParams(Context context,HashMap<String, String> params){
        try {
            if(!params.isEmpty())
            {
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    ErrorLogger.getInstance(context).logMessage("params : "+entry.getKey() + " = " + entry.getValue());
                }
            }
        } catch (Exception e) {

            ErrorLogger.getInstance(context).logMessage("[HttpClient] inside printParams() Exception is : "+e.toString());
        }
    }

    /**
     * Joins entries as key=value pairs separated by "&", with each side UTF-8 URL-encoded; for {"a
     * b":"1&2"} it returns a+b=1%262. Pair order follows the map's iteration order. If encoding
     * throws partway, for example on a null key or value, the pairs built so far are returned.
     */
    private static String encodeParams(Map<String, String> params){

        StringBuilder result = new StringBuilder();
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logMessage("[HttpClient] inside getPostDataString() Exception is :" + e.toString());
        }
        ErrorLogger.getInstance(MyApplication.getAppContext()).logMessage("[HttpClient] inside getPostDataString() res");

        return  result.toString();

    }
}
