package app.data;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders Camera.Size values by width times height, descending; e.g. 640x480 (307200) precedes
 * 320x240 (76800).
 */
public final class SizeAreaDescComparatorAlt implements Comparator {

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
