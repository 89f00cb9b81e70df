/*
 * Holds the data for one image transition: origin, target, start and end rectangles, the final
 * scale, the scale type and the rotation.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 图片转换信息
 *
 */
public class ImageTransformInfo {
    /**
     * Field initializers run before this body, so the four RectF fields already exist; set copies
     * coordinates, so later changes to the passed rectangles do not affect this object.
     */
    public ImageTransformInfo(RectF imageOriginRect_, RectF imageTargetRect_, RectF imageStartRect_, RectF imageEndRect_,
                              float scale, float rotation, ImageView.ScaleType type_) {
        imageOriginRect.set(imageOriginRect_);
        imageTargetRect.set(imageTargetRect_);
        imageStartRect.set(imageStartRect_);
        imageEndRect.set(imageEndRect_);

        endScale = scale;
        this.scaleType = type_;
        this.rotation = rotation;
    }

    /**
     * 图片原始显示范围信息
     */
    public RectF imageOriginRect = new RectF();
    /**
     * 图片目标显示范围信息
     */
    public RectF imageTargetRect = new RectF();


    /**
     * 图片转换起始范围信息
     */
    public RectF imageStartRect = new RectF();

    /**
     * 图片转换结束范围信息
     */
    public RectF imageEndRect = new RectF();
    /**
     * 图片缩放比例
     */
    public float endScale;
    /**
     * 图片缩放类型
     */
    public ImageView.ScaleType scaleType;
    /**
     * 旋转角度
     */
    public float rotation;
}
