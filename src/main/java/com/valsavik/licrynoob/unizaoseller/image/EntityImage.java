package com.valsavik.licrynoob.unizaoseller.image;

/**
 * 图片实体Bean
 */
public class EntityImage {

    public String path;// 图片路径

    public String name;// 图片名

    public long time;// 加入时间

    public EntityImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityImage && this.path.equalsIgnoreCase(((EntityImage) o).path);
    }

    @Override
    public int hashCode() {
        return path.toLowerCase().hashCode();
    }
}
