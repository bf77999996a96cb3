// Stand-in for BaseRecyclerViewAdapterHelper v2: MultiItemEntity.
package com.chad.library.adapter.base.entity;

/** A row whose layout is chosen by its type (see BaseMultiItemQuickAdapter.addItemType). */
public interface MultiItemEntity {
    int getItemType();
}
