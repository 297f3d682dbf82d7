/*
 * Static string helpers: number parsing that falls back to a default, checking an amount against a
 * list of allowed amounts, regex extraction between two markers, and styling a value inserted into
 * a pattern.
 */
package cn.m4399.recharge.utils.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int str2Int(String str, int defaultValue) {
        try {
            // trim lets padded input such as " 12 " parse; a null or unparsable string lands in
            // the catch and returns the default.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long str2Long(String str, long defaultValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double str2Double(String str, double defaultValue) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 金额是否在允许金额之内，允许金额如 "10,20,50"、"1-1000" 或两者混合
     */
    public static boolean match(String money, String allowMoney) {
        // Unparsable money becomes -1, so it fails the positive check just as zero does.
        double input = str2Double(money, -1);
        if (input <= 0 || isEmpty(allowMoney)) {
            return false;
        }
        for (String part : allowMoney.split(",")) {
            // A part without a dash is a single amount: "20" gives min = max = 20, and "1-1000"
            // gives 1 and 1000. With money "7", "10,20,50" returns false and "10,1-1000" returns
            // true.
            String[] range = part.split("-");
            double min = str2Double(range[0], -1);
            double max = range.length > 1 ? str2Double(range[1], -1) : min;
            if (input >= min && input <= max) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取出 beginRegex 与其后第一个 endRegex 之间的文本，找不到时返回 null
     */
    public static String extractSubstring(String src, String beginRegex, String endRegex) {
        if (src == null) {
            return null;
        }
        // Both markers are regular expressions, not literal text. The lazy group with DOTALL takes
        // the shortest text, across line breaks, up to the first end match: begin <b> and end </b>
        // on a<b>x</b>y</b> give x.
        Matcher m = Pattern.compile(beginRegex + "(.*?)" + endRegex, Pattern.DOTALL).matcher(src);
        return m.find() ? m.group(1) : null;
    }

    public static boolean hasKeyword(String src, String keyword) {
        return src != null && src.contains(keyword);
    }

    /**
     * 用 value 格式化 pattern（%s），并给插入的 value 加上样式
     */
    public static CharSequence sectionFormat(String value, String pattern, CharacterStyle... styles) {
        // The span starts where %s sits in the pattern and covers the value's length: "共%s元" with
        // "10" styles indexes 1 to 3.
        int start = pattern.indexOf("%s");
        SpannableString text = new SpannableString(String.format(pattern, value));
        if (start >= 0) {
            for (CharacterStyle style : styles) {
                text.setSpan(style, start, start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
