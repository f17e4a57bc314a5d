/*
 * Adapter for the brand list on the model-choosing page. Each item is a '#'-separated record: the
 * row shows its fields 2 and 4 on two lines, and the row's tag is set to the whole record. A fresh
 * row is inflated on every call and convertView is not reused.
 */
package app.kw.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordara.app.web.R;

import java.util.ArrayList;

/**
 * 选择车型首页 的品牌列表
 */
public class PpListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> items; // 列表中显示的信息

    public PpListAdapter(Context context, ArrayList<String> items) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // context must be an Activity, or this cast throws.
        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        // 动态加载品列表布局
        View view = mInflater.inflate(R.layout.item_pplist, null);

        // 获取行视图上的字母分类标题容器
        View sectionTextView = view.findViewById(R.id.jtTextView);
        LinearLayout sectionLayout = (LinearLayout) view
                .findViewById(R.id.section);

        // The whole record, unchanged, becomes the row's tag at the end of this method.
        String item = items.get(position);
        // 隐藏分页标题container
        sectionTextView.setVisibility(View.GONE);
        // 隐藏第一个节点(分类标题)
        sectionLayout.setVisibility(View.GONE);

        // 设置品牌栏目的显示
        TextView ppTextView = (TextView) view.findViewById(R.id.ppTextView);

        // An item needs at least five '#' fields; for example, "a#b#Name#d#Series" shows "Name"
        // above "Series".
        String[] data = item.split("#");
        // 品牌+换行+车系
        ppTextView.setText(data[2] + "\n" + data[4]);

        // 重新设置左间距
        RelativeLayout.LayoutParams ppParams = (RelativeLayout.LayoutParams) ppTextView
                .getLayoutParams();
        // The margin values are raw pixels, not dp, so the left margin is 10 pixels.
        ppParams.setMargins(10, 0, 0, 0);
        ppTextView.setLayoutParams(ppParams);

        // 设置tag信息
        view.setTag(item);

        return view;
    }
}
