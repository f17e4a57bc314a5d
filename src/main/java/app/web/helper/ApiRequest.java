/*
 * Sends POST requests and collects whole response bodies as byte arrays, optionally encrypting
 * with the AesCipher ciphers and gzip-compressing in both directions. sendRequest always posts to
 * the application's servlet URL and adds an encrypted sign header built from act and cz plus
 * device id, gh, password, version, flags, current time and login code. postToUrl posts to any URL
 * and sends those values as plain headers instead. Both print any exception and return
 * EMPTY_RESPONSE, so callers see empty text instead of an exception.
 */
package app.web.helper;

import android.util.Base64;

import com.dordara.app.web.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.json.JSONObject;

public class ApiRequest {
    /**
     * Serves only as the outer instance needed to create the inner HttpResponse objects.
     */
    public static ApiRequest instance = new ApiRequest();
    /**
     * Holds a complete response body; in this file the body is null only in EMPTY_RESPONSE.
     */
    public class HttpResponse {
        public byte[] body;

        public HttpResponse(byte[] body) {
            this.body = body;
        }

        /**
         * Decodes the body as UTF-8; a null body gives an empty string, so a failure and an empty
         * reply read the same.
         */
        public String asText() {
            if (body == null) {
                return "";
            }
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
    }
    /**
     * Joins entries as key=value& with each value URL-encoded as UTF-8 and keys left unencoded; a
     * null map gives an empty string and a null value gives an empty value. For example {a=1, b=x
     * y} gives a=1&b=x+y& in the map's iteration order, trailing ampersand kept.
     */
    public static String buildQuery(Map<String, Object> data){
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for(Map.Entry<String, Object> entry : data.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                String value = "";
                Object obj = entry.getValue();
                if (obj != null) {
                    try {
                        value = URLEncoder.encode(obj.toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        value = "";
                    }
                }
                sb.append(value);
                sb.append("&");
            }
        }
        return sb.toString();
    }

    public static String toJson(Map<String, Object> data) {
        return new JSONObject(data).toString();
    }

    /**
     * Shared sentinel returned on every failure; its null body reads as empty text.
     */
    public static HttpResponse EMPTY_RESPONSE = instance.new HttpResponse(null);

    /**
     * Sends the JSON string as an encrypted, uncompressed body; only the encoding exception is
     * caught here, so a null jsonObj throws NullPointerException to the caller.
     */
    public static HttpResponse postEncrypted(String act, String cz, String jsonObj) {
        try {
            return sendRequest(act, cz, null, new ByteArrayInputStream(jsonObj.getBytes("UTF-8")), true, false);
        } catch (UnsupportedEncodingException e) {
            return EMPTY_RESPONSE;
        }
    }

    /**
     * Both header and body may be null; with no body nothing is written before the reply is read.
     */
    public static HttpResponse sendRequest(String act, String cz, Map<String, String> header, InputStream body, boolean encr, boolean zip) {
        URL url;
        HttpURLConnection conn = null;
        try {
            url = new URL(MyApplication.instance.getServletUrl());
            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout is 10 seconds and read timeout 60 seconds; hitting either throws and
            // ends in EMPTY_RESPONSE.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("act", act);
            // A null gh or password becomes an empty string, so the sign text never contains the
            // word null.
            String ghValue = MyApplication.instance.getGhValue() == null ? "" : MyApplication.instance.getGhValue();
            String pwdValue = "";
            if (MyApplication.instance.getPassword() != null) {
                pwdValue = MyApplication.instance.getPassword();
            }

            // The sign text repeats the encr and gzip flags and adds the current time in
            // milliseconds. It is encrypted and then Base64-encoded without line breaks so it fits
            // in one header value.
            String signText="act="+act+"&cz="+cz+"&imei="+MyApplication.instance.getDeviceId2()+"&gh="+ghValue+"&pwd="+pwdValue+"&ver="+MyApplication.instance.getVersionName()
                    +"&gzip="+(zip ? "1" : "0")+"&encr="+(encr ? "1" : "0")+"&curtime="+System.currentTimeMillis()+"&code="+MyApplication.instance.getLoginCode();
            Cipher encryptCipher = AesCipher.createEncryptCipher();
            byte[] encrypted = encryptCipher.doFinal(signText.getBytes("UTF-8"));
            String signData = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            conn.setRequestProperty("sign", signData);
            // Caller headers are set after sign, so they can replace act, sign or Content-Type,
            // but encr and gzip are set afterwards and always match the flags.
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setRequestProperty("encr", encr ? "1" : "0");
            conn.setRequestProperty("gzip", zip ? "1" : "0");
            // Every request header must be set before connect; setting one afterwards throws
            // IllegalStateException.
            conn.connect();
            int read = 0;
            byte[] buffer = new byte[1024];
            if (body != null) {
                OutputStream outputStream = null;
                // The cipher stream wraps the raw connection stream and gzip wraps the cipher
                // stream, so data is compressed first and then encrypted.
                if (encr) {
                    outputStream = new CipherOutputStream(conn.getOutputStream(), AesCipher.createEncryptCipher());
                } else {
                    outputStream = conn.getOutputStream();
                }
                if (zip) {
                    outputStream = new GZIPOutputStream(outputStream);
                }
                while((read = body.read(buffer, 0, 1024)) != -1) {
                    outputStream.write(buffer, 0, read);
                    outputStream.flush();
                }
                // Closing writes the gzip trailer and lets the cipher stream finish its last
                // block; without it the server receives a truncated body.
                outputStream.close();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream inputStream = null;
            // The reply is unwrapped in reverse order, decrypted first and then decompressed,
            // mirroring how the request was built.
            if (encr) {
                inputStream = new CipherInputStream(conn.getInputStream(), AesCipher.createDecryptCipher());
            } else {
                inputStream = conn.getInputStream();
            }
            if (zip) {
                inputStream = new GZIPInputStream(inputStream);
            }
            // Reads until end of stream, so the whole reply is held in memory.
            while((read = inputStream.read(buffer, 0, 1024)) != -1) {
                baos.write(buffer, 0, read);
            }
            inputStream.close();
            // Any exception up to here falls through to EMPTY_RESPONSE, including an HTTP error
            // status surfacing as an IOException from getInputStream.
            return instance.new HttpResponse(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return EMPTY_RESPONSE;
    }

    /**
     * Works like sendRequest but for any URL. jsonObj is always the body, identity travels as
     * separate plain headers instead of one signed value, and the gh and pwd headers are left out
     * when null.
     */
    public static HttpResponse postToUrl(String strUrl, String jsonObj, boolean encr, boolean zip) {
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("imei", MyApplication.instance.getDeviceId2());
            conn.setRequestProperty("code", String.valueOf(MyApplication.instance.getLoginCode()));
            conn.setRequestProperty("now", String.valueOf(System.currentTimeMillis()));
            if (MyApplication.instance.getGhValue() != null) {
                conn.setRequestProperty("gh", MyApplication.instance.getGhValue());
            }
            if (MyApplication.instance.getPassword() != null) {
                conn.setRequestProperty("pwd", MyApplication.instance.getPassword());
            }
            conn.setRequestProperty("ver", MyApplication.instance.getVersionName());
            conn.setRequestProperty("encr", encr ? "1" : "0");
            conn.setRequestProperty("gzip", zip ? "1" : "0");
            conn.connect();
            int read = 0;
            byte[] buffer = new byte[1024];
            // jsonObj is encoded as UTF-8; here a null value throws inside the try and yields
            // EMPTY_RESPONSE.
            InputStream body = new ByteArrayInputStream(jsonObj.getBytes("UTF-8"));

            OutputStream outputStream = null;
            if (encr) {
                outputStream = new CipherOutputStream(conn.getOutputStream(), AesCipher.createEncryptCipher());
            } else {
                outputStream = conn.getOutputStream();
            }
            if (zip) {
                outputStream = new GZIPOutputStream(outputStream);
            }
            while((read = body.read(buffer, 0, 1024)) != -1) {
                outputStream.write(buffer, 0, read);
                outputStream.flush();
            }
            // Closing before reading sends the gzip trailer and the final cipher block.
            outputStream.close();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream inputStream = null;
            if (encr) {
                inputStream = new CipherInputStream(conn.getInputStream(), AesCipher.createDecryptCipher());
            } else {
                inputStream = conn.getInputStream();
            }
            if (zip) {
                inputStream = new GZIPInputStream(inputStream);
            }
            while((read = inputStream.read(buffer, 0, 1024)) != -1) {
                baos.write(buffer, 0, read);
            }
            inputStream.close();
            return instance.new HttpResponse(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return EMPTY_RESPONSE;
    }

}
