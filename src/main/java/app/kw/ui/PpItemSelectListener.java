package app.kw.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dordara.app.kw.SellCarActivity;
import com.dordara.app.kw.SellCarSelectPpActivity;

/**
 * 车型列表项点击事件
 */
public class PpItemSelectListener implements AdapterView.OnItemClickListener {
    public final SellCarSelectPpActivity activity;

    public PpItemSelectListener(SellCarSelectPpActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * @param parent
     *            列表视图元素
     * @param view
     *            车型列表的item对象（各个子视图的容器）数据放在其tag属性类中
     * @param position
     *            当前点击的位置
     * @param id
     *            未处理
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Object obj = view.getTag();
        // A row with no tag leaves the page open.
        if (obj != null) {
            // 保存车型数据，并退出当前页面
            Intent intent = new Intent(activity, SellCarActivity.class);
            // The whole "#"-separated tag is returned unparsed as the intent action, in the field
            // order pp#cx#xsmc#lyid#cxsm.
            intent.setAction((obj).toString());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
