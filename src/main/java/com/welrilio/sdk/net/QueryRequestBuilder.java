/*
 * Builds the order-status query body, which carries only the trade number besides the app_id and
 * sign added by build.
 */
package com.welrilio.sdk.net;

/**
 * 查询订单状态
 */
public class QueryRequestBuilder extends JsonRequest {

    public static QueryRequestBuilder create(String tradeNo) {
        QueryRequestBuilder builder = new QueryRequestBuilder();
        builder.params.put("trade_no", tradeNo);
        return builder;
    }
}
