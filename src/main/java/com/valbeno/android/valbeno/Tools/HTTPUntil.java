/*
 * Static helpers that call HTTP endpoints, parse the JSON reply and turn it into typed objects
 * through JSONHelper, plus a raw stream reader and a bitmap download. Most methods follow one
 * path: build the URL (query string for GET), open an HttpURLConnection, read the whole body with
 * readStream, parse it, then check an envelope whose Status field must equal "0" before its Datas
 * field is used. Every call blocks the calling thread until the server answers or the connection
 * fails. No state is kept between calls.
 */
package com.valbeno.android.valbeno.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HTTPUntil {
    /**
     * 返回数组对象
     * @param path 路径
     * @param map  参数
     * @param method 类型
     * @param clazz 反射类型
     * @return
     * @throws Exception
     */
    public static  Object[] getArray(String path, Map<String, Object> map,String method,Class clazz) throws Exception{
        // The empty array is the default result and comes back unchanged for a non-200 reply, a
        // Status other than "0", or a JSON null Datas, so callers cannot tell these cases from an
        // empty list.
        Object[] obj = new Object[]{};
        JSONObject jsonObject;
        JSONArray jsonDatas;

        // Parameters go into the URL only for GET; for any other method the map is ignored, since
        // nothing is written to a request body. Keys and values are appended as their toString()
        // text, unencoded.
        StringBuilder builder=new StringBuilder();
        if (map!=null) {
            if (method.equals("GET")) {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    builder.append("&" + key + "=" + map.get(key));
                }
                // Every pair starts with &, so substring(1) drops the first one; e.g. {a=1, b=2}
                // builds "&a=1&b=2" and the URL becomes path?a=1&b=2, in the map's key order. A
                // non-null map must hold at least one entry here, because substring(1, 0) on an
                // empty builder throws StringIndexOutOfBoundsException.
                path = path + "?" + builder.substring(1, builder.length());
            }
        }

        System.out.println( path);
        URL url = new URL(path);
        HttpURLConnection con =  (HttpURLConnection)url.openConnection();
        con.setConnectTimeout(5000);
        con.setRequestMethod(method);
        // getResponseCode sends the request; any code other than 200 skips parsing and returns the
        // empty array.
        if(con.getResponseCode() == 200){
            InputStream input = con.getInputStream();
            byte[] bb = readStream(input);
            input.close();
            // new String(bytes) decodes with the platform default charset, which is UTF-8 on
            // Android.
            String json = new String(bb);
            jsonObject = new JSONObject(json);
            // getString throws JSONException when Status is absent, and it propagates to the
            // caller through the throws clause.
            if (jsonObject.getString("Status").equals("0")) {
                // org.json stores a JSON null as JSONObject.NULL, whose equals(null) returns true,
                // so a null Datas returns the empty array early.
                if (jsonObject.get("Datas").equals(null)){
                    con.disconnect();
                    return obj;
                }
                else{
                    jsonDatas= jsonObject.getJSONArray("Datas");
                    // The Datas array and clazz are handed to JSONHelper.parseArray, whose result
                    // becomes the return value.
                    obj = JSONHelper.parseArray(jsonDatas, clazz);
                }
            }
            else{
                jsonObject.get("Message").toString();
            }
        }
        else {
            System.out.println("获取失败");
        }
        con.disconnect();
        return obj;
    }
    /**
     * 返回数组对象 智能构件
     * @param path 路径
     * @param map  参数
     * @param method 类型
     * @param clazz 反射类型
     * @return
     * @throws Exception
     */
    public static  Object[] getSmartArray(String path, Map<String, Object> map,String method,Class clazz) throws Exception{
        // Builds the URL like getArray, but expects a bare JSON array with no Status envelope and
        // never checks the response code; an error reply makes getInputStream throw, and the
        // exception reaches the caller.
        JSONArray jsonArray;
        StringBuilder builder=new StringBuilder();
        if (map!=null) {
            if (method.equals("GET")) {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    builder.append("&" + key + "=" + map.get(key));
                }
                path = path + "?" + builder.substring(1, builder.length());
            }
        }

        System.out.println( path);
        URL url = new URL(path);
        HttpURLConnection con =  (HttpURLConnection)url.openConnection();
        con.setConnectTimeout(5000);
        con.setRequestMethod(method);
        InputStream input = con.getInputStream();
        byte[] bb = readStream(input);
        input.close();
        String json = new String(bb);
        jsonArray = new JSONArray(json);
        Object[] obj = JSONHelper.parseArray(jsonArray, clazz);
        con.disconnect();
        return obj;

    }

    /**
     * 返回一个对象
     * @param path 路径
     * @param map 参数
     * @param method 类型
     * @param clazz 反射对象
     * @return
     * @throws Exception
     */
    public static  Object getObject(String path, Map<String, Object> map,String method, Class clazz) throws Exception{
        // Stays the String "0" unless the reply is 200, so callers must check the type before
        // casting.
        Object o = "0";
        URL url = new URL(path);
        HttpURLConnection con =  (HttpURLConnection)url.openConnection();
        // For any method but GET the map is written as a form-style body and must be non-null. For
        // GET the map is not used and the request method keeps HttpURLConnection's default, GET.
        if(!method.equals("GET")){
            con.setRequestMethod(method);
            con.setDoOutput(true);
            con.setDoInput(true);
            // Opening the output stream connects, so setRequestMethod and setDoOutput must run
            // before this line or they throw.
            PrintWriter out = new PrintWriter(con.getOutputStream());
            StringBuilder param=new StringBuilder();
            Set<String> keys = map.keySet();
            for(String key:keys){
                param.append("&"+key+"="+map.get(key));
            }
            param.substring(1,param.length()-1);
            System.out.println(param);
            // The body is the builder as built, so it starts with &, e.g. "&a=1&b=2".
            out.print(param);
            out.flush();
        }

        con.setConnectTimeout(5000);
        // getResponseCode sends the request if it has not gone yet and caches the code, so the
        // second call below does not resend.
        System.out.println( "请求结果：" + con.getResponseCode());
        if(con.getResponseCode() == 200){
            InputStream input = con.getInputStream();
            byte[] bb = readStream(input);
            input.close();
            String json = new String(bb);
            JSONObject jsonObject = new JSONObject(json);
            // Message is read with getString, so a reply without Message throws JSONException
            // before Status is tested.
            System.out.println( jsonObject.getString("Status") + "----" + jsonObject.getString("Message"));
            // A 200 reply has three outcomes: Status "0" with a clazz gives JSONHelper.parseObject
            // on the Datas object; Status "0" with a null clazz gives the raw Datas value of
            // whatever JSON type; any other Status gives the whole JSONObject, so the caller can
            // read Status and Message.
            if (jsonObject.getString("Status").equals("0")){
                if (clazz!=null) {
                    JSONObject jsonDatas= jsonObject.getJSONObject("Datas");
                    o = JSONHelper.parseObject(jsonDatas, clazz);
                }
                else{
                    o = jsonObject.get("Datas");
                }
            }
            else
                o = jsonObject;
        }
        con.disconnect();
        return o;
    }
    /**
     * Same as getObject, except that Status "0" with a null clazz returns the whole envelope
     * JSONObject instead of only its Datas value.
     */
    public static  Object getLocationObject(String path, Map<String, Object> map,String method, Class clazz) throws Exception{
        Object o = "0";
        URL url = new URL(path);
        HttpURLConnection con =  (HttpURLConnection)url.openConnection();
        if(!method.equals("GET")){
            con.setRequestMethod(method);
            con.setDoOutput(true);
            con.setDoInput(true);
            PrintWriter out = new PrintWriter(con.getOutputStream());
            StringBuilder param=new StringBuilder();
            Set<String> keys = map.keySet();
            for(String key:keys){
                param.append("&"+key+"="+map.get(key));
            }
            param.substring(1,param.length()-1);
            System.out.println(param);
            out.print(param);
            out.flush();
        }

        con.setConnectTimeout(5000);
        System.out.println( "请求结果：" + con.getResponseCode());
        if(con.getResponseCode() == 200){
            InputStream input = con.getInputStream();
            byte[] bb = readStream(input);
            input.close();
            String json = new String(bb);
            JSONObject jsonObject = new JSONObject(json);
            System.out.println( jsonObject.getString("Status") + "----" + jsonObject.getString("Message"));
            if (jsonObject.getString("Status").equals("0")){
                if (clazz!=null) {
                    JSONObject jsonDatas= jsonObject.getJSONObject("Datas");
                    o = JSONHelper.parseObject(jsonDatas, clazz);
                }
                else{
                    o = jsonObject;
                }
            }
            else
                o = jsonObject;
        }
        con.disconnect();
        return o;
    }

    /**
     * 发送POST请求
     * @param url 路径
     * @param param 参数
     * @param method  请求类型:POST,GET...
     * @return
     */
    public static  String  sendPost(String url, String param,String method) {
        // Sends param verbatim as the body with the given method and returns Datas as text when
        // Status is "0". Every other outcome, exceptions included, returns the empty string,
        // because exceptions are printed here and not thrown.
        PrintWriter out = null;
        String result="";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn =  (HttpURLConnection)realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            System.out.println( "请求结果：" + conn.getResponseCode());
            System.out.println( "请求方法：" + conn.getRequestMethod());
            InputStream input = conn.getInputStream();
            byte[] bb = readStream(input);
            input.close();
            String json = new String(bb);
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.getString("Status").equals("0")){
                result = jsonObject.getString("Datas");
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！" + e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流
        finally{
            try{
                if(out!=null){
                    out.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }
    public static List<Map<String,String>> getJSON(String path) throws Exception{
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        URL url = new URL(path);
        HttpURLConnection con =  (HttpURLConnection)url.openConnection();
        con.setConnectTimeout(5000);
        con.setRequestMethod("GET");
        InputStream input = con.getInputStream();
        readStream(input);
        con.disconnect();
        return list;
    }
    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1 and returns every
     * byte read. The caller owns and closes the input stream, and the whole body is held in
     * memory.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
            while((len = inputStream.read(buffer)) != -1){
                bos.write(buffer, 0, len);
            }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
        bos.close();
        return bos.toByteArray();
    }
    /**
     * Returns null when the connection fails, when reading fails or when BitmapFactory cannot
     * decode the bytes.
     */
    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        try
        {

            // permitAll replaces the StrictMode policy of the calling thread for as long as the
            // thread runs, so the network call below does not raise NetworkOnMainThreadException
            // even on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL myFileURL = new URL(url);
            //获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            //设置超时时间为6000毫秒
            conn.setConnectTimeout(6000);
            //连接设置获得数据流
            conn.setDoInput(true);
            //不使用缓存
            conn.setUseCaches(false);
            //得到数据流
            InputStream is = conn.getInputStream();
            //解析得到图片
            bitmap = BitmapFactory.decodeStream(is);
            //关闭数据流
            is.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return bitmap;

    }
}
