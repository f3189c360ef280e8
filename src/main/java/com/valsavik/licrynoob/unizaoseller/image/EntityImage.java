/*
 * Minimal holder for one image path, set in the constructor and read directly.
 */
package com.valsavik.licrynoob.unizaoseller.image;

/**
 * 图片实体Bean
 */
public class EntityImage {

    public String path;// 图片路径

    public EntityImage(String path) {
        this.path = path;
    }
}
