/*
 * Backs the photo grid on the picture-choosing page. Each row loads a local file path through
 * Universal Image Loader using shared display options, and its view is tagged with a fresh
 * ImageItem. Selection lives in the selected list, not in the views: getView restores each
 * checkbox from that list, while ImageCheckListener and ChoicePicRemoveListener add and remove
 * entries. ImageItem's path-based equality is what lets an item built in getView match one stored
 * earlier.
 */
package app.kw.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import common.log.DebugLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选取照片页面图片列表适配器类
 */
public class ImageSelectAdapter extends BaseAdapter {
    /**
     * 当前页面对象
     */
    public Context context;
    /**
     * 列表展示数据
     */
    public List<String> items;
    /**
     * 被选中的图片列表
     */
    public List<ImageItem> selected;
    /**
     *  图片选择时图片显示的选项
     */
    public DisplayImageOptions displayOptions;

    /**
     * 图片列表适配器类构造函数
     * 
     * @param context
     *            当前页面对象
     * @param items
     *            列表展示数据
     */
    @SuppressWarnings("unchecked")
    public ImageSelectAdapter(Context context, List<String> items) {
        super();
        this.context = context;
        this.items = items;
        // 初始化已选择图片数组
        this.selected = new ArrayList<ImageSelectAdapter.ImageItem>();

        // 初始化图片加载选项
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ic_stub);
        builder.showImageForEmptyUri(R.drawable.ic_empty);
        builder.showImageOnFail(R.drawable.ic_error);
        // The same memoryCacheEnabled value is used for both the memory and the disk cache.
        builder.cacheInMemory(MyApplication.instance.memoryCacheEnabled).cacheOnDisk(MyApplication.instance.memoryCacheEnabled);
        builder.displayer(new SimpleBitmapDisplayer());
        // The options are built once here and reused for every row.
        this.displayOptions = builder.build();
    }

    /**
     * 获取展示数据的数量
     * 
     * @return 待展示数据的数量
     */
    @Override
    public int getCount() {
        // items must not be null; the grid shows exactly as many cells as items holds.
        return items.size();
    }

    /**
     * 获取指定position展示数据的条目
     * 
     * @param position
     *            指定位置
     * @return 待展示数据中id和指定position一致的数据
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * 获取待展示数据中指定position的数据id
     * 
     * @param position
     *            指定位置
     * @return 指定位置
     */
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items is reordered or changed.
        return position;
    }

    /**
     * 获取展示视图
     * 
     * @param position
     *            指定位置
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView keeps its inflated layout. Only the image, tag, click listener
        // and checkbox state are rebound below.
        if (convertView == null) {
            // 加载图片列表布局
            view = LayoutInflater.from(context).inflate(R.layout.imgsitem,
                    parent, false);
        }
        // 获取图片展示视图
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
        // 获取图片选框
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
        // 加载图片
        ImageLoader.getInstance().displayImage(
                DebugLog.line("file://").append(items.get(position)).toString(), 
                imageView, displayOptions, new SimpleImageLoadingListener());
        // 创建图片对象
        ImageItem item = new ImageItem();
        item.checkBox = checkBox;
        item.path = items.get(position);
        // 将对象放入视图控件中（用于回传）
        view.setTag(item);
        // 添加点击事件（非照片所在视图也添加，防止点击时没有动作）
        view.setOnClickListener(new ImageCheckListener(this));
        // 据此判断选撑框状态
        item.checkBox.setChecked(selected.contains(item));

        // The checkbox state was just set from selected.contains, which finds an earlier stored
        // item for the same path even though that item holds an older checkbox reference.
        return view;
    }

    /**
     * 图片对象
     */
    class ImageItem {
        /**
         * 当前图片的选撑框
         */
        public CheckBox checkBox;
        /**
         * 当前图片的路径
         */
        public String path;

        public ImageItem() {}

        /**
         * 图片对象比较（此方法用于集合contains方法进行比较时联调）
         * 
         * @param o
         *            要比较的图片对象
         * @return 是否相等
         */
        @Override
        public boolean equals(Object o) {
            // A null or non-ImageItem argument gives false. This object's path must be non-null,
            // or equals throws.
            if (o instanceof ImageItem) {
                ImageItem obj = (ImageItem) o;
                return this.path.equals(obj.path);
            }
            return false;
        }

        /**
         * 需要重写图片对象的hashCode方法，便于集合判断是否存在当前图片
         * 
         * @return 当前图片对象的hashCode
         */
        public int hashCode() {
            // Agrees with equals: the same path gives the same hash, so hashed collections and
            // list lookups treat items alike.
            return path.hashCode();
        }

        /**
         * @return super.toString()
         */
        public String toString() {
            return super.toString();
        }
    }
}
