/*
 * Holds app-wide state on the Application object. onCreate calls loadPreferences, which publishes
 * the static instance and restores the login fields, slide mode, server address, version name and
 * first-open flag from default shared preferences, then configures the image loader. saveConfig
 * parses a server JSON reply into those fields and writes them back under the same keys, and
 * saveCredentials and logout update or remove a subset of those keys, so the fields and the stored
 * preferences stay in step. The hashing helpers mix deviceId into MD5 digests, and the two
 * timestamp helpers share a static counter and Date inside synchronized methods.
 */
package com.dordara.app.web;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import app.data.JspOptions;
import app.web.helper.QueryParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MyApplication extends Application {
  public String logTag = "E_MyApplication";
  public String ghValue;
  public String authFlag;
  public String blockFlag;
  public String rawJson;
  public String password;
  public String permission;
  public String versionName;
  public boolean firstOpen;
  public JSONObject jsonConfig;
  /**屏幕密度*/
  public float density;
  /**服务器地址*/
  public String servletUrl = null;
  /**开启滑动菜单方式*/
  public int slideMode;
  public int slideDefault;
  /**
   * Set in loadPreferences, so getInstance returns null until onCreate has run; toPx also reads it
   * directly.
   */
  public static MyApplication instance;
  /**
   * Wraps to 0 once it passes 9999, so the four-digit suffix stays within 0000 to 9999.
   */
  public static int requestCounter = 0;//当前时间计数器
  /**
   * One shared mutable Date reused by both timestamp methods, so only touch it inside their
   * synchronized bodies.
   */
  public static Date now = new Date();
  public static MyApplication getInstance() {
    return instance;
  }
  public String newVersion,newVersionUrl;
  public QueryParams sharedParams;
  public String lastUrl;
  public String apkFilePath;//下载的安装包路径，安装权限设置页(131)返回后使用
  public boolean phoneGranted=false,cameraGranted=false,readStorageGranted=false,storageGranted=false;
  public boolean updateAvailable = false;
  public int loginCode;//接口返回的code
  /**
   * Filled lazily by getDeviceId2. md5Salted returns null while it is null, and fileMd5 also needs
   * it to be at least ten characters long.
   */
  public String deviceId;
  public boolean memoryCacheEnabled = true;
  /**
   * Cached by findStoragePath and checked again on every call before it is reused.
   */
  public String storagePath = null;
  public String getServletUrl()
  {
    return servletUrl;
  }
  public String getPassword()
  {
	  return password;
  }
  public String getPermission()
  {
	  return permission;
  }
  public int getSlideMode()
  {
    return slideMode;
  }
  public int getLoginCode()
  {
    return loginCode;
  }
  @Override
  public void onCreate() {
    super.onCreate();
    // Runs first because the image loader setup and everything after onCreate expect instance and
    // the stored fields to be loaded.
    loadPreferences();
    //图片加载配置：线程优先级、内存缓存去重、文件名生成器、任务处理顺序
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
      .threadPriority(Thread.NORM_PRIORITY - 2)
      .denyCacheImageMultipleSizesInMemory()
      .diskCacheFileNameGenerator(new Md5FileNameGenerator())
      .tasksProcessingOrder(QueueProcessingType.LIFO)
      .build();
    //Initialize ImageLoader with configuration.
    ImageLoader.getInstance().init(config);
  }
  public String getPrivacyUrl()
  {
    return getString(R.string.ys);
  }
  public String getVersionName()
  {
	  return versionName;
  }
  /**
   * Returns false without touching any field if the text is not a JSON object. The opt getters
   * give empty text or 0 for absent keys instead of throwing.
   */
  public boolean saveConfig(String json)
  {
  	try
  	{
     JSONObject jo = new JSONObject(json);
	   // Captured before it is overwritten so that saveFlags receives both the previous and the
	   // new qx value.
	   String oldPermission = permission;
		 authFlag = jo.optString("rzbj");
		 blockFlag = jo.optString("blbj");
		 ghValue = jo.optString("gh");
		 password = jo.optString("pwd");
		 loginCode = jo.optInt("code");
		 permission = jo.optString("qx");
		 rawJson = json;
		 jsonConfig = jo;
		 // commit writes synchronously, so the values are stored before JspOptions is called. The
		 // keys match those read in loadPreferences and removed in logout.
		 PreferenceManager.getDefaultSharedPreferences(this).edit()
	     .putString("gh", ghValue)
	     .putString("pwd", password)
	     .putInt("code", loginCode)
	     .putString("rzbj", authFlag)
	     .putString("blbj", blockFlag)
       .putString("allcs", json)
	     .putString("qx", permission)
	     .commit();
   	JspOptions.getInstance().setOptions(permission);
	   JspOptions.getInstance().saveFlags(oldPermission,permission);
  		return true;
  	}
  	catch (Exception e)
  	{
  		return false;
  	}
  }
  /**
   * Digests deviceId as UTF-8, then the value, then deviceId as ISO-8859-1, and prints the result
   * as unsigned hex. BigInteger drops leading zeros, so a digest whose first byte is 0x0a gives 31
   * characters instead of 32. Any exception, including a null deviceId, yields null.
   */
  public String md5Salted(byte[] value) //使用设备号加密的md5
  {
    String hashValue=null;
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("MD5");
      md.update(deviceId.getBytes("UTF-8"));
      md.update(value);
      md.update(deviceId.getBytes("ISO-8859-1"));
      BigInteger bi = new BigInteger(1, md.digest());
      hashValue = bi.toString(16);
    } catch (Exception e)
    {
    }
    return hashValue;
  }
  /**
   * Uses the same salting order as md5Salted but streams the file. Returns null for a non-file,
   * for a deviceId under 10 characters, or on any read error.
   */
  public String fileMd5(File file) { //计算文件Md5
    byte[] buffer = new byte[1024];
    String hashValue=null;
    if (file.isFile() && deviceId!=null && deviceId.length()>=10)
      try {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(deviceId.getBytes("UTF-8"));//使用deviceId起始加密的md5
        FileInputStream in = new FileInputStream(file);
        int len;
        // Only the first len bytes of each read are fed in, because the final read usually fills
        // the buffer only partly.
        while ((len = in.read(buffer, 0, 1024)) != -1) {
          digest.update(buffer, 0, len);
        }
        digest.update(deviceId.getBytes("ISO-8859-1"));//使用deviceId结尾加密的md5
        in.close();
        BigInteger bi = new BigInteger(1, digest.digest());
        hashValue = bi.toString(16);
      } catch (Exception e) {
      }
    return hashValue;
  }
  /**
   * Changes only pwd and code, both in memory and in preferences; the other login fields keep
   * their values.
   */
  public void saveCredentials(String newPwd,int code)
  {
    this.loginCode = code;
  	this.password = newPwd;
	  PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pwd", newPwd).putInt("code",code).commit();
  }
  /**
   * Makes slideDefault the active mode and persists it, writing to preferences only when the two
   * values differ.
   */
  public void saveSlideMode()
  {
    if(this.slideMode!=this.slideDefault)
	  {
		  this.slideMode = this.slideDefault;
		  PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("slide", slideMode).commit();
	  }
  }
  /**
   * Reformats a compact 14-digit string: "12345678901234" becomes "1234-56-78 90:12:34", and
   * characters past 14 are ignored. Shorter input falls back to the current time, and a null
   * argument throws.
   */
  public String formatDateString(String dateString)
  {
    StringBuilder sb = new StringBuilder();
    if(dateString.length()>=14)
		return sb.append(dateString.substring(0,4)).append("-").append(dateString.substring(4,6)).append("-")
				.append(dateString.substring(6,8)).append(" ").append(dateString.substring(8,10)).append(":")
				.append(dateString.substring(10,12)).append(":").append(dateString.substring(12,14)).toString();
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }
  /**
   * Reports no network while firstOpen is set, whatever the real connectivity. Otherwise it
   * returns true whenever an active network record exists.
   */
  public boolean isNetworkAvailable() {
	  if(firstOpen)
		  return false;
      ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      
      if (connectivity == null)
          return false;
      return connectivity.getActiveNetworkInfo() != null;
  }
  /**
   * Reuses the cached directory while it still exists and is readable and writable. Otherwise it
   * looks for an "appweb" folder, preferring primary external storage and falling back to the
   * mount points parsed from the mount command.
   */
  public String findStoragePath()
  {
	  if(storagePath!=null && new File(storagePath).isDirectory() && new File(storagePath).canRead() && new File(storagePath).canWrite())
		  return storagePath;
	  else
		  storagePath = null;
	  ArrayList<String> data = new ArrayList<String>();
	  try
	  {
		  Process mountProcess = Runtime.getRuntime().exec("mount");
		  BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mountProcess.getInputStream()));
		  String line;
		  while ((line = mBufferedReader.readLine()) != null)
		  {
			  // Keeps only vfat or fuse read-write mounts, skips lines that mention secure or
			  // asec, and takes the second space-separated field as the mount point.
			  if ((!line.contains("secure")) && (!line.contains("asec")))
			  {
				  if (line.contains("vfat rw") || line.contains("fuse rw"))
				  {
					  String[] fields = line.split(" ");
					  if ((fields != null) && (fields.length > 1))
						  data.add(fields[1]);
				  }
			  }
		  }
		  // Any failure here is only logged, which leaves the candidate list partly or fully
		  // empty.
		  mountProcess.waitFor();
		  mBufferedReader.close();
	  } catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  String path = null;
	  String state = Environment.getExternalStorageState();
	  if(Environment.MEDIA_MOUNTED.equals(state))
	  {
		  File tmpsdcard = new File(Environment.getExternalStorageDirectory(), "appweb");
		  // mkdirs returns false when the folder already exists, so isDirectory covers that case.
		  if (tmpsdcard.mkdirs() || tmpsdcard.isDirectory())
			  path = tmpsdcard.getPath();
	  }
	  if(path==null)
	  {
		  for (int i = 0; i < data.size(); i++)
		  {
			  File utfile = new File(data.get(i));
			  if (utfile.isDirectory() && utfile.canRead() && utfile.canWrite())
			  {
				  File sdcard = new File(utfile,"appweb");
				  if (sdcard.mkdirs() || sdcard.isDirectory())
				  {
					  path = sdcard.getPath();
					  break;
				  }
			  }
		  }
	  }
	  // Can store null when no location works, and a null value forces a fresh search on the next
	  // call.
	  storagePath = path;
	  return storagePath;
  }
  public String getGhValue()
  {
  	return this.ghValue;
  }
  public boolean isLoggedIn()
  {
	  // Login is inferred from a non-empty gh value alone.
	  return this.ghValue!=null && this.ghValue.length()>0;
  }
  public void logout()
  {
    // Removes the same seven keys that saveConfig writes. Because gh becomes null, isLoggedIn
    // returns false afterwards.
    PreferenceManager.getDefaultSharedPreferences(this).edit()
	  .remove("gh").remove("pwd").remove("code").remove("rzbj").remove("blbj").remove("allcs").remove("qx").commit();
	  jsonConfig = null;
    JspOptions.getInstance().setOptions(null);
    ghValue = null;
    rawJson = null;
    permission = null;
    loginCode = 0;
  }
  /**
   * 把DP转换为PX
   */
  public int toPx(float value) {
    // density is cached on first use. For example, 10dp at density 2.75 gives (int)(27.5 + 0.5) =
    // 28, which rounds half up for positive values.
    if (density==0) {
	  density = instance.getResources().getDisplayMetrics().density;
    }
    return (int) (value * this.density + 0.5f);
  }
  /**
   * Builds yyyyMMddHHmmss plus a four-digit counter; counter 7 appends 0007, giving an
   * 18-character string. The method is synchronized, so concurrent calls cannot read the same
   * counter value before it is incremented.
   */
  public synchronized String currentTimestamp() {
    // The check runs before the increment, so 9999 is still used; the next call sees 10000 and
    // resets the counter to 0.
    if(requestCounter>9999)
      requestCounter=0;
    now.setTime(System.currentTimeMillis());
    return String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%2$04d", now, requestCounter++);
  }
  /**
   * Same format and shared counter as currentTimestamp, but for the given time instead of now.
   */
  public synchronized String formatTimestamp(long timeMillis) {
    if(requestCounter>9999)
      requestCounter=0;
    now.setTime(timeMillis);
    return String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%2$04d", now, requestCounter++);
  }
  /**
   * Returns empty text while firstOpen is set, without querying the phone. Otherwise it caches the
   * first non-empty id: it tries the telephony id first and, on Android 10 or later when that
   * gives nothing, the ANDROID_ID setting.
   */
  public String getDeviceId2()
  {
    if(firstOpen)
      return "";
    if(deviceId==null || deviceId.isEmpty())
    {
      // The telephony call can throw when phone permission is missing. Both paths leave deviceId
      // as empty text rather than null, so the isEmpty check below never meets null.
      try {
        //获取imei
        deviceId = ((TelephonyManager)getSystemService("phone")).getDeviceId();
        if(deviceId==null)
          deviceId="";
      } catch (Exception e) {
        e.printStackTrace();
        if(deviceId==null)
          deviceId="";
      }

      if(deviceId.isEmpty()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          deviceId = Settings.System.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        }
      }
    }
    return deviceId;
  }
  /**
   * The key includes versionName, so each new version starts with firstOpen true again until this
   * method is called.
   */
  public void markFirstOpenDone(){
    PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean("firstOpen"+versionName, false).commit();
    firstOpen = false;
  }
  /**
   * The defaults match a fresh install: slide mode 1, code 0, null string fields, and firstOpen
   * true.
   */
  public void loadPreferences()
  {
    instance = this;
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    this.slideMode = pref.getInt("slide", 1);
    // slideDefault starts equal to the stored mode, and saveSlideMode writes only after one of the
    // two has changed.
    this.slideDefault = this.slideMode;
    this.updateAvailable = false;
    this.servletUrl = getResources().getString(R.string.url_servlet);
    try {
      PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
      versionName = pinfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // With this fallback the first-open key becomes "firstOpenunknown".
      versionName = "unknown";
    }
    ghValue = pref.getString("gh", null);
    password = pref.getString("pwd", null);
    permission = pref.getString("qx", null);
    loginCode = pref.getInt("code", 0);
    authFlag = pref.getString("rzbj", null);
    blockFlag = pref.getString("blbj", null);
    rawJson = pref.getString("allcs", null);
    firstOpen = pref.getBoolean("firstOpen" + versionName, true);
  }
}
