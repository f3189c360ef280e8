/*
 * Holds one folder's name, path, most recent image used as its cover, and all its images; two
 * folders are equal when their paths match, ignoring letter case.
 */
package com.valsavik.licrynoob.unizaoseller.image;

import java.util.List;

/**
 * 文件夹实体Bean
 */
public class EntityFolder {

    public String name;// 文件夹名

    public String path;// 文件夹路径

    public EntityImage cover;// 最近的一张图片

    public List<EntityImage> images;// 某文件夹的所有图片

    @Override
    public boolean equals(Object o) {
        boolean isEqual;
        try {
            EntityFolder other = (EntityFolder) o;
            // Case-insensitive, so paths differing only in capital letters count as the same
            // folder.
            isEqual = this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
            // When o is not an EntityFolder, falls back to identity comparison.
            isEqual = super.equals(o);
        }
        return isEqual;
    }
}
