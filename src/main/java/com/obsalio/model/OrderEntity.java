/*
 * Holds one order line as twenty-three String fields with paired accessors and no logic.
 * NetDataJson.getComment fills only four of them (goods_name, goods_thumb, goods_attr_id and
 * attr_price_desc), so entities from that path have every other field null. Amounts, counts, flags
 * and statuses are all kept as text, so callers parse them before comparing or computing.
 */
package com.obsalio.model;

/**
 * 订单详情
 */
public class OrderEntity {
    /**
     * order_id and order_sn are separate values; nothing links one to the other or derives one
     * from the other.
     */
    private String order_id;
    private String order_sn;
    private String goods_thumb;
    private String goods_name;
    private String goods_attr;
    /**
     * In the getComment path this field receives the JSON goods_id, not an attribute id.
     */
    private String goods_attr_id;
    /**
     * The quantity is stored as text; a value such as 3 must be parsed before it is used in
     * totals.
     */
    private String goods_number;
    /**
     * total_fee and order_amount are independent fields; neither is computed from goods_number or
     * from the other.
     */
    private String total_fee;
    private String order_time;
    private String buy_type;
    private String extension_id;
    private String integral;
    private String order_handler;
    private String goods_type;
    private String order_amount;
    private String goods_desc;
    /**
     * In the getComment path this field holds the JSON goods_price.
     */
    private String attr_price_desc;
    /**
     * This is a single String, not a collection; any structure inside it is left to the caller to
     * parse.
     */
    private String payment_list;
    private String shipping_status;
    /**
     * This flag is kept as text, so checks must compare strings rather than booleans.
     */
    private String allow_comment;
    private String custom_order_status;
    private String extension_code;
    private String goods_format_pound;

    public String getGoods_format_pound() {
        return goods_format_pound;
    }

    public void setGoods_format_pound(String goods_format_pound) {
        this.goods_format_pound = goods_format_pound;
    }


    public String getExtension_code() {
        return extension_code;
    }

    public void setExtension_code(String extension_code) {
        this.extension_code = extension_code;
    }

    public String getCustom_order_status() {
        return custom_order_status;
    }

    public void setCustom_order_status(String custom_order_status) {
        this.custom_order_status = custom_order_status;
    }

    public String getAllow_comment() {
        return allow_comment;
    }

    public void setAllow_comment(String allow_comment) {
        this.allow_comment = allow_comment;
    }

    public String getShipping_status() {
        return shipping_status;
    }

    public void setShipping_status(String shipping_status) {
        this.shipping_status = shipping_status;
    }

    public String getPayment_list() {
        return payment_list;
    }

    public void setPayment_list(String payment_list) {
        this.payment_list = payment_list;
    }

    public String getAttr_price_desc() {
        return attr_price_desc;
    }

    public void setAttr_price_desc(String attr_price_desc) {
        this.attr_price_desc = attr_price_desc;
    }

    public String getGoods_desc() {
        return goods_desc;
    }

    public void setGoods_desc(String goods_desc) {
        this.goods_desc = goods_desc;
    }

    public String getGoods_attr() {
        return goods_attr;
    }

    public void setGoods_attr(String goods_attr) {
        this.goods_attr = goods_attr;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_attr_id() {
        return goods_attr_id;
    }

    public void setGoods_attr_id(String goods_attr_id) {
        this.goods_attr_id = goods_attr_id;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getBuy_type() {
        return buy_type;
    }

    public void setBuy_type(String buy_type) {
        this.buy_type = buy_type;
    }

    public String getExtension_id() {
        return extension_id;
    }

    public void setExtension_id(String extension_id) {
        this.extension_id = extension_id;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getOrder_handler() {
        return order_handler;
    }

    public void setOrder_handler(String order_handler) {
        this.order_handler = order_handler;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }
}
