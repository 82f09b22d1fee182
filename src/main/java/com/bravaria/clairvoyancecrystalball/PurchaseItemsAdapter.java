/*
 * Lists store products as tappable rows: each SkuDetails is shown with its title, price and a
 * drawable named after its SKU, and a tap hands that SkuDetails to the listener given at
 * construction. insertData appends and updateData replaces the rows; both compute a DiffUtil
 * result against the current list before changing it and then dispatch the changes to the adapter.
 */
package com.bravaria.clairvoyancecrystalball;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class PurchaseItemsAdapter extends RecyclerView.Adapter<PurchaseItemsAdapter.MyViewHolder> {
    /**
     * Owned by the adapter: lists passed in are copied into it with addAll, so the caller's list
     * object is never kept.
     */
    List<SkuDetails> dataSource = new ArrayList<>();
    Context context;


    public interface OnItemClickListener {
        void onItemClick(SkuDetails item);
    }

    private final OnItemClickListener listener;

    public PurchaseItemsAdapter(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * The diff is computed first because MyDiffUtilCallback is given dataSource itself, which is
     * changed right after; the new rows are then appended after any existing ones.
     */
    public void insertData(List<SkuDetails> dataList) {
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyDiffUtilCallback(dataSource, dataList));
        dataSource.addAll(dataList);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * After this call the rows match dataList exactly; an empty dataList empties the list.
     */
    public void updateData(List<SkuDetails> dataList) {
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyDiffUtilCallback(dataSource, dataList));
        dataSource.clear();
        dataSource.addAll(dataList);
        diffResult.dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(dataSource.get(position), this.listener);
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView purchaseItemName;
        TextView purchaseItemPrice;
        ImageView purchaseItemImage;
        ConstraintLayout container;

        public MyViewHolder(View itemView) {
            super(itemView);
            purchaseItemName = itemView.findViewById(R.id.productName);
            purchaseItemPrice = itemView.findViewById(R.id.productPrice);
            purchaseItemImage = itemView.findViewById(R.id.productImage);
            container = itemView.findViewById(R.id.container);

        }


        public void bind(final SkuDetails purchaseItem, final OnItemClickListener listener) {

            // Strips the app name, in either of the two exact forms shown, from the store title;
            // e.g. "50 Coins (Real Clairvoyance Crystal Ball)" shows as "50 Coins", and any other
            // title is shown unchanged.
            purchaseItemName.setText(purchaseItem.getTitle().replace(" (Real Clairvoyance Crystal Ball)", "").replace(" (Bola de Cristal Clarividente)", ""));
            purchaseItemPrice.setText(purchaseItem.getPrice());
            // The image is looked up by the SKU string, so a product coins_1_50 needs a drawable
            // of that name; getIdentifier returns 0 when none exists.
            purchaseItemImage.setImageResource(getDrawableIdentifier(context,purchaseItem.getSku()));
            // A new click listener is set on every bind, replacing the old one, so a recycled row
            // reports the item it currently shows.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(purchaseItem);
                }
            });
        }
    }
    private int getDrawableIdentifier(Context context, String imageName) {

        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

}
