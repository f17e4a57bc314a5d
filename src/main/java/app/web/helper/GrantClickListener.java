package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class GrantClickListener implements OnClickListener {

    public final PermissionDialog wcs;

    public GrantClickListener(final PermissionDialog wcs) {
        this.wcs = wcs;
    }

    // 授权
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        ActivityUtil.requestPermissionAt(wcs.requestCode, wcs.activity);
    }
}
