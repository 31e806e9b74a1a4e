/*
 * Pulls the resultStatus value out of a raw payment result string, reading it once in the
 * constructor.
 */
package com.welrilio.sdk.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝的结果 resultStatus={..};memo={..};result={..}
 */
public class AlipayResultParser {

    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    private String resultStatus;

    /**
     * A null string, or one with no resultStatus={...}, leaves the status null; only the first
     * match counts, and resultStatus={} yields an empty string.
     */
    public AlipayResultParser(String rawResult) {
        if (rawResult != null) {
            Matcher matcher = RESULT_STATUS.matcher(rawResult);
            if (matcher.find()) {
                resultStatus = matcher.group(1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
