/*
 * A multi-item list adapter where each row is an ItemBuilder wrapping an RdItemProvider that
 * supplies the row's view type, layout, data and binding. Before rows reach the parent adapter
 * through the constructor, setNewData or addData, each provider is linked back to this adapter and
 * its type is registered with its layout once, tracked in addedTypes. convert then hands each
 * row's holder and the provider's own data to that provider's bindViewData.
 */
package com.norvebex.base;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseRA extends BaseMultiItemQuickAdapter<BaseRA.ItemBuilder, BaseRA.ViewHold> {
    public final static int TYPE_1 = 1;
    public final static int TYPE_2 = 2;
    public final static int TYPE_3 = 3;
    public final static int TYPE_4 = 4;
    public final static int TYPE_5 = 5;
    public final static int TYPE_6 = 6;
    public final static int TYPE_7 = 7;
    public final static int TYPE_8 = 8;
    public final static int TYPE_9 = 9;
    public final static int TYPE_10 = 10;

    /**
     * Only stored and returned through setCurrentItemView and getCurrentItemView; nothing in this
     * class sets it by itself.
     */
    private ViewHold mCurrentViewHold;
    /**
     * Types already passed to addItemType, so each type keeps the first layout seen for it; a
     * later provider with the same type but another layout id still gets the first layout.
     */
    private ArrayList<Integer> addedTypes = new ArrayList<>();

    public void setCurrentItemView(ViewHold mCurrentViewHold) {
        this.mCurrentViewHold = mCurrentViewHold;
    }

    public ViewHold getCurrentItemView() {
        return mCurrentViewHold;
    }

    /**
     * Starts with no data; types are registered later as data is set or added, or through
     * addItemViewType.
     */
    public BaseRA() {
        super(null);
    }

    public BaseRA(List<ItemBuilder> data) {
        super(data);

        // A null list has no providers to link or types to register.
        if (data == null) return;
        checkAddItemType(data);
    }


    /**
     * Walks every item, not only new types, because each provider must get its mBaseRA set even
     * when its type is already known.
     */
    private void checkAddItemType(List<ItemBuilder> mData) {
        for (ItemBuilder builder : mData) {
            builder.itemProvider.setBaseRA(BaseRA.this);
            if (!addedTypes.contains(builder.getItemType())) {
                addItemType(builder.getItemType(), builder.itemProvider.getLayoutId());
                addedTypes.add(builder.getItemType());
            }
        }
    }

    private void checkAddItemType(ItemBuilder builder) {
        builder.itemProvider.setBaseRA(BaseRA.this);
        if (!addedTypes.contains(builder.getItemType())) {
            addItemType(builder.getItemType(), builder.itemProvider.getLayoutId());
            addedTypes.add(builder.getItemType());
        }
    }

    public static ArrayList<ItemBuilder> createEmptyDataList() {
        return new ArrayList<>();
    }

    /**
     * Registers a type and layout ahead of any data; it shares addedTypes, so items of this type
     * added later are not registered again.
     */
    public void addItemViewType(int rdItemId, int LayoutResId) {
        if (!addedTypes.contains(rdItemId)) {
            addItemType(rdItemId, LayoutResId);
            addedTypes.add(rdItemId);
        }
    }

    @Override
    public void setNewData(List<ItemBuilder> data) {
        // Types are registered before the list reaches the parent adapter, so no row of the new
        // list has an unregistered type.
        if (data != null) checkAddItemType(data);
        super.setNewData(data);
    }

    @Override
    public void addData(Collection<? extends ItemBuilder> newData) {
        // Copied into a List only because checkAddItemType takes one; the parent still adds the
        // original collection.
        checkAddItemType(new ArrayList<>(newData));
        super.addData(newData);
    }

    @Override
    public void addData(ItemBuilder data) {
        checkAddItemType(data);
        super.addData(data);
    }

    @Override
    protected void convert(ViewHold viewHolder, ItemBuilder item) {
        // Binds with the data stored in the provider, so the ItemBuilder is only used to reach its
        // provider.
        item.itemProvider.bindViewData(viewHolder, item.itemProvider.data);
    }

    public static class ViewHold extends BaseViewHolder {
        public ViewHold(View view) {
            super(view);
        }
    }
    /**
     * One per row: holds that row's data and decides its view type, layout and binding; mBaseRA is
     * filled in by the adapter when the row is set or added.
     */
    public abstract static class  RdItemProvider<T>{
        public BaseRA mBaseRA;

        public BaseRA getBaseRA() {
            return mBaseRA;
        }

        public void setBaseRA(BaseRA baseRA) {
            this.mBaseRA = baseRA;
        }

        public T data;

        public RdItemProvider(T data) {
            this.data = data;
        }


        public abstract int getItemType();

        public abstract int getLayoutId();



        public abstract void bindViewData(ViewHold helper, T item);
    }
    /**
     * Adapts a provider to MultiItemEntity so the parent adapter can read each row's type;
     * instances come only from build.
     */
    public static class ItemBuilder implements MultiItemEntity {

        public RdItemProvider itemProvider;

        public static ItemBuilder build(RdItemProvider itemProvider) {
            return new ItemBuilder(itemProvider);
        }

        private ItemBuilder(RdItemProvider itemProvider) {
            this.itemProvider = itemProvider;
        }


        @Override
        public int getItemType() {
            // Delegates to the provider, so the type the parent reads for a row is the same one
            // registered with that provider's layout.
            return itemProvider.getItemType();
        }
    }


}
