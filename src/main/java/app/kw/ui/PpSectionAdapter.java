/*
 * Adapter for the series list. Items that start with "cj" become colored section headers showing
 * the rest of the string. Other items are '#'-separated records that show field 2 and carry the
 * whole record as their tag. Header rows get no tag, so listeners that ignore untagged rows skip
 * them.
 */
package app.kw.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordara.app.web.R;

import java.util.ArrayList;

/**
 * 厂家显示
 */
public class PpSectionAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> items;

    public PpSectionAdapter(Context context, ArrayList<String> items) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // context must be an Activity, or this cast throws.
        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        View view = mInflater.inflate(R.layout.item_pplist, null);
        LinearLayout sectionLayout = (LinearLayout) view
                .findViewById(R.id.section);

        String item = items.get(position);
        char section = item.toUpperCase().charAt(0);

        if (item.startsWith("cj")) {
            // Drops the two-letter marker; for example, "cjSome maker" shows "Some maker".
            String sectionText = item.substring(2);
            TextView sectionTextView = new TextView(context);
            // Colors are ARGB, where the 0xff prefix means fully opaque; the header text is white
            // on a blue background.
            sectionLayout.setBackgroundColor(0xff89afd3);
            sectionTextView.setTextColor(0xffffffff);
            sectionTextView.setText(sectionText);
            // setTextSize uses sp by default, while the padding of 15 is in pixels.
            sectionTextView.setTextSize(14);
            sectionTextView.setPadding(15, 0, 0, 0);
            sectionTextView.setGravity(Gravity.CENTER_VERTICAL);
            // A new TextView is added each time, which is why headers do not pile up: a fresh row
            // is inflated on every call.
            sectionLayout.addView(sectionTextView);

            // 隐藏品牌内容
            view.findViewById(R.id.ppContainer).setVisibility(View.GONE);
        } else {
            // 隐藏标题
            sectionLayout.setVisibility(View.GONE);

            TextView ppTextView = (TextView) view.findViewById(R.id.ppTextView);

            // Needs at least three '#' fields; for example, "a#b#Name" shows "Name".
            String[] data = item.split("#");
            ppTextView.setText(data[2]);
            // 设置tag属性
            view.setTag(item);
        }
        return view;
    }
}
