/*
 * Turns Action values into screen changes for the main activity: each dispatch call swaps
 * fragments, opens a dialog, or loads a URL into the current page view. Fragment swaps go through
 * switchFragment, which reads a bit mask of fragment kinds and applies every set bit in one
 * transaction, keeping the back menu fragment alive under the tag "back" and only showing or
 * hiding it. SHOWWEB and SMRZ switch content and then dispatch SHOWBACKMENU, so they commit two
 * transactions in a row. Login state, slide mode and the first-open flag are read from
 * MyApplication.instance, and the history dialog reads and clears the czjl table through
 * AppDatabaseHelper.
 */
package app.data;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordara.app.web.MainActivity;
import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import app.ui.fragment.BackMenuFragment;
import app.ui.fragment.LoginFragment;
import app.ui.fragment.MenuFragment;
import app.ui.fragment.SettingFragment;
import app.ui.fragment.WebFragment;

import java.util.List;
import java.util.Map;

public class MainActivityHelper {

    public String logTag = "E_" + MainActivityHelper.class.getSimpleName();
    /**
     * Owning activity, used for view lookups, the fragment manager, menu toggling and as the
     * context of every dialog and toast.
     */
    public MainActivity activity;
    /**
     * Built once, the first time SHOWABOUT runs, and reused afterwards, so the version name and
     * device ID inside it are those read on that first build.
     */
    public StringBuffer aboutText;

    //动作枚举类
    public enum Action {
        INIT,//初始化
        SHOWLOGIN,//显示登录
        SHOWWEB,//显示网页
        SHOWBACKMENU,//显示后退菜单
        HIDEBACKMENU,//隐藏后退菜单
        SHOWSETTING,//显示设置
        SHOWMENU,//显示菜单
        LOGINOK,//登录成功
        NOTLOGIN,//未登录
        LOGOUT,//注销
        SHOWABOUT,//关于
        SHOWCHGPWD,//修改密码
        SHOWSLIDE,//滑屏设置
        CALLJS,//Javascript脚本调用
        SHOWQRCODE,//二维码名片
        SHOWHISTORY,//历史记录
        SMRZ//实名验证
    }

    //构造方法
    public MainActivityHelper(MainActivity activity) {
        this.activity = activity;
    }

    /*分派动作*/
    public void dispatch(Action type, String... values) {
        // values carries action-specific arguments: CALLJS reads values[0] as the URL to load,
        // SHOWWEB forwards title then URL to switchFragment, and the other actions ignore it.
        switch (type) {
            case HIDEBACKMENU:
            case INIT:
                // Bit 16 with "0" keeps the back menu fragment but hides it, creating it first if
                // it does not exist yet.
                switchFragment(16, "0");//隐藏后退菜单
                break;
            case SHOWBACKMENU:
                switchFragment(16, "1");//显示
                break;
            case LOGINOK://登录成功
                // 9 is 8|1, so one transaction puts MenuFragment in the menu frame and
                // SettingFragment in the content frame; bit 16 is clear, so the back menu is
                // hidden.
                switchFragment(9);
                activity.showMenu();
                // The server task is skipped while firstOpen is set on the application.
                if (!MyApplication.instance.firstOpen) {
                    ServerTask task = new ServerTask(activity, 1);
                    task.execute();
                }
                break;

            case SHOWSETTING://显示设置
                switchFragment(8);
                activity.showContent();
                break;

            case CALLJS://Javascript脚本调用
                WebView webView = (WebView) activity.findViewById(R.id.web_webview);
                // Only acts when a web page view is currently inflated; otherwise the call is
                // silently dropped.
                if (webView != null) {
                    webView.loadUrl(values[0]);
                }
                break;

            case SMRZ://实名验证
                // The page URL is the url_jsp string resource with smrz.jsp appended, passed as
                // values[1] with the title as values[0].
                switchFragment(4, "实名验证", activity.getResources().getString(R.string.url_jsp) + "smrz.jsp");//显示实名验证页
                activity.showContent();
                // The recursive dispatch commits a second, separate transaction that shows the
                // back menu after the content switch has been queued.
                dispatch(Action.SHOWBACKMENU);
                break;

            case SHOWLOGIN:
                // Bit 2 alone swaps in the login screen and, since bit 16 is clear, hides the back
                // menu.
                switchFragment(2);
                activity.showContent();

                break;
            case SHOWWEB:
                // values must hold at least a title and a URL; a shorter array throws inside
                // switchFragment, where it is caught and nothing is committed.
                switchFragment(4, values);
                activity.showContent();
                dispatch(Action.SHOWBACKMENU);
                break;
            case SHOWABOUT://显示关于
                //获取静态组件
                View aboutView = LayoutInflater.from(activity).inflate(R.layout.about_dialog, null);
                TextView textView = (TextView) aboutView.findViewById(R.id.about_content);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The HTML is assembled lazily and cached in the field, so later About dialogs
                // skip rebuilding it.
                if (aboutText == null) {
                    aboutText = new StringBuffer();
                    aboutText.append("上海二手车综合查询平台（安卓版）");
                    aboutText.append("<br><br>程序版本：v").append(MyApplication.instance.getVersionName());
                    aboutText.append("<br>Copyright © 2013-2023  示例信息服务公司 ");
                    aboutText.append("<br>设备号：<font color=\"#FC9D19\">").append(MyApplication.instance.getDeviceId2()).append("</font>");
                    aboutText.append("<br><br>版本历史");

                    aboutText.append("<br>v2.8发布2023-4-26<br>新增注销");

                    aboutText.append("<br><br>v2.7发布2022-3-2<br>修复发车车型缺失的错误");

                    aboutText.append("<br><br>v2.6发布2022-2-9<br>更新隐私政策，修复已知错误");

                    aboutText.append("<br><br>v2.5发布2020-1-12<br>修复已知错误");
                    aboutText.append("<br><br>v2.4发布2020-1-1<br>适配安卓10，修复已知错误");
                    aboutText.append("<br><br>v2.3发布2018-6-19<br>增加扫码登录，修复已知错误");
                    aboutText.append("<br><br>v2.2发布2018-5-20<br>增加交易申报，修复已知错误");
                    aboutText.append("<br><br>v2.1发布2017-8-13<br>重新设计卖车功能，增加卖车照片的修改，增加验证码方式登陆，增强了框架功能，改变文件上传由后台改为实时，提高可靠性，修复已知错误");
                    aboutText.append("<br><br>v2.0发布2017-3-4<br>修复已知错误");
                    aboutText.append("<br><br>v1.9发布2016-7-24<br>优化缓存，完善身份确认录入，修复已知错误");
                    aboutText.append("<br><br>v1.8发布2015-8-25<br>增加身份确认录入");
                    aboutText.append("<br><br>v1.7发布2015-4-25<br>增加签发展示证，修复错误");
                    aboutText.append("<br><br>v1.6发布2015-2-6<br>应用改名为海车集,重新设计会员系统,增加自助注册,密码找回等与网站会员连通,多通道商品车发布");
                    aboutText.append("<br><br>v1.5发布2014-10-20<br>商品车展示增加保险理赔，增加相册多选功能");
                    aboutText.append("<br><br>v1.4发布2014-8-14<br>增加签发、修改展示证，商品车展示信息采集");
                    aboutText.append("<br><br>v1.3发布2014-6-9<br>修复高分辨率下菜单显示过小<br>部分样式使用bootstrap");
                    aboutText.append("<br><br>v1.2发布2014-5-23<br>增加上门查验<br>增加操作记录<br>增加二维码名片<br>增强二级页面功能");
                    aboutText.append("<br><br>v1.1发布2013-10-16<br>增加商品车展示功能,车源数据同步于在线网<br>增加手动横竖屏切换<br>增加车型配置信息查询<br>增加是否可办业务查询<br>优化业务明细清单等二级页面的显示方式<br>完善图表统计的手势缩放<br>修复在部分情况下程序崩溃的错误");
                    aboutText.append("<br><br>v1.0 发布2013-6-20<br>用户权限划分<br>数据加密传输<br>在线升级<br>服务端动态添加菜单功能<br>记住登录状态");
                }
                // Html.fromHtml turns the br and font tags into styled text, and the
                // LinkMovementMethod set above makes any links in it clickable.
                textView.setText(Html.fromHtml(aboutText.toString()));
                //显示对话框
                AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(activity)
                        .setTitle("关于")//设置标题
                        .setView(aboutView)//设置内容
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                // The empty positive listener still closes the dialog, because AlertDialog buttons
                // dismiss the dialog after their listener runs.
                aboutBuilder.create().show();
                break;
            case SHOWCHGPWD://修改密码
                // Uses return instead of break; the effect is the same since nothing follows the
                // switch.
                if (!MyApplication.instance.isLoggedIn()) {
                    //未登录
                    Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                //生成对话框内容
                View chgView = LayoutInflater.from(activity).inflate(R.layout.changepwd_dialog, null);
                //取得输入框
                final EditText pwd1Edt = (EditText) chgView.findViewById(R.id.changepwd_pwd1);
                final EditText pwd2Edt = (EditText) chgView.findViewById(R.id.changepwd_pwd2);
                //显示对话框
                AlertDialog.Builder chgBuilder = new AlertDialog.Builder(activity)
                        .setTitle("修改密码")//设置标题
                        .setView(chgView)//设置内容
                        .setPositiveButton("确定", new PasswordConfirmListener(this, pwd1Edt, pwd2Edt))
                        .setNegativeButton("取消", new ShowForceListener(this));
                // Both button listeners get this helper, and the OK listener also gets the two
                // password fields so it can read them when pressed.
                chgBuilder.create().show();
                break;
            case SHOWSLIDE://滑屏设置
                // This maps slideMode to a list row, the reverse of ScreenModeListener. Mode 0
                // is row 1 and mode 2 is row 2. Mode 1 and any other value show row 0.
                int slideChecked = 0;
                int slideMode = MyApplication.instance.slideMode;
                // OK without a new tap keeps the current mode, not a choice cancelled earlier.
                MyApplication.instance.slideDefault = slideMode;
                switch (slideMode) {
                    case 0:
                        slideChecked = 1;
                        break;
                    case 2:
                        slideChecked = 2;
                        break;
                    default:
                        slideChecked = 0;
                        break;
                }
                // Taps on a row go to ScreenModeListener, OK goes to SlideTypeClickListener, and
                // Cancel only dismisses without applying anything.
                AlertDialog.Builder slideBuilder = new AlertDialog.Builder(activity)
                        .setTitle("选择滑屏区域")//设置标题
                        .setSingleChoiceItems(R.array.select_slide_items, slideChecked, new ScreenModeListener(this))
                        .setPositiveButton("确定", new SlideTypeClickListener(this))
                        .setNegativeButton("取消", new DismissClickListener());
                slideBuilder.create().show();
                break;

            case LOGOUT:
                // Logging out happens before the fragment swap, so the login screen appears with
                // the application already logged out.
                MyApplication.instance.logout();
                // 3 is 1|2: the menu is rebuilt and the login fragment replaces the content, while
                // the back menu is hidden.
                switchFragment(3);
                activity.showContent();
                break;
            case NOTLOGIN:
                switchFragment(3);
                activity.showContent();
                break;

            case SHOWQRCODE://生成二维码

                //获取静态组件
                View qrcodeView = LayoutInflater.from(activity).inflate(R.layout.qrcode_dialog, null);

                //显示对话框
                AlertDialog.Builder qrBuilder = new AlertDialog.Builder(activity)
                        .setTitle("拍摄二维码")//设置标题
                        .setView(qrcodeView)//设置内容
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                // The layout is shown as is; nothing in the inflated view is filled in here.
                qrBuilder.create().show();
                break;

            case SHOWHISTORY://显示操作记录
                //获取静态组件
                View historyView = LayoutInflater.from(activity).inflate(R.layout.about_dialog, null);
                // Reuses the About dialog layout and its text view for the history list.
                TextView historyContent = (TextView) historyView.findViewById(R.id.about_content);
                historyContent.setMovementMethod(LinkMovementMethod.getInstance());

                StringBuffer historyText = new StringBuffer();
                AppDatabaseHelper db = AppDatabaseHelper.getInstance(MyApplication.instance);
                // strftime reformats sj into month-day hour:minute in local time, and the alias
                // replaces the raw column in each result map.
                String sql = "select lx,bz,strftime('%m-%d %H:%M',sj,'localtime') sj from czjl order by sj desc";
                List<Map<String, String>> data = db.queryList(sql, null);
                String content;
                // An empty result shows a placeholder instead of a blank dialog.
                if (data.isEmpty()) {
                    content = "暂无记录";
                } else {
                    int size = data.size();
                    for (int i = 0; i < size; i++) {
                        // Each row becomes one line: small grey time, then lx, then bz in blue; a
                        // missing key appends the text "null".
                        Map<String, String> item = data.get(i);
                        historyText.append("<small><font color=\"#999999\">");
                        historyText.append(item.get("sj"));
                        historyText.append("</font></small>  ");
                        historyText.append(item.get("lx"));
                        historyText.append("  <font color=\"#0C5BA5\">");
                        historyText.append(item.get("bz"));
                        historyText.append("</font><br>");
                    }
                    content = historyText.toString();
                }
                historyContent.setText(Html.fromHtml(content));//记录内容
                //显示对话框
                AlertDialog.Builder historyBuilder = new AlertDialog.Builder(activity)
                        .setTitle("操作记录")//设置标题
                        .setView(historyView)//设置内容
                        .setPositiveButton("确定", new CancelClickListener())
                        .setNegativeButton("清除全部", new ClearLogClickListener())
                        .setNeutralButton("清除30天前", new ClearHistoryListener());
                // Positive cancels, negative deletes every row, neutral deletes only rows older
                // than thirty days.
                historyBuilder.create().show();
                break;
            default:
                break;
        }

    }


    //切换Fragment
    public void switchFragment(int type, String... values) {
        try {
            activity.setSupportProgressBarIndeterminateVisibility(false);//ProgressBar不可见
            // Reapplying the touch mode on every switch makes a changed slide setting take effect
            // at the next navigation.
            activity.getSlidingMenu().setTouchModeAbove(MyApplication.instance.getSlideMode());//设置滑屏触摸模式
            FragmentManager fm = activity.getSupportFragmentManager();// 获得fragment管理者
            FragmentTransaction transaction = fm.beginTransaction();// 获得事务

            // 按位标志：MenuFragment:1,LoginFragment:2,WebFragment:4,SettingFragment:8,BackMenuFragment:16
            Fragment fragment = fm.findFragmentByTag("back");
            if ((type & 16) == 16) {//显示或隐藏后退菜单
                if (fragment == null) {// 判断fragment是否为空，如果为空，则创建
                    fragment = new BackMenuFragment();
                    // Adding by tag lets the next call find the same instance, so the fragment is
                    // created only once.
                    transaction.add(fragment, "back");// 无容器添加，参数2为标签
                }

                // Only the string "1" shows the back menu; any other value hides it, and calling
                // with no values throws and aborts the whole transaction.
                if ("1".equals(values[0])) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            } else {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
            if ((type & 1) == 1) {
                fragment = new MenuFragment();// 创建一个fragment

                transaction.replace(R.id.menu_frame, fragment);// 参数1为容器ID，参数2为fragment
            }
            if ((type & 2) == 2) {
                activity.setTitle("登录");//动态修改标题 
                // The title is always set, but the fragment is replaced only when the login layout
                // is not already on screen, so repeated calls keep the current one.
                if (activity.findViewById(R.id.login_content) == null) {
                    fragment = new LoginFragment();// 创建一个fragment
                    transaction.replace(R.id.content_frame, fragment);// 参数1为容器ID，参数2为fragment
                }
            }
            if ((type & 4) == 4) {
                // With no page view present a new WebFragment is created carrying the URL;
                // otherwise the fragment already in content_frame is reused and its view loads the
                // new URL directly, without a transaction step.
                if (activity.findViewById(R.id.web_webview) == null) {// 没有此View组件
                    activity.setTitle(values[0]);//动态修改标题
                    String url2 = values[1];
                    WebFragment webFragment2 = new WebFragment();
                    webFragment2.url = url2;
                    transaction.replace(R.id.content_frame, webFragment2);// 参数1为容器ID，参数2为fragment
                } else {//按情况刷新
                    WebFragment webFragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    activity.setTitle(values[0]);//动态修改标题
                    String url = values[1];
                    webFragment.url = url;
                    webFragment.webView.setClearHistory(true);
                    webFragment.webView.loadUrl(url);
                }
            }
            if ((type & 8) == 8) {
                activity.setTitle("设置");//动态修改标题 
                if (activity.findViewById(R.id.setting_content) == null) {
                    fragment = new SettingFragment();// 创建一个fragment
                    transaction.replace(R.id.content_frame, fragment);// 参数1为容器ID，参数2为fragment
                }
            }
            // commit queues the transaction rather than running it immediately, so the
            // findViewById checks above always see the layout from before this switch.
            transaction.commit();// 提交
        } catch (Exception e) {
            // Any exception, such as a too-short values array, skips the commit, but the progress
            // bar and touch mode changes made at the start remain.
            e.printStackTrace();
        }
    }


    /**
     * Used for the slide dialog's Cancel, closing it without applying the chosen row.
     */
    private class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    // 记录操作对话框--按钮，确定
    private class CancelClickListener implements DialogInterface.OnClickListener {

        /**
         * Closes the history dialog without touching the log.
         */
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();//取消对话框
        }

    }

    // 记录操作对话框--按钮，清除全部
    private class ClearLogClickListener implements DialogInterface.OnClickListener {
        /**
         * Removes every row from czjl, confirms with a toast and closes the dialog.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //清除全部
            AppDatabaseHelper db = AppDatabaseHelper.getInstance(MyApplication.instance);
            String sql = "delete from czjl";
            db.execStatements(sql);
            Toast.makeText(activity, "操作记录已清空", Toast.LENGTH_SHORT).show();
            dialog.cancel();//取消对话框
        }
    }

    // 记录操作对话框--按钮，清除30天前
    private class ClearHistoryListener implements DialogInterface.OnClickListener {
        /**
         * Removes rows whose sj is earlier than SQLite's datetime('now','-30 day'), which is
         * thirty days before the current UTC time, then confirms and closes.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //清除30天前
            AppDatabaseHelper db = AppDatabaseHelper.getInstance(MyApplication.instance);
            String sql = "delete from czjl where sj<datetime('now','-30 day')";
            db.execStatements(sql);

            Toast.makeText(activity, "操作记录已清空", Toast.LENGTH_SHORT).show();
            dialog.cancel();//取消对话框;
        }
    }

}
