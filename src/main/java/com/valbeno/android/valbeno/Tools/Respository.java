/*
 * Builds the signed requests used to get and refresh an access token, with helpers for timestamps,
 * seeded random strings, hashing through RSAUtil.shaEncrypt, RSA with Base64 text and bitmap
 * re-decoding. getAccessToken is the main path: it takes a Unix-seconds timestamp from getDate,
 * signs the sorted request fields with getSignature, calls HTTPUntil.getObject and, when the reply
 * carries status 2005, calls refreshAccessToken for a new token. Nothing is cached; each call
 * recomputes the date and signature.
 */
package com.valbeno.android.valbeno.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.valbeno.android.valbeno.data.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class Respository {
    /**
     * Whole seconds since the Unix epoch, truncated; e.g. 5999 ms gives 5.
     */
    public static long getDate(){
        Date nowDate=new Date();
        return nowDate.getTime()/1000;
    }
    /**
     * Needs at least four elements, because the debug print reads str[0] to str[3] and throws
     * ArrayIndexOutOfBoundsException otherwise.
     */
    public static  String getSignature(String[] str,String hash) {
        String signature = "";
        System.out.println("after" + str[0] + str[1] + str[2] + str[3]);
        // Sorts the caller's array in place by String order before joining with commas; e.g.
        // {"b","a","d","c"} gives "a,b,c,d".
        Arrays.sort(str);
        for (int i = 0; i < str.length; i++) {
            signature += str[i] + ",";
        }
        // Drops the trailing comma. A non-null hash other than "11" then wraps the text on both
        // sides before hashing.
        signature = signature.substring(0, signature.length() - 1);
        if (hash != null && !hash.equals("11"))
            signature = String.format("%s%s%s", hash, signature, hash);
        signature = RSAUtil.shaEncrypt(signature);
        return signature;
    }
    public static String getRandomString(int length,int type,int r) {
        char[] charArr = new char[length];

        // r == 0 seeds from the current second, so two such calls in the same second return the
        // same string; any other r repeats the same sequence on every call.
        Random ran = new Random(r==0?(long)(int)getDate():r);
        switch(type) {
            // Type 0 gives digits only: nextInt(10) + 48 spans '0' to '9'.
            case 0:
                for(int i = 0; i < length; i++) {
                    charArr[i] = (char) (ran.nextInt(10) + 48);
                }
                break;
            case 1:
                // Type 1: when nextInt(2) is 0 the char is '0'; when it is 1 the char is 48 plus
                // 17..33, i.e. 'A' to 'Q'.
                for(int i = 0; i < length; i++)
                    charArr[i] = (char) ((ran.nextInt(17)+17) * ran.nextInt(2) + 48);
                break;
            default:
                // Otherwise a digit is shifted by 17..33 half the time, giving 'A' to 'Z'; e.g.
                // digit 2 with shift 20 gives 70, 'F'.
                for(int i = 0; i < length; i++) {
                    charArr[i] = (char) (ran.nextInt(10) + 48 + (ran.nextInt(17)+17) * ran.nextInt(2));
                }
                break;
        }
        return new String(charArr);
    }
    /**
     * Wraps like getSignature but without the "11" case: hash "k" and str "x" give "kxk" before
     * hashing.
     */
    public static String getStringSign(String str, String hash) {
        String signature = str;
        if (hash != null)
            signature = String.format("%s%s%s", hash, signature, hash);
        signature = RSAUtil.shaEncrypt(signature);
        return signature;
    }
    /**
     * Encodes key as UTF-8, encrypts it through RSAUtil and returns Base64 text;
     * decryptByPrivateKey undoes these steps with the same Base64 flag.
     */
    public static String encryptByPublicKey(String key,String publicKey) throws Exception{
        RSAUtil rsa = new RSAUtil();
        rsa.init();
        byte[] rsaSign = rsa.encryptByPublicKey(key.getBytes(Charset.forName("UTF-8")), publicKey);
        return Base64.encodeToString(rsaSign, Base64.DEFAULT);
    }
    public static String decryptByPrivateKey(String key,String privateKey) throws Exception{
        RSAUtil rsa = new RSAUtil();
        rsa.init();
        byte[] jiemi = rsa.decryptByPrivateKey(Base64.decode(key, Base64.DEFAULT), privateKey);
        return new String(jiemi, "UTF-8");
    }

    /**
     * Any exception is printed and control falls to the final return, which gives the token of
     * whatever user holds then.
     */
    public static String getAccessToken(String uuid,User user,String version,String strUrl) {
        String date = Long.toString(Respository.getDate());
        System.out.println("name"+user.getUsername());
        // A null username also takes this branch, because "".equals(null) is false.
        if(!"".equals(user.getUsername())){
            String info = user.getUsername()+","+user.getPassword();
            // getSignature sorts this array in place; the URL below is built from the variables,
            // not from str.
            String[] str = {uuid, version, info, "Android", date};
            String userinfo = Respository.getStringSign(info,null);
            System.out.println("before1"+str);
            String signature = Respository.getSignature(str,null);
            String path = strUrl+"api/cgi/Authority/Token/Get/Android/" + version + "/" + signature + "?Code=" + uuid + "&Date=" + date + "&Userinfo=" + userinfo;
            System.out.println("获取Token：" + path);
            try {
                // The cast holds only for a 200 reply with Status "0"; any other reply returns a
                // String or JSONObject, and the ClassCastException is caught below.
                user = (User) HTTPUntil.getObject(path, null, "GET", User.class);
                if (user.getStatus().equals("2005")) {
                    String accessToken = Respository.refreshAccessToken(uuid, user.getAccessToken(), version);
                    user.setAccessToken(accessToken);
                    return user.getAccessToken();
                }
                return  user.getAccessToken();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            // Four elements, as getSignature's debug print requires; "11" as hash skips the
            // wrapping.
            String[] str = {uuid, version, "Android", date};
            System.out.println("before"+str[0]+str[1]+str[2]+str[3]);
            String signature = Respository.getSignature(str,"11");
            String path = strUrl+"api/cgi/Authority/Token/Get/Android/" + version + "/" + signature + "?Code=" + uuid + "&Date=" + date ;
            System.out.println("获取Token1：" + path);
            try {
                JSONObject gat = (JSONObject) HTTPUntil.getObject(path, null, "GET",null);

                // A reply without Status is read directly for AccessToken; with Status, only 2005
                // is handled, and other values leave the incoming token as the result.
                if (!gat.has("Status") )
                {
                    user.setAccessToken(gat.get("AccessToken").toString());
                    return user.getAccessToken();
                }
                else {
                    if (gat.getInt("Status") ==2005) {
                        String accessToken =Respository.refreshAccessToken(uuid,user.getAccessToken(),version);
                        user.setAccessToken(accessToken);
                        return user.getAccessToken();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user.getAccessToken();
    }

    /**
     * Signs code, version, client and date with no hash and calls the refresh endpoint. On any
     * exception the new empty User is kept and its token is returned.
     */
    public static String refreshAccessToken(String uuid,String old,String version) {
        User user = new User();
        String date = Long.toString(Respository.getDate());
        String[] str = {uuid, version, "Android", date};
        String signature = Respository.getSignature(str,null);
        String path = "http://api.tokenservice.example/api/cgi/Authority/Token/Refresh/" + version + "/" + signature + "?Code=" + uuid + "&Client=Android" + "&Date=" + date + "&AccessToken=" + old;
        try {
            user = (User) HTTPUntil.getObject(path, null, "GET", User.class);
        }catch (Exception e){
        }
        return user.getAccessToken();
    }
    /**
     * Re-encodes as JPEG at quality 100 and decodes again as RGB_565, which halves pixel memory
     * against ARGB_8888 and drops alpha; null input returns null.
     */
    public static Bitmap setImageSource( Bitmap bitmap){

        Bitmap bit = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;   //表示16位位图  565代表对应三原色占的位数
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            bit  = BitmapFactory.decodeStream(is, null, opt);
        }
        return bit;
    }
}
