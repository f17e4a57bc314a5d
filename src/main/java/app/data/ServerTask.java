/*
 * Runs one numbered operation off the main thread, chosen by taskType: encrypted API calls for
 * login, network and version checks, password and SMS flows, a raw post to a URL, several JPEG
 * resize, crop and watermark jobs, WebView cache clearing, and a generic call relayed through
 * shared parameters. Image and relay jobs read their inputs from MyApplication's shared
 * QueryParams and write outputs such as w, h, b, pssj, ret and size back into it, so callers fill
 * those parameters before execute and read them after success. doInBackground returns 1 or 0 with
 * errorMessage set. onPreExecute opens a progress dialog that onPostExecute closes before it hands
 * the result to the activity or toasts the error.
 */
package app.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import com.dordara.app.web.MyApplication;

import app.car.BaseActivity;
import app.web.helper.ActivityUtil;
import app.web.helper.ApiRequest;
import app.web.helper.AppUtil;
import app.web.helper.EventListener;
import app.web.helper.QueryParams;
import common.ui.UiUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

// 后台执行服务端请求和图片处理，taskType 决定执行哪一种操作
public class ServerTask extends AsyncTask<Object, Void, Integer> {

    public static String TAG = "E_MyTask";
    /**
     * Selects the branch in doInBackground, decides whether onPreExecute shows a dialog and with
     * which text, and is passed on to the result handlers.
     */
    public int taskType;

    /**
     * Set by onPreExecute for every type except 1 and 128; it stays null for those, which is why
     * onPostExecute checks it.
     */
    public ProgressDialog progressDialog;

    // 错误信息
    public String errorMessage = "未知错误！";

    /**
     * Owner of dialogs and toasts; on success it must be an EventListener or a BaseActivity,
     * because onPostExecute casts it to one of them.
     */
    public Activity activity;

    /**
     * Raw server reply for types 4, 5, 6 and 7; only the BaseActivity path in onPostExecute
     * receives it.
     */
    public String resultText = "";

    public ServerTask(Activity activity, int type) {
        this.activity = activity;
        this.taskType = type;
    }

    /**
     * params are read by position, and only types 0, 3 to 7 and 130 read them; the other branches
     * take their input from sharedParams. On success errorMessage is not always an error: types 6
     * and 111 store their payload there, because EventListener activities receive errorMessage
     * rather than resultText.
     */
    @Override
    public Integer doInBackground(Object... params) {

        if (taskType == 0) {
            String gh = params[0].toString();
            String pwd = params[1].toString();
            String lx = params[2].toString();

            Map<String, Object> data = new HashMap<>();
            data.put("gh", gh);
            data.put("pwd", pwd);
            data.put("lx", lx);

            // Login posts gh, pwd and lx as JSON; a reply starting with ok carries the
            // configuration after those two characters, e.g. okABC saves ABC.
            String result = ApiRequest.postEncrypted("app", "login", ApiRequest.toJson(data)).asText();

            if (!result.startsWith("ok")) {
                // Any other non-empty reply becomes the error text as it is; an empty reply falls
                // back to the generic network message.
                errorMessage = (result.length() > 0 ? result : "网络错误！");
                return 0;
            }

            // A false return from saveConfig fails the login even though the server accepted it.
            if (!MyApplication.getInstance().saveConfig(result.substring(2))) {
                errorMessage = "服务端返回参数出错，请联系作者！";
                return 0;
            }

        } else if (taskType == 1 || taskType == 2) { // 检测网络
            // Both checks fail at once, without a request, when the device has no network.
            if (!MyApplication.getInstance().isNetworkAvailable()) {
                errorMessage = "未打开网络连接";
                return 0;
            }

            Map<String, Object> data = new HashMap<>();
            // Type 1 sends open=yes and type 2 sends open=no; only type 2 treats an unrecognised
            // reply as an error, so type 1 ends in success whatever the server says.
            data.put("open", taskType == 1 ? "yes" : "no");
            String result = ApiRequest.postEncrypted("app", "checknetwork", ApiRequest.toJson(data)).asText();
            if ("ok".equals(result)) {
                MyApplication.getInstance().updateAvailable = false;

            } else if (result.startsWith("version")) {
                // Limit 3 keeps any # inside the URL part: version#V#U#x gives arr[1]=V and
                // arr[2]=U#x.
                String[] arr = result.split("#", 3);
                MyApplication.getInstance().newVersion = arr[1];
                MyApplication.getInstance().newVersionUrl = arr[2];


                MyApplication.getInstance().updateAvailable = true;

            } else if (result.startsWith("update")) {
                // substring(6) drops the leading word update and saves the rest as the new
                // configuration.
                MyApplication.getInstance().saveConfig(result.substring(6));

            } else if (result.equals("logout")) {
                // A logout reply clears the session through MyApplication and still counts as
                // success.
                MyApplication.getInstance().logout();

            } else if (taskType == 2) {
                errorMessage = "网络或服务器出错！";
                return 0;
            }

        } else if (taskType == 3) {

            Map<String, Object> data = new HashMap<>();
            data.put("pwd", params[0]);
            String result = ApiRequest.postEncrypted("app", "modmm", ApiRequest.toJson(data)).asText();
            if (!result.startsWith("ok")) {
                errorMessage = (result.length() > 0 ? result : "网络错误！");
                return 0;
            }
            // Expected reply is ok followed by two #-separated fields, e.g. okX#3 saves
            // credentials X with the integer 3; a second field that is not a number makes parseInt
            // throw.
            String loginInfo[] = result.substring(2).split("#");
            MyApplication.getInstance().saveCredentials(loginInfo[0], Integer.parseInt(loginInfo[1]));

        } else if (taskType == 4) {

            // Types 4 to 7 only relay the raw reply in resultText and return 1 whatever it says,
            // leaving the verdict to handleResult; only a JSON building error yields 0, with the
            // default errorMessage for the toast.
            try {
                resultText = ApiRequest.postEncrypted("app", "sendsms", new JSONStringer()
                        .object()
                        .key("phone").value(params[0])
                        .endObject()
                        .toString())
                        .asText();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }

        } else if (taskType == 5) {

            try {
                resultText = ApiRequest.postEncrypted("app", "register", new JSONStringer()
                        .object()
                        .key("phone").value(params[0])
                        .key("mm").value(params[1])
                        .key("code").value(params[2])
                        .endObject()
                        .toString())
                        .asText();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }

        }else if(taskType == 6){

            try {
                // The reply also goes into errorMessage, so an EventListener activity, which only
                // receives errorMessage, can read it.
                errorMessage = resultText = ApiRequest.postEncrypted("app", "loginsendsms", new JSONStringer()
                        .object()
                        .key("phone").value(params[0])
                        .endObject()
                        .toString())
                        .asText();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }

        }else if(taskType == 7){

            try {
                resultText = ApiRequest.postEncrypted("app", "findmm", new JSONStringer()
                        .object()
                        .key("phone").value(params[0])
                        .key("code").value(params[1])
                        .key("mm").value(params[2])
                        .endObject()
                        .toString())
                        .asText();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }

        }else if (taskType == 130) {
            try {
                // Posts the JSON to the given URL and discards the reply; only an exception makes
                // this type fail.
                String url = params[0].toString();
                String json = params[1].toString();
                ApiRequest.postToUrl(url, json, false, false).asText();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        } else if (taskType == 111) {
            try {
                // Reads uri, w, h, q, d and s from the shared params; w and h default to 800 and
                // 600, q to 90, and d or s equal to 1 turns the watermark or signature on.
                QueryParams helper = MyApplication.getInstance().sharedParams;

                String originaluri = helper.getParam("uri");
                // 如果是采用相对路径，那么按照下面处理
                if (originaluri.contains("external_storage_root")) {
                    // A uri using the external_storage_root placeholder is rewritten to the real
                    // external storage path before decoding.
                    originaluri = originaluri.replaceAll("/external_storage_root", Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                final int dstWidth = helper.getIntParamOrDefault("w", 800);
                final int dstHeight = helper.getIntParamOrDefault("h", 600);
                final int quality = helper.getIntParamOrDefault("q", 90);
                final boolean drawMark = 1 == helper.getIntParamOrZero("d"); // 是否添加水印
                final boolean drawSignature = 1 == helper.getIntParamOrZero("s"); // 是否添加签名

                //创建file
                File file = new File(originaluri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode fills outWidth and outHeight without allocating pixels; the
                // bitmap it returns is not used.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(originaluri, options);

                // The size check turns with the photo: a landscape photo must be at least w by h,
                // a portrait or square one at least h by w, otherwise the user is asked to raise
                // the camera resolution.
                if (options.outWidth > options.outHeight) {
                    if (options.outWidth < dstWidth) {
                        errorMessage = "请把相机的照片分辨率适当调大！";
                        return 0;
                    }
                    if (options.outHeight < dstHeight) {
                        errorMessage = "请把相机的照片分辨率适当调大！";
                        return 0;
                    }

                } else {
                    if (options.outWidth < dstHeight) {
                        errorMessage = "请把相机的照片分辨率适当调大！";
                        return 0;
                    }
                    if (options.outHeight < dstWidth) {
                        errorMessage = "请把相机的照片分辨率适当调大！";
                        return 0;
                    }

                }


                // 适应图片
                int dstWidth2 = 0; // 图片宽度对应的目标大小
                int dstHeight2 = 0; // 图片高度对应的目标大小
                // Orients the box like the photo, e.g. w=800 and h=600 become 600 wide by 800 tall
                // for a portrait photo.
                if (options.outWidth > options.outHeight) {

                    dstWidth2 = dstWidth;
                    dstHeight2 = dstHeight;
                } else {

                    dstWidth2 = dstHeight;
                    dstHeight2 = dstWidth;
                }
                // Shrinks one side so the result keeps the photo's aspect ratio, comparing scale
                // factors in units of 1/10000. Example: 4000x2000 into 800x600 gives 3000 for
                // height against 2000 for width, so height becomes 2000*2000/10000=400 and the
                // output is 800x400. Equal factors leave the box unchanged.
                if (10000 * dstHeight2 / options.outHeight > 10000 * dstWidth2 / options.outWidth) {
                    dstHeight2 = options.outHeight * (10000 * dstWidth2 / options.outWidth) / 10000;
                } else if (10000 * dstHeight2 / options.outHeight < 10000 * dstWidth2 / options.outWidth) {
                    dstWidth2 = options.outWidth * (10000 * dstHeight2 / options.outHeight) / 10000;
                }
                // The fitted size is written back so the caller learns the real output dimensions.
                helper.putParam("w", String.valueOf(dstWidth2));
                helper.putParam("h", String.valueOf(dstHeight2));


                //压缩
                options.inSampleSize = (int) Math.floor(options.outWidth / dstWidth2);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                Bitmap pic = Bitmap.createScaledBitmap(bitmap, dstWidth2, dstHeight2, true);
                Bitmap pic_logo = AppUtil.drawWatermark(pic, drawMark, drawSignature);

                // drawWatermark may hand back its input; pic is recycled only when a new bitmap
                // was made, so the bitmap still needed is never freed.
                if (pic_logo != pic) {
                    pic.recycle();
                }

                // 获取图片bytes[]
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                pic_logo.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                // appendSignature gets the stream after compression, so whatever it writes becomes
                // part of the encoded payload.
                if (drawSignature)
                    AppUtil.appendSignature(stream);
                // pssj receives the first 14 characters of the current timestamp as the
                // compression time.
                helper.putParam("pssj", MyApplication.getInstance().currentTimestamp().substring(0, 14)); // 压缩时间
                // The base64 JPEG goes into b and also into errorMessage, which an EventListener
                // activity receives in onPostExecute.
                helper.putParam("b", errorMessage = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));


                pic_logo.recycle();

                FileOutputStream outStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outStream);
                stream.writeTo(bufferedOutputStream);

                bufferedOutputStream.close();

                file.delete();

            } catch (Exception e) {
                // Any decode, file or encode error ends with the generic image message; the
                // resolution messages above return before reaching here.
                errorMessage = "图片压缩保存出错！";
                e.printStackTrace();
                return 0;
            }

        } else if (taskType == 122) {
            // 缩放 uri 指向的图片，结果以 base64 放入 b 参数
            try {
                // Same fit-and-subsample steps as type 111, without the resolution check, path
                // rewrite, watermark, signature, pssj or file write; only w, h and b are updated.
                QueryParams helper = MyApplication.getInstance().sharedParams;

                String originaluri = helper.getParam("uri");

                final int dstWidth = helper.getIntParamOrDefault("w", 800);
                final int dstHeight = helper.getIntParamOrDefault("h", 600);

                int quality = helper.getIntParamOrDefault("q", 90);


                //创建file
                final File file = new File(originaluri);


                // 原始图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(originaluri, options);

                // 适应图片
                int dstWidth2 = 0; // 图片宽度对应的目标大小
                int dstHeight2 = 0; // 图片高度对应的目标大小
                if (options.outWidth > options.outHeight) {
                    dstWidth2 = dstWidth;
                    dstHeight2 = dstHeight;
                } else {
                    dstWidth2 = dstHeight;
                    dstHeight2 = dstWidth;
                }
                if (10000 * dstHeight2 / options.outHeight > 10000 * dstWidth2 / options.outWidth) {
                    dstHeight2 = options.outHeight * (10000 * dstWidth2 / options.outWidth) / 10000;
                } else if (10000 * dstHeight2 / options.outHeight < 10000 * dstWidth2 / options.outWidth) {
                    dstWidth2 = options.outWidth * (10000 * dstHeight2 / options.outHeight) / 10000;
                }
                helper.putParam("w", String.valueOf(dstWidth2));
                helper.putParam("h", String.valueOf(dstHeight2));


                //  原始图片压缩
                options.inSampleSize = (int) Math.floor(options.outWidth / dstWidth2);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);

                Bitmap pic = Bitmap.createScaledBitmap(bitmap, dstWidth2, dstHeight2, true);


                // 绘制到新的 ARGB_8888 位图上
                Bitmap output = Bitmap.createBitmap(dstWidth2, dstHeight2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                canvas.drawBitmap(pic, 0, 0, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);//保存
                canvas.restore();

                // 获取图片bytes[]
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                output.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                helper.putParam("b", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));


                output.recycle();
                pic.recycle();

            } catch (Exception e) {
                errorMessage = "图片压缩保存出错！";
                e.printStackTrace();
                return 0;
            }
        } else if (taskType == 123) {
            // 宽度最大 800，按 cutHeightPercent 从缩放后的图片裁出 800:600 比例的区域
            try {
                // The source is b when present, else the file at uri; w and h must hold that
                // image's size, because all the arithmetic below is driven by them.
                QueryParams helper = MyApplication.getInstance().sharedParams;

                String originaluri = helper.getParam("uri");
                String base64 = helper.getParam("b");
                int quality = helper.getIntParamOrDefault("q", 90);
                float cutHeightPercent = helper.getFloatParam("cutHeightPercent");
                int srcWidth = helper.getIntParamOrZero("w");
                int srcHeight = helper.getIntParamOrZero("h");

                int dstWidth;
                // Width is capped at 800 and the output height is always three quarters of it,
                // while scaledHeight keeps the source aspect. Example: 1600x1600 gives dstWidth
                // 800, scaledHeight 800, dstHeight 600 and inSampleSize 2. A zero w makes the
                // division throw, which the catch reports as an image error.
                if (srcWidth > 800) {
                    dstWidth = 800;
                } else {
                    dstWidth = srcWidth;
                }
                int scaledHeight = srcHeight * dstWidth / srcWidth;
                int dstHeight = dstWidth * 600 / 800;

                BitmapFactory.Options options = new BitmapFactory.Options();
                helper.putParam("w", String.valueOf(dstWidth));
                helper.putParam("h", String.valueOf(dstHeight));
                options.inSampleSize = (int) Math.floor(srcWidth / dstWidth);
                options.inJustDecodeBounds = false;

                // 没有 b 参数时从 uri 读取图片
                Bitmap bitmap;
                // An empty b means no image was passed in memory, so the file is decoded instead.
                if (base64.isEmpty()) {
                    bitmap = BitmapFactory.decodeFile(originaluri, options);
                } else {
                    byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                }

                Bitmap pic = Bitmap.createScaledBitmap(bitmap, dstWidth, scaledHeight, true);

                Bitmap cropped = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cropped);
                // Drawing at a negative y shifts the picture up so the window starts
                // cutHeightPercent of the way down: with scaledHeight 800 and 0.25 the crop covers
                // rows 200 to 800.
                canvas.drawBitmap(pic, 0, -cutHeightPercent * scaledHeight, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);//保存
                canvas.restore();

                // 获取图片bytes[]
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                cropped.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                // The crop replaces b; w and h were already set to its size before decoding.
                helper.putParam("b", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));

                cropped.recycle();
                pic.recycle();

            } catch (Exception e) {
                errorMessage = "图片压缩保存出错！";
                e.printStackTrace();
                return 0;
            }

        } else if (taskType == 124) {
            // Clears WebView data and cache, removes the two WebView database files, then deletes
            // the webcache directory under app files and webviewCache under the cache directory;
            // this type has no failure return.
            UiUtil.clearWebView(activity);
            UiUtil.clearCache(activity);
            activity.deleteDatabase("webview.db");
            activity.deleteDatabase("webviewCache.db");
            File appCacheDir = new File(activity.getFilesDir().getAbsolutePath() + "/webcache");

            File webviewCacheDir = new File(activity.getCacheDir().getAbsolutePath() + "/webviewCache");

            //删除webview 缓存目录
            UiUtil.deleteDir(activity.getFilesDir().getAbsolutePath() + "/webcache", true);
            //删除webview 缓存，缓存目录
            UiUtil.deleteDir(activity.getCacheDir().getAbsolutePath() + "/webviewCache", true);

        } else if (taskType == 125) {

            // Generic relay: act and cz choose the API target and method, data is read decoded
            // from the shared params, and the raw reply is stored in ret; success is returned
            // whatever the reply says.
            String wsdl = MyApplication.getInstance().sharedParams.getParam("act");
            String methodName = MyApplication.getInstance().sharedParams.getParam("cz");
            String json = MyApplication.getInstance().sharedParams.getDecodedParam("data", true);
            String result = ApiRequest.postEncrypted(wsdl, methodName, json).asText();
            MyApplication.getInstance().sharedParams.putParam("ret", result);

        } else if (taskType == 128) {
            // 读取 b 参数中图片的宽高和字节数
            QueryParams helper = MyApplication.getInstance().sharedParams;
            // Bounds-only decode of the base64 image in b reports its width, height and byte count
            // in w, h and size without decoding pixels; no progress dialog is shown for this type.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            byte[] bytes = Base64.decode(helper.getParam("b"), Base64.NO_WRAP);
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            helper.putParam("w", String.valueOf(options.outWidth));
            helper.putParam("h", String.valueOf(options.outHeight));
            helper.putParam("size", String.valueOf(bytes.length));

        } else if (taskType == 129) {
            //  压缩图片，并裁切到指定的大小

            QueryParams helper = MyApplication.getInstance().sharedParams;
            // Unlike the other image types, the source bytes come from helper.data, and only a
            // central region of the photo is kept.
            final int dstWidth = helper.getIntParamOrDefault("w", 800);
            final int dstHeight = helper.getIntParamOrDefault("h", 600);
            final int quality = helper.getIntParamOrDefault("q", 90);


            final boolean drawMark = 1 == helper.getIntParamOrZero("d"); // 是否添加水印
            final boolean drawSignature = 1 == helper.getIntParamOrZero("s"); // 是否添加签名

            BitmapRegionDecoder bitmapRegionDecoder = null;
            try {
                byte[] data = helper.data;
                // The decoder is created over the whole byte array; an IO failure reports the
                // generic image error.
                bitmapRegionDecoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
            } catch (IOException e) {
                errorMessage = "图片压缩保存出错！";
                e.printStackTrace();
                return 0;
            }
            // width is always the longer side and height the shorter, whatever the orientation.
            int width = Math.max(bitmapRegionDecoder.getWidth(), bitmapRegionDecoder.getHeight());
            int height = Math.min(bitmapRegionDecoder.getWidth(), bitmapRegionDecoder.getHeight());

            // 裁切区域; a portrait photo gets the same frame turned with it
            Rect region = new Rect(width / 6, height / 7, width / 6 + 2 * width / 3, height * 6 / 7);
            // For 4000x3000 the landscape frame is 666,428 to 3332,2571, keeping the middle two
            // thirds across and five sevenths down; a 3000x4000 portrait gets 428,666 to
            // 2571,3332.
            if (bitmapRegionDecoder.getHeight() > bitmapRegionDecoder.getWidth())
                region = new Rect(height / 7, width / 6, height * 6 / 7, width / 6 + 2 * width / 3);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // Target density is the shorter target side capped at 2560, e.g. 600 for an 800x600
            // box.
            int targetDensity = Math.min(dstWidth, dstHeight);
            targetDensity = Math.min(targetDensity, 2560);

            // 采样率因子
            int inSampleSize = 1;
            // Doubles the subsample while half the image divided by it still covers the box: for
            // 4000x3000 into 800x600, 1500 and 2000 pass giving 2, 750 and 1000 pass giving 4,
            // then 375 fails, so inSampleSize is 4. Images already within the box keep 1.
            if (width > dstWidth || height > dstHeight) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) >= dstHeight
                        && (halfWidth / inSampleSize) >= dstWidth) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;

            //初始化输入和输出密度．
            options.inScaled = true;
            options.inDensity = Math.max(options.outWidth, options.outHeight);
            options.inTargetDensity = targetDensity;
            //确定解析bitmap使用的类型．
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            //按区域解码
            Bitmap pic = bitmapRegionDecoder.decodeRegion(region, options);


            // 适应图片
            int dstWidth2 = 0; // 图片宽度对应的目标大小
            int dstHeight2 = 0; // 图片高度对应的目标大小


            // Two separate tests orient the box like the decoded region, which may differ in size
            // from the frame because of subsampling and density scaling.
            if (pic.getWidth() > pic.getHeight()) {
                dstWidth2 = dstWidth;
            } else {
                dstWidth2 = dstHeight;
            }

            if (pic.getWidth() > pic.getHeight()) {
                dstHeight2 = dstHeight;
            } else {
                dstHeight2 = dstWidth;
            }

            // Same aspect fit as type 111, using the region's real size: a 1333x1071 region into
            // 800x600 gives 5602 for height against 6001 for width, so width becomes
            // 5602*1333/10000=746 and the output is 746x600.
            if (10000 * dstHeight2 / pic.getHeight() > 10000 * dstWidth2 / pic.getWidth()) {
                dstHeight2 = (10000 * dstWidth2 / pic.getWidth()) * pic.getHeight() / 10000;
            } else if (10000 * dstHeight2 / pic.getHeight() < 10000 * dstWidth2 / pic.getWidth()) {
                dstWidth2 = (10000 * dstHeight2 / pic.getHeight()) * pic.getWidth() / 10000;
            }


            helper.putParam("w", String.valueOf(dstWidth2));
            helper.putParam("h", String.valueOf(dstHeight2));


            // createScaledBitmap can return its input when sizes already match, so pic is recycled
            // only when a copy was made.
            Bitmap pic2 = Bitmap.createScaledBitmap(pic, dstWidth2, dstHeight2, true);

            if (pic2 != pic) {
                pic.recycle();
            }


            Bitmap pic_logo = AppUtil.drawWatermark(pic2, drawMark, drawSignature);

            if (pic_logo != pic2) {
                pic2.recycle();
            }

            // 获取图片bytes[]
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            pic_logo.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            if (drawSignature)
                AppUtil.appendSignature(stream);

            pic_logo.recycle();

            helper.putParam("pssj", MyApplication.getInstance().currentTimestamp().substring(0, 14)); // 压缩时间
            // Only the stream's bytes are needed here, which is why the bitmap could be freed
            // before encoding them into b.
            helper.putParam("b", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));

        } else {
            // Unknown task types fail, leaving the default errorMessage for the toast.
            return 0;
        }

        return 1;
    }

    /**
     * Runs on the main thread after doInBackground. The dialog is closed first; then a positive
     * result goes to handleEvent with errorMessage or to handleResult with resultText, and a zero
     * result shows errorMessage as a long toast.
     */
    @Override
    public void onPostExecute(Integer result) {
        // 取消进度框显示
        if (progressDialog != null)
            progressDialog.cancel();

        if (result > 0) {
            // EventListener takes precedence; any other activity is cast to BaseActivity, so an
            // activity of neither kind would make the cast throw.
            if (activity instanceof EventListener) {
                EventListener eventListener = (EventListener) activity;
                eventListener.handleEvent(result, taskType, errorMessage);
            } else {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.handleResult(result, taskType, resultText);
            }
        } else {
            if (errorMessage != null)
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread before doInBackground, which is why the dialog can be shown here.
     */
    @Override
    public void onPreExecute() {
        // DeviceId 为空且 phoneGranted 为 false 时调用 ActivityUtil
        String devicedId = MyApplication.instance.getDeviceId2();
        boolean R = MyApplication.instance.phoneGranted;
        // The permission request starts only when no device id is known and the phone permission
        // flag is false.
        if (devicedId.isEmpty() && !R)
            ActivityUtil.requestPermissionAt(1, activity);

        // 类型 1 和 128 不显示进度框
        if (taskType == 1 || taskType == 128) {

        } else {
            String msg = "处理中";

            // Type 2 shows its own message, all other types share one; the dialog is kept in
            // progressDialog so onPostExecute can cancel it.
            if (taskType == 2)
                msg = "检测中";

            progressDialog = ProgressDialog.show(activity, "", msg, false);
        }

    }
}
