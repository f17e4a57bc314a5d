/*
 * Runs one of several background jobs, chosen by the type given to the constructor, and reports
 * back to the owning BaseActivity. AsyncTask first calls onPreExecute on the UI thread to show a
 * loading dialog. It then runs doInBackground on a worker thread, which fills result and returns a
 * code. Finally onPostExecute closes the dialog and either passes code, type and result to
 * activity.handleResult or toasts errorMessage. Most types wrap one remote request; type 111
 * resizes a photo on disk, and type 117 saves a listing and records its pictures in the local
 * database.
 */
package app.car;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dordara.app.kw.SellCarActivity;
import com.dordara.app.web.MyApplication;

import app.data.AppDatabaseHelper;
import app.web.helper.ApiRequest;
import app.kw.ui.KwRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CarTask extends AsyncTask<String, Integer, Integer> {
    public static String TAG = "E_CarTask";
    /**
     * Kept when the type matches no case; failing branches overwrite it before returning 0.
     */
    public String errorMessage = "未知错误！";
    public int type;
    public BaseActivity activity;
    /**
     * Handed unchanged to handleResult, and its class depends on type: a List<CarInfo> for 1 and
     * 3, a CarInfo for 2, a path or "w#h" string for 111, a JSONObject for 117.
     */
    public Object result;
    public ProgressDialog loadingDialog;

    @Override
    public void onPostExecute(Integer code) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                this.loadingDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any positive code counts as success, so the 2 that type 111 returns for a portrait
        // without an offset also reaches handleResult. If errorMessage is null, a failure shows
        // nothing.
        if (code > 0) {
            activity.handleResult(code, type, result);
        } else if (errorMessage != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public CarTask(BaseActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onPreExecute() {
        loadingDialog = ProgressDialog.show(activity, "", "加载中", false);
    }


    @Override
    public Integer doInBackground(String... arg) {
        // status stays 0 and is returned only by early exits; every case that reaches its break
        // ends with the final return 1.
        int status = 0;

        switch (type) {
            case 1:
            case 3: {
                // Types 1 and 3 run the same search. arg[4] must be a decimal page index; the
                // first four args are the filters.
                result =
                        CarUtil.searchCars(arg[0], arg[1], arg[2], arg[3], Integer.parseInt(arg[4]));
                status = 1;
            }
            break;
            case 2: {
                result = CarUtil.getCarInfo(arg[0]);
                status = 1;
            }
            break;
            case 4: {
                Map<String, Object> params = new HashMap<>();
                params.put("hphm", arg[0]);
                params.put("hpzl", arg[1]);
                result = ApiRequest.postEncrypted("car", "cxKwVeh", ApiRequest.toJson(params)).asText();
                status = 1;
            }
            break;
            case 110:
                result = KwRequest.requestArray("kw", "cxcx", new String[]{"pp", "cj", "cx"}, new String[]{arg[0], arg[1], arg[2]});
                status = 1;
                break;
            case 111: {// pic_path[0]
                try {
                    File fSrc = new File(arg[0]);
                    // result starts as the source path, so a path containing appweb is overwritten
                    // in place. Any other path writes a new sell_ file in app storage, and result
                    // then names that file.
                    result = arg[0];
                    float offset = 0.0f;
                    boolean hasOffset = false;
                    // The optional second arg is the vertical crop offset, as a fraction of the
                    // scaled image height.
                    if (arg.length > 1) {
                        offset = Float.parseFloat(arg[1]);
                        hasOffset = true;
                    }
                    File fDst = fSrc;
                    if (arg[0].indexOf("appweb") < 0) {
                        fDst = new File(MyApplication.instance.findStoragePath(), "sell_" + MyApplication.instance.formatTimestamp(fSrc.lastModified()) + ".jpg");
                        result = fDst.getPath();
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first decode reads only the dimensions, and images under 800 wide or
                    // 600 high are rejected with code 0 before anything is written.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(arg[0], options);
                    if (options.outWidth < 800) {
                        errorMessage = "照片分辨率过小不符合要求！";
                        return status;
                    } else if (options.outHeight < 600) {
                        errorMessage = "照片分辨率过小不符合要求！";
                        return status;
                    }

                    // The target starts at 800x600, and for landscape photos one side shrinks to
                    // keep the aspect, using integer division. A 4000x2000 photo gives 3000 >
                    // 2000, so the height becomes 2000*2000/10000 = 400. A 4000x3200 photo gives
                    // 1875 < 2000, so the width becomes 4000*1875/10000 = 750. A 4000x3000 photo
                    // gives 2000 = 2000 and keeps 800x600.
                    int dstWidth = 800;
                    int dstHeight = 600;
                    if (options.outWidth > options.outHeight) {
                        if (6000000 / options.outHeight > 8000000 / options.outWidth) {
                            dstHeight = options.outHeight * (8000000 / options.outWidth) / 10000;
                        } else if (6000000 / options.outHeight < 8000000 / options.outWidth) {
                            dstWidth = options.outWidth * (6000000 / options.outHeight) / 10000;
                        }
                        options.inSampleSize = (int) Math.floor(options.outWidth / dstWidth); //缩略图大小
                        options.inJustDecodeBounds = false;
                        Bitmap dstBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fSrc.getPath(), options), dstWidth, dstHeight, true);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fDst));
                        dstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                        bos.close();
                        dstBitmap.recycle();
                    } else {//height>width
                        // Without an offset nothing is written: result becomes width#height, e.g.
                        // "3000#4000", and code 2 goes to handleResult.
                        if (!hasOffset) {
                            this.result = options.outWidth + "#" + options.outHeight;
                            return 2;
                        } else {

                            // The width stays 800 and the height follows the aspect: 3000x4000
                            // gives 4000*2666/10000 = 1066, so the scaled source is 800x1066.
                            dstHeight = options.outHeight * (8000000 / options.outWidth) / 10000;
                            options.inSampleSize = (int) Math.floor(options.outWidth / dstWidth); //缩略图大小
                            options.inJustDecodeBounds = false;
                            Bitmap srcBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fSrc.getPath(), options), dstWidth, dstHeight, true);
                            // The output is 800x600. Drawing the source at y = -offset*dstHeight
                            // crops a window from it: offset 0.25 with height 1066 shifts it up by
                            // about 266 px, so rows of about 266 to 866 are kept.
                            Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstWidth * 3 / 4, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(dstBitmap);
                            canvas.drawBitmap(srcBitmap, 0, -offset * dstHeight, null);
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            canvas.restore();
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fDst));
                            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                            bos.close();
                            dstBitmap.recycle();
                            srcBitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this case, including an unparsable offset, ends with code 0
                    // and this message.
                    errorMessage = "图片压缩保存出错！";
                    e.printStackTrace();
                    return status;
                }
            }
            break;
            case 112:
                result = KwRequest.requestObject("kw", "cx", new String[]{"type", "bh", "hpzl", "hphm", "clsbdh"},
                        new String[]{arg[0], arg[1], arg[2], arg[3], arg[4]});
                status = 1;
                break;
            case 114:
                result = KwRequest.requestObject("kw", "cxlxr", new String[]{"type"}, new String[]{arg[0]});
                status = 1;
                break;
            case 118:
                result = KwRequest.requestObject("kw", "lycx", new String[]{"lyid"}, new String[]{arg[0]});
                status = 1;
                break;
            case 116:
                result = KwRequest.requestArray("kw", "cxppxh", new String[]{"xh"}, new String[]{arg[0]});
                status = 1;
                break;
            case 117: {
                try {
                    JSONObject object = new JSONObject(ApiRequest.postEncrypted("kw", "save", arg[0]).asText());
                    // Pictures are recorded only when the reply has no error and carries a bh.
                    // Otherwise the reply is still returned with code 1.
                    if (object.optString("error").isEmpty() && !object.optString("bh").isEmpty()) {
                        List<String> statements = new ArrayList<>();
                        // ph tags every row of this save, so the closing update touches only these
                        // rows.
                        String ph = MyApplication.instance.currentTimestamp().substring(0, 14);
                        // The owning activity must be a SellCarActivity; any other class throws
                        // and is reported by the catch below.
                        SellCarActivity sellActivity = (SellCarActivity) activity;
                        // The first picture gets lx 1, or 5 when the reply's modify is "1"; every
                        // later picture gets 5.
                        String lx = "1".equals(object.optString("modify")) ? "5" : "1";
                        int sl = 0;
                        for (int i = 0; i < sellActivity.pictures.size(); i++) {
                            sl++;
                            if (i > 0) {
                                lx = "5";
                            }
                            String pssj = sellActivity.pictures.get(i).getPath().substring(sellActivity.pictures.get(i).getPath().lastIndexOf("_") + 1).substring(0, 14);
                            // Single quotes in text values are doubled so they stay inside the SQL
                            // literals; each row starts with sl 0.
                            statements.add("insert into zszp(bh,path,ph,sj,lx,bz,pssj,sl)values('" + object.optString("bh").replace("'", "''") + "','" + sellActivity.pictures.get(i).getPath().replace("'", "''") + "','" + ph + "',date('now','localtime')," + lx + ",0,'" + pssj.replace("'", "''") + "',0)");
                        }
                        // After the loop, sl is the picture count, e.g. 3, and it is written to
                        // every row of this bh and ph still at 0.
                        statements.add("update zszp set sl=" + sl + " where bh='" + object.optString("bh").replace("'", "''") + "' and sl=0 and ph='" + ph + "'");
                        // A failed batch returns 0 with the database's last error as the message.
                        if (!AppDatabaseHelper.getInstance(MyApplication.instance).execStatements(statements.toArray(new String[0]))) {
                            errorMessage = AppDatabaseHelper.getInstance(MyApplication.instance).getLastError();
                            return status;
                        }
                    }
                    this.result = object;

                } catch (Exception e) {
                    errorMessage = "错误:" + e.getMessage();
                    return status;
                }
            }
            break;
            case 119:
                result = KwRequest.requestObject("kw", "sqcnsh", null, null);
                status = 1;
                break;
            case 120:
                result = KwRequest.requestObject("kw", "sqcnsh_save", new String[]{"jygs"}, new String[]{arg[0]});
                status = 1;
                break;
            // Unknown types return 0, leaving the default errorMessage for onPostExecute.
            default:
                return status;

        }
        return 1;
    }

}
