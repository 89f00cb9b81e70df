package com.aliyun.iot.utils;

/**
 * Marks a list item (its ViewHolder) that InsetDividerDecoration draws a divider under.
 */
public interface Divided {
}
