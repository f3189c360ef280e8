/*
 * Callback receiving the wheel and its previous and new current indexes.
 */
package com.valsavik.licrynoob.unizaoseller.widget.wheel;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
