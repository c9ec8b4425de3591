package kd.pmgt.pmbs.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 币别金额格式化工具类
 */
public class CurrencyFormatUtil {

    /**
     * The amount with the currency's sign before it, rounded to the currency's amount precision,
     * with thousands separators; without a currency, two decimals and no sign.
     */
    public static String getAfterFormatString(DynamicObject currency, BigDecimal amount) {
        int precision = currency == null ? 2 : (int)currency.getLong("amtprecision");
        String sign = currency == null ? "" : Objects.toString(currency.get("sign"), "");
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setMinimumFractionDigits(precision);
        format.setMaximumFractionDigits(precision);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return sign + format.format(amount);
    }
}
