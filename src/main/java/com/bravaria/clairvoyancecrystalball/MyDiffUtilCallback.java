package com.bravaria.clairvoyancecrystalball;

import androidx.recyclerview.widget.DiffUtil;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Compares two lists of products for PurchaseItemsAdapter: the same product id is the same item,
 * and an unchanged title and price are the same contents.
 */
public class MyDiffUtilCallback extends DiffUtil.Callback {

    private final List<SkuDetails> oldList;
    private final List<SkuDetails> newList;

    public MyDiffUtilCallback(List<SkuDetails> oldList, List<SkuDetails> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getSku().equals(newList.get(newItemPosition).getSku());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SkuDetails oldItem = oldList.get(oldItemPosition);
        SkuDetails newItem = newList.get(newItemPosition);
        return oldItem.getTitle().equals(newItem.getTitle()) && oldItem.getPrice().equals(newItem.getPrice());
    }
}
