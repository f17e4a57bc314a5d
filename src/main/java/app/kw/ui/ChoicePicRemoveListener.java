/*
 * Click handler for a thumbnail in the activity's selected-image strip. It removes the clicked
 * view, finds the adapter entry whose path equals the view's tag, unchecks and drops that entry,
 * and then refreshes the confirm button's count. The view's tag must hold the image path.
 */
package app.kw.ui;

import android.view.View;

import com.dordara.app.kw.ChoicePicActivity;

import common.log.DebugLog;

/**
 * 选取照片页面自动移除已选照片的事件处理类
 */
public class ChoicePicRemoveListener implements View.OnClickListener {
    /**
     * 选取照片页面对象
     */
    public final ChoicePicActivity activity;

    /**
     * @param activity
     *            选取照片页面对象
     */
    public ChoicePicRemoveListener(ChoicePicActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * @param v
     *            要移除的子view，tag属性保存的图片路径
     */
    @Override
    public void onClick(View v) {
        // 移除当前子view
        activity.selectedImageLayout.removeView(v);
        // 在适配器中反选checkbox
        ImageSelectAdapter adapter = activity.adapter;
        // The tag must not be null, since toString is called on it directly.
        String path = v.getTag().toString();
        for (ImageSelectAdapter.ImageItem img : adapter.selected) {
            if (img.path.equals(path)) {
                // 取消选撑框中的选中状态
                img.checkBox.setChecked(false);
                // 从集合中删除当前图片
                adapter.selected.remove(img);
                adapter.notifyDataSetChanged();
                // The break right after remove matters, because moving on in a for-each over a
                // list that was just changed can throw ConcurrentModificationException.
                break;
            }
        }
        // 更改完成按钮的文字
        activity.confirmButton.setText(DebugLog.line("已选择(")
                .append(activity.selectedImageLayout.getChildCount()).append(")张")
                .toString());
    }
}
