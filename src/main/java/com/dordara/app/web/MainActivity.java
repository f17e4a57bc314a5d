/*
 * The main screen with a sliding menu and an embedded web view. Menu clicks, option items and
 * login-state checks become actions dispatched to the presenter. Screens started with
 * startActivityForResult come back through onActivityResult, which routes each request code to
 * JavaScript in the web view, to JsBridge callbacks or to a numbered ServerTask. Numbered events
 * arrive through the EventListener handleEvent callback and are either handled here or forwarded
 * to jsBridge. The presenter, jsBridge, uiHandler and the flags on MyApplication.instance are the
 * state these paths share. onCreate must build the progress dialog and the presenter before any
 * action is dispatched.
 */
package com.dordara.app.web;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.slide.menu.support.activity.BaseSlidingActivity;
import app.web.helper.ApkInstaller;
import app.web.helper.ActivityUtil;
import app.web.helper.EventListener;
import app.data.JsBridge;
import app.data.MainActivityHelper;
import app.data.MessageHandler;
import app.data.CancelDialogListener4;
import app.data.PrivacyDialogTask;
import app.data.ServerTask;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dordara.app.barcode.BarcodeActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * Serves as the EventListener for numbered events. Its public fields are reachable by the helper
 * classes that get this activity passed in.
 */
public class MainActivity extends BaseSlidingActivity implements EventListener {
    public String TAG = "E_MainActivity";
    /**
     * Holds a System.currentTimeMillis value and is read and written only in onBackPressed.
     */
    public long lastBackPressTime = 0;
    // 创建主页面帮助类
    public MainActivityHelper presenter;
    /**
     * Every use in onActivityResult and handleEvent is guarded by a null check. A result or event
     * that arrives while this is null is dropped.
     */
    public JsBridge jsBridge;
    /**
     * onWindowFocusChanged posts the privacy dialog only while this is null, so a non-null value
     * marks that the dialog already exists.
     */
    public AlertDialog alertDialog;
    /**
     * Built in onCreate as indeterminate and cancelable. It is public so code outside this class
     * can show or hide it.
     */
    public ProgressDialog progressDialog;

    /**
     * Created at field initialisation, so it exists before onCreate runs. Messages with what 1 are
     * removed in onDestroy, and what 2 is sent when MyApplication reports an available update.
     */
    public final Handler uiHandler = new MessageHandler(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added. Moving this after
        // setContentView would make Android throw.
        super.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // 定义菜单
        setBehindContentView(R.layout.menu);
        // 加载布局
        setContentView(R.layout.content);
        // Shadow width is 50 px and fade degree is 0.35. The touch mode comes from MyApplication,
        // so the slide setting chosen elsewhere applies on every start.
        SlidingMenu menu = getSlidingMenu();
        menu.setShadowWidth(50);
        menu.setShadowDrawable(R.drawable.shadow);
        // 设置偏移量
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setTouchModeAbove(MyApplication.instance.getSlideMode());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title-bar spinner starts hidden.
        setSupportProgressBarIndeterminateVisibility(false);

        getSupportActionBar().setIcon(R.drawable.homeup);
        // 标题栏背景
        getSupportActionBar().setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.actionbar_bg));

        // 设置等待框内容
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("加载中...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // 创建代理类
        presenter = new MainActivityHelper(this);
        // INIT is dispatched before either login action, so the presenter is set up before it
        // receives LOGINOK or NOTLOGIN.
        presenter.dispatch(MainActivityHelper.Action.INIT);
        //savedInstanceState为空时根据登录状态初始化界面
        if (savedInstanceState == null) {
            // On recreation with a saved bundle, neither login action is dispatched here. onResume
            // still dispatches LOGOUT if the user is no longer logged in.
            if (MyApplication.instance.isLoggedIn())
                presenter.dispatch(MainActivityHelper.Action.LOGINOK);
            else
                presenter.dispatch(MainActivityHelper.Action.NOTLOGIN);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a logout that happened in another screen is
        // reflected when coming back.
        if (!MyApplication.instance.isLoggedIn())
            presenter.dispatch(MainActivityHelper.Action.LOGOUT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reacts only to gaining focus. While firstOpen is set and alertDialog is still null, each
        // focus gain posts another dialog task.
        if (hasFocus) {
            MyApplication app = MyApplication.instance;
            if (app.firstOpen && alertDialog == null) {
                postPrivacyDialog(app.getPrivacyUrl());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // Removes pending what-1 messages so they are not delivered to the handler after the
        // activity is gone.
        uiHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 捕获返回事件按钮
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled on key up. The web view's own history is used first, and
                // onBackPressed runs only when there is no page to go back to.
                WebView wv = (WebView) findViewById(R.id.web_webview);
                if (wv != null && wv.canGoBack()) {
                    wv.goBack();
                } else {
                    onBackPressed();
                }
                // Returning true consumes the key, so the default key-up handling does not also
                // run.
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 捕获返回事件按钮 连续点两次退出
     */
    @Override
    public void onBackPressed() {
        // 判断时间间隔
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            // The first press opens the sliding menu, but only when it is not showing, and starts
            // a 2000 ms window. A press at t+1500 finishes the activity. A press at t+2500 shows
            // the toast again and restarts the window. Because lastBackPressTime starts at 0, the
            // first press never exits.
            if (!getSlidingMenu().isMenuShowing())
                showMenu();
            Toast.makeText(getApplicationContext(),
                    "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                // 跳转到设置页面
                presenter.dispatch(MainActivityHelper.Action.SHOWSETTING);
                return true;
            // The action-bar home icon opens or closes the sliding menu.
            case android.R.id.home:
                toggle();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击事件处理
     */
    @SuppressWarnings("deprecation")
    public void clickHandler(View v) {
        Intent intent;//意图
        // Chooses by view id. Most ids become presenter actions; the rest start screens whose
        // request codes are handled in onActivityResult.
        switch (v.getId()) {
            case R.id.setting_download:
                presenter.dispatch(MainActivityHelper.Action.SHOWQRCODE);
                break;
            case R.id.setting_changepwd:
                presenter.dispatch(MainActivityHelper.Action.SHOWCHGPWD);
                break;
            case R.id.setting_account:
                // The choice rests on the displayed label. Only the "not logged in" text leads to
                // the login screen, and any other label does nothing.
                TextView textview = (TextView) v.findViewById(R.id.setting_user);
                if ("未登录".equals(textview.getText()))
                    presenter.dispatch(MainActivityHelper.Action.SHOWLOGIN);
                break;
            case R.id.setting_loginlogout:
                // The same button serves for logout and login. Only the exact logout label logs
                // out; any other label opens login.
                String text = ((Button) v).getText().toString();
                if ("账号登出".equals(text))
                    presenter.dispatch(MainActivityHelper.Action.LOGOUT);
                else {
                    presenter.dispatch(MainActivityHelper.Action.SHOWLOGIN);
                }
                break;
            case R.id.setting_zx:
                // The close-account page opens only for a logged-in user; otherwise only a toast
                // is shown.
                if (MyApplication.instance.isLoggedIn()) {
                    intent = new Intent(this, WebContentActivity.class);
                    Bundle closeAccountExtras = new Bundle();
                    closeAccountExtras.putString("title", getResources()
                            .getString(R.string.zxzh_name));
                    closeAccountExtras.putString("url", getResources().getString(
                            R.string.zxzh));
                    intent.putExtras(closeAccountExtras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 207 is shared by every web content page started here. A
                    // successful result runs its action string as JavaScript in the web view.
                    startActivityForResult(intent, 207);
                } else {
                    Toast.makeText(this,
                            "请先登录",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register://注册
                intent = new Intent(this, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 103 brings the registered account name back into the login field.
                startActivityForResult(intent, 103);
                break;
            case R.id.findmm:
                intent = new Intent(this, FindmmActivity.class);
                startActivityForResult(intent, 104);
                break;
            case R.id.setting_about:
                presenter.dispatch(MainActivityHelper.Action.SHOWABOUT);
                break;
            case R.id.setting_history:
                presenter.dispatch(MainActivityHelper.Action.SHOWHISTORY);
                break;
            case R.id.setting_realname:
                presenter.dispatch(MainActivityHelper.Action.SMRZ);
                break;
            case R.id.setting_cache:
                // Code 124 matches the handleEvent case that shows the cache-cleared toast.
                new ServerTask(MainActivity.this,
                        124).execute();
                break;
            case R.id.setting_yszc:

                intent = new Intent(this, WebContentActivity.class);
                Bundle privacyExtras = new Bundle();
                privacyExtras.putString("title", getResources().getString(
                        R.string.yszc_name));
                privacyExtras.putString("url", getResources().getString(
                        R.string.yszc));
                intent.putExtras(privacyExtras);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 207);
                break;
            case R.id.setting_yhxy:

                intent = new Intent(this, WebContentActivity.class);
                Bundle agreementExtras = new Bundle();
                agreementExtras.putString("title", getResources().getString(
                        R.string.yhxy_name));
                agreementExtras.putString("url", getResources().getString(
                        R.string.yhxy));
                intent.putExtras(agreementExtras);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 207);
                break;
            case R.id.setting_slide:
                presenter.dispatch(MainActivityHelper.Action.SHOWSLIDE);
                break;
            case R.id.setting_suggest:
                //	     意见反馈
                intent = new Intent(this,
                        WebContentActivity.class);
                Bundle adviceExtras = new Bundle();
                adviceExtras.putString("title", this.getResources().getString(
                        R.string.advice_name));
                adviceExtras.putString("url", this.getResources().getString(
                        R.string.advice));
                intent.putExtras(adviceExtras);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 207);
                break;
            case R.id.setting_checkversion:
                // Code 2 matches handleEvent case 2, which either signals an update or reports the
                // current version as latest.
                new ServerTask(MainActivity.this,
                        2).execute();
                break;
            case R.id.menu_set:
                presenter.dispatch(MainActivityHelper.Action.SHOWSETTING);
                break;
            case R.id.menu_smdl:
                // The flag is read again after the request. The scanner opens on this click only
                // if cameraGranted is already true by then.
                if (!MyApplication.instance.cameraGranted)
                    ActivityUtil.requestPermissionAt(0, this);
                if (MyApplication.instance.cameraGranted) {
                    intent = new Intent(this, BarcodeActivity.class);
                    startActivityForResult(intent, 212);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动后事件处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch checks one request code. The result data's action string carries the
        // payload: JavaScript, a scan result, an account name or a percentage.
        if (requestCode == 207) {// web界面回调js
            if (resultCode == RESULT_OK) {
                String action = data.getAction();// js
                WebView wv = (WebView) findViewById(R.id.web_webview);
                if (wv != null) {
                    // For example, an action of "refresh()" loads "javascript:refresh()".
                    wv.loadUrl("javascript:" + action);//回调js
                }
            }
        } else if (requestCode == 102) {// 二维码返回
            if (resultCode == RESULT_OK) {
                String code = data.getAction();
                // For example, scanning abc produces javascript:callback('scanBarcode',"abc"),
                // with the value quoted by toJsString.
                presenter.dispatch(MainActivityHelper.Action.CALLJS, "javascript:callback('scanBarcode'," + toJsString(code) + ")");
            }
        } else if (requestCode == 212) {
            if (resultCode == RESULT_OK) {
                String result = data.getAction();
                // The prefix check also matches https. A URL starts ServerTask 130 with the URL
                // and an empty string; any other text is shown in a dialog.
                if (result.startsWith("http")) {
                    new ServerTask(MainActivity.this, 130).execute(result, "");
                } else {
                    showMessage(result);
                }
            }
        } else if (requestCode == 131) {// 安装下载的apk
            // The result code is ignored; the settings screen returns no data, so the path of the
            // downloaded APK is kept in MyApplication.apkFilePath. The APK is handed to the
            // installer only on Android O or later and only when package installs may be
            // requested. Otherwise nothing happens.
            if (MyApplication.instance.apkFilePath != null) {
                String filePath = MyApplication.instance.apkFilePath;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File apkFile = new File(filePath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // canRequestPackageInstalls reports whether this app may ask to install
                    // packages. When it is false the branch ends silently.
                    boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (hasInstallPermission) {
                        ApkInstaller installer = new ApkInstaller(this);
                        // installApk prepares the ACTION_VIEW intent for the file before it is
                        // started.
                        installer.installApk(intent, apkFile);
                        startActivity(intent);
                    }
                }
            }
        } else if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                if (this.jsBridge != null) {
                    // Request 201 passes 1 and the returned action string. Requests 202 and 205
                    // pass -1 with no extra data.
                    this.jsBridge.callbackJs(1, 201, data.getAction());
                }
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                if (this.jsBridge != null) {
                    this.jsBridge.callbackJs(-1, 202);
                }
            }
        } else if (requestCode == 203) {//拍照返回
            if (resultCode == RESULT_OK) {
                // The task starts only when a successful capture coincides with a photo URI
                // already held by jsBridge.
                if (this.jsBridge != null && this.jsBridge.photoUri != null) {
                    new ServerTask(
                            MainActivity.this, 111)
                            .execute();
                }
            }
        } else if (requestCode == 104) {//找回密码返回
            if (resultCode == RESULT_OK && data != null && data.getAction() != null) {
                // 把查询成功的用户填入UI界面
                ((EditText) findViewById(R.id.login_username))
                        .setText(data.getAction());
                ((EditText) findViewById(R.id.login_password))
                        .setText("");
            }
        } else if (requestCode == 103) {//注册返回
            if (resultCode == RESULT_OK && data != null && data.getAction() != null) {
                // 把刚注册成功的帐号填入UI界面
                Toast.makeText(this, "注册成功,请登录！",
                        Toast.LENGTH_LONG).show();
                ((EditText) findViewById(R.id.login_username))
                        .setText(data.getAction());
            }
        } else if (requestCode == 204) {//裁剪返回
            if (resultCode == RESULT_OK) {
                // The crop value goes into the shared params before the task starts, so it is
                // already in place when task 123 runs.
                MyApplication.instance.sharedParams.params.put("cutHeightPercent", data.getAction());
                new ServerTask(
                        MainActivity.this, 123)
                        .execute();
            }
        } else if (requestCode == 205) {
            if (resultCode == RESULT_OK &&
                    this.jsBridge != null) {
                this.jsBridge.callbackJs(-1, 205);
            }
        } else if (requestCode == 209) {
            if (resultCode == RESULT_OK) {
                new ServerTask(MainActivity.this,
                        129).execute();
            }
        }
    }


    @Override
    public void handleEvent(Integer webView, int what, Object... arg) {
        // Codes 0, 1, 2, 3, 6 and 124 are handled here. Every other code goes to jsBridge together
        // with the web view id.
        switch (what) {
            case 0:// 登录
                presenter.dispatch(MainActivityHelper.Action.LOGINOK);
                break;
            case 1:// 注销
                // Logout can also report an available update; the two checks are independent, so
                // both can happen for one event.
                if (MyApplication.instance.updateAvailable) {
                    uiHandler.sendEmptyMessage(2);
                }
                if (!MyApplication.instance.isLoggedIn())
                    presenter.dispatch(MainActivityHelper.Action.LOGOUT);
                break;
            case 2:// 版本检查
                // While an update is available, only message 2 is sent and the "latest version" toast is skipped.
                if (MyApplication.instance.updateAvailable) {
                    this.uiHandler.sendEmptyMessage(2);
                    return;
                }
                Toast.makeText(MainActivity.this, "当前已是最新版本！", Toast.LENGTH_LONG).show();
                break;
            case 3://密码更改成功
                Toast.makeText(MainActivity.this, "密码修改成功！", Toast.LENGTH_LONG).show();
                break;
            case 6:
                try {
                    // arg[0] must hold JSON text. optString returns an empty string when "error"
                    // is absent, so {"error":"x"} shows x while {} shows nothing. A parse failure
                    // is caught and only printed.
                    JSONObject jObj = new JSONObject(arg[0].toString());
                    String result = jObj.optString("error");
                    if (!result.isEmpty()) {
                        showMessage(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 124://清理缓存
                Toast.makeText(MainActivity.this, "清理成功！", Toast.LENGTH_LONG).show();
                break;
            default:
                // Unknown codes are passed through unchanged with their arguments, so JavaScript
                // receives results of requests this class does not know about.
                if (this.jsBridge != null)
                    this.jsBridge.callbackJs(webView, what, arg);
                break;
        }
    }

    public void showMessage(String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
        // The dialog cannot be dismissed with back. Only the OK button, handled by
        // CancelDialogListener4, closes it.
        builder1.setCancelable(false);
        builder1.setMessage(msg);
        builder1.setTitle("提示");
        builder1.setIcon(android.R.drawable.ic_dialog_alert);
        builder1.setPositiveButton("确定", new CancelDialogListener4(this));
        AlertDialog ad = builder1.create();
        ad.show();
    }

    public void postPrivacyDialog(String url) {
        // Posting runs the dialog task later on the main thread rather than inside the current
        // focus callback.
        this.uiHandler.post(new PrivacyDialogTask(this));
    }

    public MainActivityHelper getPresenter() {
        return presenter;
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

}
