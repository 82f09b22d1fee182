/*
 * Feeds a RecyclerView from a list of spell entries, one row per entry. onCreateViewHolder
 * inflates the row layout, the holder looks up its title, description and image views once, and
 * onBindViewHolder copies the entry at the given position into them. The adapter keeps the
 * caller's list itself rather than a copy, so changes to it appear only after the adapter is
 * notified.
 */
package com.bravaria.clairvoyancecrystalball.spells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.ArrayList;

public class AdapterSpellsItems extends RecyclerView.Adapter<AdapterSpellsItems.ViewHolderSpells>{


    ArrayList<SpellsItems> ListOfSpells;



    public AdapterSpellsItems(ArrayList<SpellsItems> SpellsItems){
        this.ListOfSpells = SpellsItems;

    }

    @Override
    public AdapterSpellsItems.ViewHolderSpells onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the item view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_spell_item, null, false);
        return new ViewHolderSpells(view);
    }


    //Bind the list values to the xml views
    @Override
    public void onBindViewHolder(AdapterSpellsItems.ViewHolderSpells holder, int position) {
        holder.SpellTitle.setText(ListOfSpells.get(position).getTitle());
        holder.SpellDescription.setText(ListOfSpells.get(position).getInfo());
        // getIcon must return a drawable resource id, since it goes straight to setImageResource.
        holder.SpellImage.setImageResource(ListOfSpells.get(position).getIcon());

    }


    //Count the number of items in the array and return it
    @Override
    public int getItemCount() {

        return ListOfSpells.size();
    }

    public class ViewHolderSpells extends RecyclerView.ViewHolder {
        TextView SpellTitle;
        TextView SpellDescription;
        ImageView SpellImage;


        public ViewHolderSpells(View itemView) {
            super(itemView);
            SpellTitle = itemView.findViewById(R.id.item_title);
            SpellDescription = itemView.findViewById(R.id.item_description);
            SpellImage = itemView.findViewById(R.id.item_photo);


        }
    }
}
