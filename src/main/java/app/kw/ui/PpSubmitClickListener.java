/*
 * Item click handler on the model-choosing page. For a tagged row, it splits the '#'-separated
 * record and passes the first three fields to a CarTask started with code 110.
 */
package app.kw.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dordara.app.kw.SellCarSelectPpActivity;

import app.car.CarTask;

/**
 * 车型列表项点击事件
 */
public class PpSubmitClickListener implements AdapterView.OnItemClickListener {
    public final SellCarSelectPpActivity activity;

    public PpSubmitClickListener(SellCarSelectPpActivity activity) {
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
        // Rows without a tag do nothing.
        if (obj != null) {
            // The tag needs at least three '#' fields; for example, "p#c#n#x" passes p, c and n.
            String[] split = obj.toString().split("#");
            new CarTask(activity, 110).execute(split[0], split[1], split[2]);
        }
    }
}
