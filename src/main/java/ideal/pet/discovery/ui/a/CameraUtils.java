/*
 * Lists the preview sizes a camera supports and orders sizes by height, then by width, both
 * ascending.
 */
package ideal.pet.discovery.ui.a;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Comparator;
import java.util.List;

public class CameraUtils {

	/**
	 * 获取支持的预览尺寸
	 */
	public static List<Size> getPreviewSizes(Camera camera) {
		List<Size> previewList = null;
		Camera.Parameters parameters = camera.getParameters();
		previewList = parameters.getSupportedPreviewSizes();
		return previewList;
	}

	/**
	 * 尺寸大小比较器
	 */
	public static class SizeComparator implements Comparator<Size> {
		@Override
		public int compare(Size d1, Size d2) {
			return compareSize(d1, d2);
		}

		/**
		 * For example, 640x480 against 800x480: the heights are equal, so 640 - 800 = -160 and
		 * 640x480 sorts first. A size with a lower height always sorts first, whatever its width.
		 */
		public int compareSize(Size d1, Size d2) {
			// 高度升序，宽度升序
			return d1.height != d2.height ? d1.height - d2.height : d1.width - d2.width;
		}
	}
}
