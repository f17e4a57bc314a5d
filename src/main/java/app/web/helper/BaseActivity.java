/*
 * Base activity that owns a handler delivering messages to dispatchMessage, which subclasses
 * override; the default does nothing. TAG is set from the local class name in onCreate, so it is
 * null before then. The other lifecycle overrides only call through to the superclass.
 */
package app.web.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public String TAG;

    public final Handler handler = new MessageHandler(this);

    // 子类重写以处理消息
    public void dispatchMessage(Message msg) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
