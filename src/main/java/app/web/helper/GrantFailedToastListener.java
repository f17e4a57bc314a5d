package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

public class GrantFailedToastListener implements OnClickListener{

    public final PermissionDialog wcs;

    public GrantFailedToastListener(final PermissionDialog wcs) {
        this.wcs = wcs;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Toast.makeText(wcs.activity, "授权失败", Toast.LENGTH_LONG).show();
    }
}
