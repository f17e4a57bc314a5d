// 相机预览参数设置：按界面大小选预览尺寸，照片取最大尺寸，自动对焦
package app.data;

import android.hardware.Camera;

import com.dordara.app.web.CameraPreview;

import java.util.Collections;
import java.util.List;

public class CameraConfigurator {

	/**
	 * Sizes are compared by long and short side, so a portrait view of w=1080, h=1920 and a
	 * landscape one of 1920x1080 both give longSide 1920 and shortSide 1080 and accept the same
	 * camera sizes.
	 */
	public static void configurePreview(CameraPreview preview, Camera camera, int w, int h) {
		Camera.Parameters parameters = camera.getParameters();
		int longSide = Math.max(w, h), shortSide = Math.min(w, h);

		// 预览尺寸：不超过界面的最大尺寸，都超过时取最小的
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		Collections.sort(previewSizes, new SizeAreaDescComparator());
		// Fallback when no size fits is the last element in the comparator's order; the loop below
		// replaces it with the first size that fits both sides.
		Camera.Size previewSize = previewSizes.get(previewSizes.size() - 1);
		for (Camera.Size s : previewSizes) {
			if (Math.max(s.width, s.height) <= longSide && Math.min(s.width, s.height) <= shortSide) {
				previewSize = s;
				break;
			}
		}
		parameters.setPreviewSize(previewSize.width, previewSize.height);

		// 照片尺寸：最大
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
		if (pictureSizes != null && !pictureSizes.isEmpty()) {
			Collections.sort(pictureSizes, new SizeAreaDescComparator());
			parameters.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
		}

		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		// All three choices reach the camera in one setParameters call, before the display
		// orientation is set.
		camera.setParameters(parameters);

		// 竖屏时预览旋转90度，预览宽高随之对调
		if (h > w) {
			camera.setDisplayOrientation(90);
			preview.setPreviewSize(previewSize.height, previewSize.width);
		} else {
			preview.setPreviewSize(previewSize.width, previewSize.height);
		}
	}
}
