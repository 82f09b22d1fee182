package com.bravaria.clairvoyancecrystalball.spells;

/**
 * One spell of the Spells list: its title, its description and its icon's drawable id.
 */
public class SpellsItems {

    private final String title;
    private final String info;
    private final int icon;

    public SpellsItems(String title, String info, int icon) {
        this.title = title;
        this.info = info;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public int getIcon() {
        return icon;
    }
}
