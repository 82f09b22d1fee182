/*
 * Builds the store screen from two product lists that MainActivity holds in static fields. Each
 * list gets its own vertical RecyclerView and its own PurchaseItemsAdapter. Both adapters share
 * one click listener, which passes the tapped product to MainActivity's billing client to open the
 * purchase flow. The lists are read when the view is created.
 */
package com.bravaria.clairvoyancecrystalball;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The store: the coin packs and the reading packs that MainActivity got from billing. A tap
 * starts the purchase on MainActivity's billing client, which credits a paid purchase.
 */
public class StoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        PurchaseItemsAdapter.OnItemClickListener buyListener = new PurchaseItemsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SkuDetails item) {
                // The cast holds only while MainActivity hosts this fragment; under any other host
                // it throws ClassCastException.
                MainActivity mainActivity = (MainActivity) requireActivity();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(item)
                        .build();
                // launchBillingFlow takes an Activity, so the host activity is passed rather than
                // the fragment. The returned result is not checked here.
                mainActivity.billingClient.launchBillingFlow(mainActivity, flowParams);
            }
        };

        showProducts(view.findViewById(R.id.rv_coins), MainActivity.skuCoinsDetailslist, buyListener);
        showProducts(view.findViewById(R.id.rv_spins), MainActivity.skuSpinsDetailslist, buyListener);

        return view;
    }

    /**
     * Sets up one list in this order: a vertical layout manager, a new adapter bound to the shared
     * buy listener, attaching the adapter, then handing it the products.
     */
    private void showProducts(RecyclerView recycler, List<SkuDetails> products, PurchaseItemsAdapter.OnItemClickListener buyListener) {
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        PurchaseItemsAdapter adapter = new PurchaseItemsAdapter(getContext(), buyListener);
        recycler.setAdapter(adapter);
        adapter.insertData(products);
    }

    /**
     * A callback type that carries a number of readings as an Integer. Nothing in this class calls
     * it.
     */
    public interface FragmentStoreSpinsListener {
        void onInputStoreSpin(Integer spins);
    }
}
