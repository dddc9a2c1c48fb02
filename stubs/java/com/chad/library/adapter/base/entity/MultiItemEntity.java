// Stand-in for BRVAH 2.x's entity.MultiItemEntity (com.chad.library, 2.x not served).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
