package app.kw.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dordara.app.kw.SellCarActivity;
import com.dordara.app.kw.SellCarSelectPpActivity;

/**
 * 品牌列表项点击事件
 */
public class PpItemClickListener implements AdapterView.OnItemClickListener {
    public final SellCarSelectPpActivity activity;

    public PpItemClickListener(SellCarSelectPpActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * @param parent
     *            列表视图元素
     * @param view
     *            列表的item对象（各个子视图的容器）数据放在其tag属件类中
     * @param position
     *            当前点击的位置
     * @param id
     *            未处理
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tag is the brand key, and carPp must hold a list for it, because
        // PpSectionAdapter calls size() on what it gets. Rows without a tag are ignored.
        Object obj = view.getTag();
        if (obj != null) {
            // The "没有合适的车型" row closes the page and returns that text as the result intent's
            // action instead of a model record.
            if (obj.toString().equals("没有合适的车型")) {
                // 保存车型数据，并退出当前页面
                Intent intent = new Intent(activity, SellCarActivity.class);
                intent.setAction("没有合适的车型");
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // 动态初始化列表
                activity.seriesListView.setAdapter(new PpSectionAdapter(
                        activity, activity.carPp.get(obj)));
                // 显示列表
                activity.seriesListView.setVisibility(View.VISIBLE);
            }
        }
    }
}
