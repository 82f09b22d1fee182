/*
 * Shows the spells the user has active, plus six buttons that each open a spell's screen in the
 * navigation graph. Six SpellsItems are built from string resources, and whether each is active is
 * kept as a boolean in the Values preferences under Love, Success, Family, Health, Money or Luck.
 * onCreateView must build the items before loadCurrentSpells turns the stored flags into
 * SpellsList, and must build that list before buildRecyclerView hands it to the adapter.
 * insertSpell and removeSpell change that same list, refresh the adapter and write the matching
 * flag.
 */
package com.bravaria.clairvoyancecrystalball;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravaria.clairvoyancecrystalball.spells.AdapterSpellsItems;
import com.bravaria.clairvoyancecrystalball.spells.SpellsItems;

import java.util.ArrayList;

public class SpellsFragment extends Fragment {


    public RecyclerView recycler;
    /**
     * The list object the adapter is built with; insertSpell and removeSpell change it in place
     * and then notify the adapter, while loadCurrentSpells replaces it with a new one.
     */
    private ArrayList<SpellsItems> SpellsList;
    public AdapterSpellsItems adapter;

    private Button BtnLove, BtnSuccess, BtnFamily, BtnHealth, BtnMoney, BtnLuck, BtnRemoveLove, BtnRemoveSuccess, BtnRemoveFamily, BtnRemoveLuck, BtnRemoveMoney, BtnRemoveHealth;

    private long mLoveEndTime;
    private static final long START_TIME_IN_MILLIS = 15000;
    private long timeLeftLoveMilliseconds = 15000;
    /**
     * insertSpell and removeSpell map a spell to its preference key by reference, so only these
     * instances get a key; they are rebuilt on every onCreateView.
     */
    private SpellsItems Love, Success, Family, Health, Money, Luck;
    private LinearLayout ll_no_spells;
    private TextView tv_active_spells_text, tv_description;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_spells, container, false);

        ConstraintLayout constraintLayout = view.findViewById(R.id.layout);
        // The layout's background must be an AnimationDrawable or this cast throws; frames fade in
        // over 2000 ms and out over 4000 ms.
        AnimationDrawable animationDrawable = (AnimationDrawable) constraintLayout.getBackground();
        animationDrawable.setEnterFadeDuration(2000);
        animationDrawable.setExitFadeDuration(4000);
        animationDrawable.start();

        // Must run before loadCurrentSpells, which adds these objects; otherwise active spells
        // would be added as null entries.
        setLanguageItems();
        recycler = view.findViewById(R.id.spellsRecyclerView);

        BtnLove = view.findViewById(R.id.btn_love_add);
        BtnSuccess = view.findViewById(R.id.btn_success_add);
        BtnFamily = view.findViewById(R.id.btn_family_add);
        BtnHealth = view.findViewById(R.id.btn_health_add);
        BtnMoney = view.findViewById(R.id.btn_money_add);
        BtnLuck = view.findViewById(R.id.btn_luck_add);

        tv_active_spells_text = view.findViewById(R.id.textView9);
        ll_no_spells = view.findViewById(R.id.ll_nospells);
        tv_description = view.findViewById(R.id.tv_description);

        // loadCurrentSpells edits the three views found above and creates SpellsList, which
        // buildRecyclerView needs, so the order here matters.
        loadCurrentSpells();
        buildRecyclerView();

        // Each add button only navigates to its spell's destination; nothing here changes
        // SpellsList.
        BtnLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(view).navigate(R.id.spellLoveFragment);
            }
        });
        BtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(view).navigate(R.id.storeSpellSuccessFragment);
            }
        });
        BtnFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(view).navigate(R.id.storeSpellFamilyFragment);
            }
        });
        BtnHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(view).navigate(R.id.storeSpellHealthFragment);
            }
        });
        BtnMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(view).navigate(R.id.storeSpellMoneyFragment);
            }
        });
        BtnLuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(view).navigate(R.id.storeSpellLuckFragment);
            }
        });


        return view;
    }

    /**
     * Titles and descriptions are read from resources so they follow the current locale; each call
     * creates new objects.
     */
    public void setLanguageItems() {
        Love = new SpellsItems(getResources().getString(R.string.love_title),
                getResources().getString(R.string.love_desc),
                R.drawable.love_heart
        );
        Success = new SpellsItems(getResources().getString(R.string.success_title),
                getResources().getString(R.string.success_desc),
                R.drawable.success
        );
        Family = new SpellsItems(getResources().getString(R.string.family_title),
                getResources().getString(R.string.family_desc),
                R.drawable.family
        );

        Health = new SpellsItems(getResources().getString(R.string.health_title),
                getResources().getString(R.string.health_desc),
                R.drawable.health
        );
        Money = new SpellsItems(getResources().getString(R.string.money_title),
                getResources().getString(R.string.money_desc),
                R.drawable.money
        );
        Luck = new SpellsItems(getResources().getString(R.string.luck_title),
                getResources().getString(R.string.luck_desc),
                R.drawable.clover_icon
        );

    }

    /**
     * The spell is appended and its flag set without checking the list, so adding a spell already
     * shown gives a second row while the flag simply stays true. requireActivity below throws
     * IllegalStateException if the fragment is detached, unlike removeSpell, which checks isAdded.
     */
    public void insertSpell(SpellsItems spell) {
        String SpellName = null;
        SpellsList.add(spell);
        adapter.notifyDataSetChanged();

        // Identity comparison; the key chosen here is the one loadCurrentSpells reads back.
        if (spell == Love) {
            SpellName = "Love";
        } else if (spell == Success) {
            SpellName = "Success";
        } else if (spell == Family) {
            SpellName = "Family";
        } else if (spell == Health) {
            SpellName = "Health";
        } else if (spell == Money) {
            SpellName = "Money";
        } else if (spell == Luck) {
            SpellName = "Luck";
        }

        SharedPreferences sp = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SpellName, true);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // an immediate loadCurrentSpells already sees the new flag.
        editor.apply();
    }

    public void removeSpell(SpellsItems spell) {
        // When the fragment is not attached, neither the list nor the stored flag changes.
        if (isAdded()) {
            String SpellName = null;
            // ArrayList.remove deletes only the first equal entry; a spell not in the list leaves
            // it unchanged, yet its flag is still written false.
            SpellsList.remove(spell);
            adapter.notifyDataSetChanged();
            if (spell == Love) {
                SpellName = "Love";
            } else if (spell == Success) {
                SpellName = "Success";
            } else if (spell == Family) {
                SpellName = "Family";
            } else if (spell == Health) {
                SpellName = "Health";
            } else if (spell == Money) {
                SpellName = "Money";
            } else if (spell == Luck) {
                SpellName = "Luck";
            }

            SharedPreferences sp = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(SpellName, false);
            editor.apply();
        }
    }


    /**
     * The list is always rebuilt in the fixed order Love, Money, Success, Family, Health, Luck, so
     * spells inserted as Luck then Love reappear as Love then Luck after the view is recreated.
     */
    public void loadCurrentSpells() {
        SpellsList = new ArrayList<>();
        SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        boolean loveSpell = preferences.getBoolean("Love", false);
        boolean moneySpell = preferences.getBoolean("Money", false);
        boolean successSpell = preferences.getBoolean("Success", false);
        boolean familySpell = preferences.getBoolean("Family", false);
        boolean healthSpell = preferences.getBoolean("Health", false);
        boolean luckSpell = preferences.getBoolean("Luck", false);


        if (loveSpell) {
            SpellsList.add(Love);
        }
        if (moneySpell) {
            SpellsList.add(Money);
        }
        if (successSpell) {
            SpellsList.add(Success);
        }
        if (familySpell) {
            SpellsList.add(Family);
        }
        if (healthSpell) {
            SpellsList.add(Health);
        }
        if (luckSpell) {
            SpellsList.add(Luck);
        }
        // Only switches the screen to its active-spells state; with no flag set, the views keep
        // their layout defaults.
        if (loveSpell || moneySpell || successSpell || familySpell || healthSpell || luckSpell) {
            tv_active_spells_text.setVisibility(View.VISIBLE);
            ll_no_spells.setVisibility(View.GONE);
            tv_description.setText(R.string.spells_desc_2);
        }
    }


    public void buildRecyclerView() {
        // Vertical list; the adapter is given SpellsList, which is why insertSpell and removeSpell
        // notify it after changing that list.
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new AdapterSpellsItems(SpellsList);
        recycler.setAdapter(adapter);
    }

}
