package app.kw.ui;

import android.text.InputFilter;
import android.text.Spanned;

import com.dordara.app.kw.SellCarActivity;

/**
 * 卖车车架号输入监听器
 */
public class NumberInputFilter implements InputFilter {
    public NumberInputFilter(SellCarActivity activity) {
        super();
    }

    @Override
    public CharSequence filter(CharSequence src, int start, int end,
            Spanned dst, int dstart, int dend) {
        // 判断最小长度
        if (src.length() < 1) {
            // null accepts the edit unchanged.
            return null;
        }
        // 不允许输入I和O
        if ("IOio".indexOf(src.toString()) >= 0) {
            return "";
        }
        // 判断最大限长
        if (dst.length() + (end - start) - (dend - dstart) <= 10) {
            // Same length rule as the plate filter with a limit of 10: typing into a 9-digit field
            // gives 9 + 1 - 0 = 10 and passes.
            boolean flag = true;
            for (int i = 0; i < src.length(); i++) {
                char c = src.charAt(i);
                // Only ASCII digits pass; any other character refuses the whole inserted text.
                if (('0' <= c && c <= '9')) {
                } else {
                    flag = false;
                    // 如果输入为非法字符，则直接限制
                    break;
                }
            }
            // 首先判断是否含有非法字符
            if (flag) {
                return src.toString();
            } else {
                // 含有非法字符则限制输入
                return "";
            }
        } else {
            return "";
        }
    }
}
