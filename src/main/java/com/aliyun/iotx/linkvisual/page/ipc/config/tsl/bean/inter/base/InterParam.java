/*
 * Holds a value string and a description string. Equality uses both fields, while ordering uses
 * the value alone and is numeric when the value is made of digits. FuncInfo keeps these in a list.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class InterParam implements Serializable, Comparable<InterParam> {

    public String value;

    public String desc;

    public InterParam() {

    }

    public InterParam(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InterParam)) {
            return false;
        }
        InterParam that = (InterParam) o;
        // Either field may be null, and a null field matches only another null field, so value "1"
        // with desc null differs from value "1" with desc "one".
        if (getValue() != null ? !getValue().equals(that.getValue()) : that.getValue() != null) {
            return false;
        }
        return getDesc() != null ? getDesc().equals(that.getDesc()) : that.getDesc() == null;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Hashes value and then desc with the multiplier 31, counting null as 0, so the hash stays
        // consistent with equals.
        int result = getValue() != null ? getValue().hashCode() : 0;
        result = 31 * result + (getDesc() != null ? getDesc().hashCode() : 0);
        return result;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "InterParam{" +
                "value='" + value + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }

    @Override
    public int compareTo(@NonNull InterParam o) {
        // Ordering is numeric only when both values are non-empty digit strings, so "10" sorts
        // after "9". Numeric values sort before all others. Two non-numeric values compare as 0,
        // so a stable sort keeps the order of such items.
        boolean numeric = !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
        boolean otherNumeric = !TextUtils.isEmpty(o.getValue()) && TextUtils.isDigitsOnly(o.getValue());
        if (numeric && otherNumeric) {
            // Integer.parseInt throws NumberFormatException when a digit string exceeds
            // Integer.MAX_VALUE, for example "3000000000".
            return Integer.compare(Integer.parseInt(value), Integer.parseInt(o.getValue()));
        }
        // Exactly one side is numeric here, and returning -1 when this side is numeric puts "7"
        // before "abc".
        if (numeric != otherNumeric) {
            return numeric ? -1 : 1;
        }
        return 0;
    }
}
