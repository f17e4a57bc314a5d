package app.kw.ui;

import android.text.InputFilter;
import android.text.Spanned;

import com.dordara.app.kw.SellCarActivity;

/**
 * 卖车车牌输入监听器
 */
public class PlateNumberFilter implements InputFilter {

    public PlateNumberFilter(SellCarActivity activity) {
        super();
    }

    @Override
    public CharSequence filter(CharSequence src, int start, int end,
            Spanned dst, int dstart, int dend) {
        // 判断最小长度
        if (src.length() < 1) {
            // Returning null keeps the change as it is; this covers deletions, where src is empty.
            return null;
        }
        // 不允许输入I和O
        if ("IOio".indexOf(src.toString()) >= 0) {
            // Returning an empty string drops the whole insertion.
            return "";
        }
        // 判断最大限长
        if (dst.length() + (end - start) - (dend - dstart) <= 6) {
            // Typing one character into a 5-character field gives 5 + 1 - 0 = 6 and passes; a
            // seventh character gives 7 and is refused.
            boolean flag = true;
            // Any character outside A-Z, a-z or 0-9 rejects the whole insertion; for example,
            // pasting "AB-1" inserts nothing.
            for (int i = 0; i < src.length(); i++) {
                char c = src.charAt(i);
                if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')
                        || ('0' <= c && c <= '9')) {
                } else {
                    flag = false;
                    // 如果输入为非法字符，则直接限制
                    break;
                }
            }
            // 首先判断是否含有非法字符
            if (flag) {
                // Lowercase letters are uppercased, so typing "a" shows "A".
                return src.toString().toUpperCase();
            } else {
                // 含有非法字符则限制输入
                return "";
            }
        } else {
            // Over the limit, the whole insertion is dropped rather than trimmed to fit.
            return "";
        }
    }
}
