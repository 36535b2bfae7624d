package com.galtebex.asxi.airshowlib.util.sax;

/**
 * One menu item of custom.xml (an "item" element of a menu category).
 */
public class CustomMenuItem {
    /**
     * All flags start false, so an item that custom.xml does not list (CustomMenu.getMenuItem hands
     * out a fresh one) is neither offered, active by default nor a quick-select button.
     */
    String name = "";
    boolean enabled = false;
    boolean active = false;
    boolean quickSelect = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isQuickSelect() {
        return quickSelect;
    }

    public void setQuickSelect(boolean quickSelect) {
        this.quickSelect = quickSelect;
    }

    public String toString() {
        return String.format("%s: enable=%b active=%b quick_select=%b", name, enabled, active, quickSelect);
    }
}
