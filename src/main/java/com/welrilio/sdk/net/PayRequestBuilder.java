/*
 * Builds the order-creation body from an Order plus the chosen pay type, option and mode; the
 * inherited build adds app_id and sign and emits JSON.
 */
package com.welrilio.sdk.net;

import com.welrilio.sdk.domain.Order;

/**
 * 创建订单
 */
public class PayRequestBuilder extends JsonRequest {

    /**
     * Any getter that returns null, such as an empty extra, leaves that key out entirely, because
     * the signer drops null values before signing and serialising.
     */
    public static PayRequestBuilder create(Order order, String payType, String payOption, String payMode) {
        PayRequestBuilder builder = new PayRequestBuilder();
        builder.params.put("cp_order_id", order.getCpOrderId());
        builder.params.put("order_name", order.getOrderName());
        builder.params.put("order_money", order.getOrderMoney());
        builder.params.put("server_id", order.getServerId());
        builder.params.put("role_id", order.getRoleId());
        builder.params.put("role_name", order.getRoleName());
        builder.params.put("extra", order.getExtra());
        builder.params.put("pay_type", payType);
        builder.params.put("pay_option", payOption);
        builder.params.put("pay_mode", payMode);
        return builder;
    }
}
