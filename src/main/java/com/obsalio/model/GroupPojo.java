/*
 * Holds one group-goods record: nine String fields with paired accessors plus an int position. It
 * implements Serializable, so instances can be written with Java serialization; every field is a
 * String or an int, and both serialize directly. Nothing is validated or derived, so unset String
 * fields stay null.
 */
package com.obsalio.model;

import java.io.Serializable;

public class GroupPojo implements Serializable {
    /**
     * goods_price and formated_goods_price are independent; setting one does not update the other.
     */
    private String goods_price;
    private String formated_goods_price;
    private String goods_id;
    private String group_id;
    private String goods_img;
    private String goods_name;
    private String base_number;
    private String goods_thumb;
    private String short_name;
    /**
     * This is the only non-String field. It is 0 until setPosition is called, and nothing here
     * checks it against any list size.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_price() {
        return this.goods_price;
    }

    public void setFormated_goods_price(String formated_goods_price) {
        this.formated_goods_price = formated_goods_price;
    }

    public String getFormated_goods_price() {
        return this.formated_goods_price;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_id() {
        return this.goods_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id() {
        return this.group_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_name() {
        return this.goods_name;
    }

    public void setBase_number(String base_number) {
        this.base_number = base_number;
    }

    public String getBase_number() {
        return this.base_number;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public String getGoods_thumb() {
        return this.goods_thumb;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getShort_name() {
        return this.short_name;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getGoods_img() {
        return this.goods_img;
    }

}
