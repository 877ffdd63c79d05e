/*
 * Holds a price table as Strings, one field per combination of paper size (A3, A4, 4x6), single or
 * duplex printing and the cor and copy variants, plus creation and modification times. The Gson
 * @SerializedName annotations tie the four 4x6 fields to JSON keys that start with a digit, which
 * a Java field name cannot. The other fields rely on their own names matching the keys. Every
 * accessor returns or stores the raw String with no parsing or validation, so turning a price into
 * a number is left to the caller.
 */
package cn.edu.brarador.cqutprint.api.domain;

import com.google.gson.annotations.SerializedName;

public class PrintPriceBean {

    /**
     * A3 has six price fields: single and duplex, each in plain, cor and copy form, with no
     * combined cor_copy pair.
     */
    private String a3_online_single_copy_price;
    private String a3_online_duplex_cor_price;
    private String a3_online_duplex_price;
    /**
     * Both timestamps are raw Strings; no date parsing or ordering check happens here.
     */
    private String modifytime;
    private String a3_online_single_price;
    /**
     * A4 is the only size with all four variants per side, including the combined cor_copy for
     * single and duplex, giving eight fields.
     */
    private String a4_online_duplex_cor_price;
    private String a4_online_single_cor_copy_price;
    private String a4_online_duplex_copy_price;
    private String a3_online_single_cor_price;
    private String a3_online_duplex_copy_price;
    private String a4_online_duplex_cor_copy_price;
    private String a4_online_single_copy_price;
    private String createtime;
    private String a4_online_single_price;
    private String a4_online_duplex_price;
    private String a4_online_single_cor_price;

    /**
     * Gson reads the JSON key 4x6_online_single_price into this field and writes it back under
     * that name. Without the annotation, Gson would match the key _$4x6_online_single_price and
     * leave the digit-led key unread.
     */
    @SerializedName("4x6_online_single_price")
    private String _$4x6_online_single_price;
    /**
     * Same mapping for the cor variant. The 4x6 size has only plain and cor prices for each side,
     * with no copy fields.
     */
    @SerializedName("4x6_online_single_cor_price")
    private String _$4x6_online_single_cor_price;
    /**
     * Maps the digit-led duplex key onto this field.
     */
    @SerializedName("4x6_online_duplex_price")
    private String _$4x6_online_duplex_price;
    /**
     * Maps the digit-led duplex cor key onto this field.
     */
    @SerializedName("4x6_online_duplex_cor_price")
    private String _$4x6_online_duplex_cor_price;

    /**
     * Accessor names keep the field's _$ prefix, so callers must use get_$4x6_online_single_price
     * and set_$4x6_online_single_price exactly.
     */
    public String get_$4x6_online_single_price() {
        return _$4x6_online_single_price;
    }

    public void set_$4x6_online_single_price(String _$4x6_online_single_price) {
        this._$4x6_online_single_price = _$4x6_online_single_price;
    }

    /**
     * Every String field starts as null, and Gson leaves a field unset when its key is missing, so
     * any absent price reads as null here. Callers must check for null before parsing.
     */
    public String getA4_online_single_price() {
        return a4_online_single_price;
    }

    public void setA4_online_single_price(String a4_online_single_price) {
        this.a4_online_single_price = a4_online_single_price;
    }

    public String getA4_online_single_cor_copy_price() {
        return a4_online_single_cor_copy_price;
    }

    public void setA4_online_single_cor_copy_price(String a4_online_single_cor_copy_price) {
        this.a4_online_single_cor_copy_price = a4_online_single_cor_copy_price;
    }

    public String getA4_online_duplex_cor_copy_price() {
        return a4_online_duplex_cor_copy_price;
    }

    public void setA4_online_duplex_cor_copy_price(String a4_online_duplex_cor_copy_price) {
        this.a4_online_duplex_cor_copy_price = a4_online_duplex_cor_copy_price;
    }

    public String get_$4x6_online_single_cor_price() {
        return _$4x6_online_single_cor_price;
    }

    public void set_$4x6_online_single_cor_price(String _$4x6_online_single_cor_price) {
        this._$4x6_online_single_cor_price = _$4x6_online_single_cor_price;
    }

    public String getA4_online_single_copy_price() {
        return a4_online_single_copy_price;
    }

    public void setA4_online_single_copy_price(String a4_online_single_copy_price) {
        this.a4_online_single_copy_price = a4_online_single_copy_price;
    }

    public String getA3_online_duplex_price() {
        return a3_online_duplex_price;
    }

    public void setA3_online_duplex_price(String a3_online_duplex_price) {
        this.a3_online_duplex_price = a3_online_duplex_price;
    }

    public String getA3_online_duplex_copy_price() {
        return a3_online_duplex_copy_price;
    }

    public void setA3_online_duplex_copy_price(String a3_online_duplex_copy_price) {
        this.a3_online_duplex_copy_price = a3_online_duplex_copy_price;
    }

    public String getA4_online_duplex_price() {
        return a4_online_duplex_price;
    }

    public void setA4_online_duplex_price(String a4_online_duplex_price) {
        this.a4_online_duplex_price = a4_online_duplex_price;
    }

    public String getA4_online_duplex_copy_price() {
        return a4_online_duplex_copy_price;
    }

    public void setA4_online_duplex_copy_price(String a4_online_duplex_copy_price) {
        this.a4_online_duplex_copy_price = a4_online_duplex_copy_price;
    }

    public String getA3_online_single_price() {
        return a3_online_single_price;
    }

    public void setA3_online_single_price(String a3_online_single_price) {
        this.a3_online_single_price = a3_online_single_price;
    }

    public String getA4_online_duplex_cor_price() {
        return a4_online_duplex_cor_price;
    }

    public void setA4_online_duplex_cor_price(String a4_online_duplex_cor_price) {
        this.a4_online_duplex_cor_price = a4_online_duplex_cor_price;
    }

    public String get_$4x6_online_duplex_cor_price() {
        return _$4x6_online_duplex_cor_price;
    }

    public void set_$4x6_online_duplex_cor_price(String _$4x6_online_duplex_cor_price) {
        this._$4x6_online_duplex_cor_price = _$4x6_online_duplex_cor_price;
    }

    /**
     * Returned unparsed, in whatever format the source supplied.
     */
    public String getModifytime() {
        return modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    public String getA3_online_single_copy_price() {
        return a3_online_single_copy_price;
    }

    public void setA3_online_single_copy_price(String a3_online_single_copy_price) {
        this.a3_online_single_copy_price = a3_online_single_copy_price;
    }

    public String get_$4x6_online_duplex_price() {
        return _$4x6_online_duplex_price;
    }

    public void set_$4x6_online_duplex_price(String _$4x6_online_duplex_price) {
        this._$4x6_online_duplex_price = _$4x6_online_duplex_price;
    }

    public String getA4_online_single_cor_price() {
        return a4_online_single_cor_price;
    }

    public void setA4_online_single_cor_price(String a4_online_single_cor_price) {
        this.a4_online_single_cor_price = a4_online_single_cor_price;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getA3_online_single_cor_price() {
        return a3_online_single_cor_price;
    }

    public void setA3_online_single_cor_price(String a3_online_single_cor_price) {
        this.a3_online_single_cor_price = a3_online_single_cor_price;
    }

    /**
     * Like every other getter here, returns the stored String unchanged, including an empty or
     * non-numeric value.
     */
    public String getA3_online_duplex_cor_price() {
        return a3_online_duplex_cor_price;
    }

    public void setA3_online_duplex_cor_price(String a3_online_duplex_cor_price) {
        this.a3_online_duplex_cor_price = a3_online_duplex_cor_price;
    }
}
