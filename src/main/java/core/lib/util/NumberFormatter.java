package core.lib.util;

import common.engine.util.StringUtil;

/** Number suffix of a numbered file: "rooster-" + format(2) is "rooster-02". */
public final class NumberFormatter {
    public static final NumberFormatter instance = new NumberFormatter();

    private NumberFormatter() {
    }

    public String format(int i) {
        return StringUtil.formatInt(i);
    }
}
