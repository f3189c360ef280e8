/*
 * Declares the three setup steps BaseActivity calls in order: views, data, then events.
 */
package com.valsavik.licrynoob.unizaoseller.base;

public interface BaseView {
    void initView();

    void initData();

    void initEvent();
}
