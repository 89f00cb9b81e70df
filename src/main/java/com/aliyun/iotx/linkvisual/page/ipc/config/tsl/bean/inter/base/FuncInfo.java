/*
 * Pairs a boolean flag with an ordered list of InterParam entries and gives the pair value
 * equality: two instances are equal when the flags match and both lists are null or equal element
 * by element in the same order, using InterParam's own equals.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base;

import java.io.Serializable;
import java.util.LinkedList;

public class FuncInfo implements Serializable {
    public boolean           hasFunc;
    public LinkedList<InterParam> params;

    public FuncInfo() {

    }

    public FuncInfo(boolean hasFunc, LinkedList<InterParam> params) {
        this.hasFunc = hasFunc;
        this.params = params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FuncInfo)) {
            return false;
        }

        FuncInfo funcInfo = (FuncInfo) o;

        if (isHasFunc() != funcInfo.isHasFunc()) {
            return false;
        }
        return getParams() != null ? getParams().equals(funcInfo.getParams()) : funcInfo.getParams() == null;
    }

    public LinkedList<InterParam> getParams() {
        return params;
    }

    @Override
    public int hashCode() {
        // Matches equals: the flag counts as 1 or 0, and then the list hash is mixed in with the
        // multiplier 31. True with a null list gives 31, and false with a null list gives 0.
        int result = isHasFunc() ? 1 : 0;
        result = 31 * result + (getParams() != null ? getParams().hashCode() : 0);
        return result;
    }

    public boolean isHasFunc() {
        return hasFunc;
    }

    public void setHasFunc(boolean hasFunc) {
        this.hasFunc = hasFunc;
    }

    public void setParams(LinkedList<InterParam> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "FuncInfo{" +
                "hasFunc=" + hasFunc +
                ", params=" + (params != null ? params.toString() : "null") +
                '}';
    }
}
