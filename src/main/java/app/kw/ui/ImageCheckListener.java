/*
 * Toggles a grid item's checkbox on click and reports the new state, 1 or 0, with the item's path
 * to the owning ChoicePicActivity. It also mirrors that state in the adapter's selected list. The
 * view's tag must be the ImageItem set by ImageSelectAdapter.getView, and the adapter's context
 * must be a ChoicePicActivity.
 */
package app.kw.ui;

import android.view.View;

import com.dordara.app.kw.ChoicePicActivity;

/**
 * 选取照片页面图片列表点击事件
 */
public class ImageCheckListener implements View.OnClickListener {
    /**
     * 照片列表适配器
     */
    public final ImageSelectAdapter adapter;

    /**
     * 点击事件构造函数
     * 
     * @param adapter
     *            照片列表适配器对象
     */
    public ImageCheckListener(ImageSelectAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 处理当前图片的点击事件
     * 
     * @param v
     *            视图元素
     */
    @Override
    public void onClick(View v) {
        // 取出之前放入的数据资源
        ImageSelectAdapter.ImageItem item = (ImageSelectAdapter.ImageItem) v.getTag();
        // 切换当前图片的选中状态
        item.checkBox.setChecked(!item.checkBox.isChecked());
        int flag = item.checkBox.isChecked() ? 1 : 0;
        // 访问父页面的更新已选择列表方法
        ((ChoicePicActivity) (adapter.context)).updateSelected(item.path,
                flag);
        // 更新集合，方便其他时候传数据
        if (flag == 1) {
            adapter.selected.add(item);
        } else {
            // remove relies on ImageItem.equals comparing paths, so an item rebuilt for a recycled
            // row still matches the one added earlier.
            adapter.selected.remove(item);
        }
    }
}
