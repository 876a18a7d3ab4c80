/*
 * Sends form-encoded POST requests to one API address and reads the UTF-8 reply. A caller first
 * turns an ApiParam array into body bytes with encodeParams. It then calls either postRequest,
 * which returns the raw reply text, or sendRequest, which hands the reply stream to parseResult to
 * fill ApiParams.RESULT_PARAMS from the JSON fields. readStream does the reading for both paths.
 * All methods are static and share the buffer, loop counters and result fields declared at the
 * top, so each call overwrites what the previous one left there.
 */
package com.welnovik.heydo.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import com.welnovik.heydo.profile.ApiParam;

public class ApiRequest {
    private final static  String TAG="ToolParam";
    /**
     * Reused by every encodeParams call; it is emptied at the start of each call rather than
     * replaced.
     */
    private static StringBuilder parameters=new StringBuilder();
    private static   byte[] parameter;
    /**
     * Loop counters shared by encodeParams, parseResult and sendRequest instead of locals.
     */
    private static  int count,index;
    private static  JSONObject resultjson;
    private static ApiParam[] resultParams;
    /**
     * Only sendRequest uses this field; postRequest declares a local of the same name.
     */
    private static  HttpURLConnection httpConn;
    private static boolean isInited=false;

    public  static byte[] encodeParams(ApiParam[] params) throws UnsupportedEncodingException
    {
        count=params.length;
        parameters.setLength(0);
        for (index = 0; index < count; index++) {
            // A null value becomes the text "null" through String.valueOf before URL-encoding.
            parameters.append(params[index].getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[index].getValue()), "utf-8")).append('&');
        }

        // Drops the '&' left after the last pair, so the array must hold at least one entry: with
        // none the buffer is empty and deleteCharAt(-1) throws. Example: act=act_login and
        // username "a b" give act=act_login&username=a+b.
        parameters.deleteCharAt(parameters.length()-1);
        Log.d(TAG, "params:" + parameters);
        parameter = parameters.toString().getBytes("utf-8");
        return parameter;
    }

    public static void parseResult(InputStream in){
        try {
            // This is the same array object as ApiParams.RESULT_PARAMS, so setValue below changes
            // the shared table.
            resultParams=ApiParams.RESULT_PARAMS;
            Log.d(TAG, "resultJs" + resultParams.toString() );
            count=resultParams.length;
            // 得到读取的内容(流)
            resultjson=new JSONObject(readStream(in));
            Log.d(TAG, "getResult()");
            Log.d(TAG, "json" +resultjson.toString());
            if(resultjson!=null) {
                for (index = 0; index < count; index++) {
                    try{
                        resultParams[index].setValue(resultjson.getString(resultParams[index].getKey()));
                        Log.d(TAG, resultParams[index].getKey() + ":" + resultParams[index].getValue());
                    }  catch (JSONException e){
                        // A key missing from the reply is stored as "", and the loop goes on to
                        // the next key.
                        resultParams[index].setValue("");
                        Log.d(TAG, e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "json is null");
            }
        } catch (JSONException e) {
            // The reply was not valid JSON, for example the "inputStream is null" text that
            // readStream returns for a null stream, so all three results are cleared.
            for (index = 0; index < count; index++) {
                resultParams[index].setValue("");
            }
            e.printStackTrace();
        }
    }
    /*****
     * 从输入流中读取数据
     * @param inStream
     */
    public static String readStream(InputStream inStream) {
        if(inStream==null){
            // A null stream yields this message text instead of null, and parseResult then fails
            // to parse it as JSON.
            return "inputStream is null";
        }
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "\u7f16\u7801\u683c\u5f0f\u9519\u8bef");
            e.printStackTrace();
            reader = null;
        }
        StringBuilder builder = new StringBuilder();
        String line;
        try{
            while((line=reader.readLine())!=null){
                // Each line gets a trailing "\n", so non-empty output always ends in a newline
                // even if the body did not.
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            try {
                // The stream is closed here whatever happened, so callers must not read it again.
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
    public  static String postRequest(byte[] params) {
        HttpURLConnection httpConn = null;
        try {

            URL url = new URL(ServerRouter.route("http://www.service.example/api2.php"));
            //访问URL，获得HttpURLConnect对象
            httpConn = (HttpURLConnection)url.openConnection();
            //设置连接超时
            httpConn.setChunkedStreamingMode(0);

            // Only the connect phase is limited to 3000 ms; no read timeout is set.
            httpConn.setConnectTimeout(3000);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            httpConn.setRequestProperty("Content-Length",""+params.length);
            //使用添加参数的方式，必须设置为true
            httpConn.setDoOutput(true);
            Log.d(TAG, "access is called!");
            httpConn.getOutputStream().write(params);
            Log.d(TAG, "request code:" + httpConn.getResponseCode());
            // getInputStream throws IOException for an error status, so such replies reach the
            // catch and the method returns null rather than the error body.
            return readStream(httpConn.getInputStream());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            httpConn.disconnect();
        }
        return  null;
    }
    public  static void sendRequest(byte[] params) {
        try {

            URL url = new URL(ServerRouter.route("http://www.service.example/api2.php"));
            //访问URL，获得HttpURLConnect对象
            httpConn = (HttpURLConnection)url.openConnection();
            //设置连接超时
            httpConn.setChunkedStreamingMode(0);

            httpConn.setConnectTimeout(3000);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            httpConn.setRequestProperty("Content-Length",""+params.length);
            //使用添加参数的方式，必须设置为true
            httpConn.setDoOutput(true);
            Log.d(TAG, "access is called!");
            httpConn.getOutputStream().write(params);
            // 得到读取的内容(流)
            parseResult(httpConn.getInputStream());
            // The reply has already been parsed above, so this line only logs the status.
            Log.d(TAG, "request code:" + httpConn.getResponseCode());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // No answer, or an error status: the results of an earlier request are cleared.
            for (index = 0; index < ApiParams.RESULT_PARAMS.length; index++) {
                ApiParams.RESULT_PARAMS[index].setValue("");
            }
            e.printStackTrace();
        } finally{
            httpConn.disconnect();
        }

    }

}
