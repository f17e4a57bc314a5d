/*
 * Orders camera sizes by pixel area, largest first. For example, 1920x1080 (2073600) sorts before
 * 1280x720 (921600), and equal areas compare as 0.
 */
package app.data;

import android.hardware.Camera;

import java.util.Comparator;

public final class SizeAreaDescComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        Camera.Size aSize = (Camera.Size) a;
        Camera.Size bSize = (Camera.Size) b;
        int aArea = aSize.height * aSize.width;
        int bArea = bSize.height * bSize.width;
        if (bArea < aArea) {
            return -1;
        }
        if (bArea > aArea) {
            return 1;
        }
        return 0;
    }
}
