package com.galtebex.asxi.airshowlib.util.sax;

import java.util.List;

/**
 * Container object for all the custom menu data related to custom.xml
 *
 */
public class CustomMenu {

    /**
     * Boxed, but toString unboxes it through isOnRight, so it must stay non-null.
     */
    Boolean onRight;
    // [Perspective Type, Perspective Details]
    CustomMenuCategory perspectives;
    // [Layer Type, Layer Details]
    CustomMenuCategory layers;

    /**
     * Default constructor - set onRight to true and create the Perspectives
     * and Layers categories, both ordered.
     */
    public CustomMenu() {
        onRight = true;
        perspectives = new CustomMenuCategory(CustomMenuCategory.CategoryType.Perspectives);
        layers = new CustomMenuCategory(CustomMenuCategory.CategoryType.Layers);
    }

    /**
     * Get a menu item
     * @param type The Category Type of the menu item, Perspectives or Layers
     * @param name the name of the item to get
     * @return the item, or a default CustomMenuItem if none was defined
     */
    public CustomMenuItem getMenuItem(CustomMenuCategory.CategoryType type, String name) {

        // A null type throws NullPointerException in the switch. A missing item yields a fresh
        // CustomMenuItem that is not stored, so changes made to it are not kept.
        switch (type) {
            case Perspectives:
                CustomMenuItem item = perspectives.getItem(name);
                return item == null ? new CustomMenuItem() : item;
            case Layers:
                item = layers.getItem(name);
                return item == null ? new CustomMenuItem() : item;
        }

        // Reached only by a CategoryType constant that has no case above.
        return null;
    }

    /**
     * Add a menu item to the specified category
     * @param type  The Category Type of the menu item: Persepctives or Layers
     * @param item  The menu item to add
     */
    public void addMenuItem(CustomMenuCategory.CategoryType type, CustomMenuItem item) {
        // A type without a case is ignored and the item is dropped.
        switch (type) {
            case Perspectives:
                perspectives.addItem(item);
                break;
            case Layers:
                layers.addItem(item);
                break;
        }
    }

    /**
     * Control whether this category is to be ordered, ordered or unordered.
     * @param type      The Category Type of the menu item: Persepctives or Layers
     * @param ordered   If true, then latter calls to addMenuItem will also be added to the orderedItemList
     */
    public void setOrdered(CustomMenuCategory.CategoryType type, Boolean ordered) {
        // Affects only items added afterwards. Items already added are not written into the
        // ordered list, and switching off does not clear it.
        switch (type) {
            case Perspectives:
                perspectives.setOrdered(ordered);
                break;
            case Layers:
                layers.setOrdered(ordered);
                break;
        }
    }

    /**
     * Get the ordered List<String> of the specified category type. Order is defined by
     * the order in the config xml.
     * @param type  The Category Type:
     * @return the ordered item names, or null if the category is not ordered
     */
    public List<String> getOrderedItemList(CustomMenuCategory.CategoryType type) {
        // Returns the category's live list, not a copy, or null when that category is unordered.
        switch (type) {
            case Perspectives:
                return perspectives.getOrderedItemList();
            case Layers:
                return layers.getOrderedItemList();
        }

        return null;
    }

    public Boolean isOnRight() {return onRight;}

    public void setOnRight(Boolean onRight) {
        this.onRight = onRight;
    }

    /**
     * User friendly print methods.  Prints out the menu items for Perspectives and Layers.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        String side = (isOnRight() ? "true" : "false") + "\n";
        b.append("Menu: onRight=" + side);

        // Items print in HashMap order, not in configured order.
        b.append(perspectives.toString());
        b.append(layers.toString());
        b.append("\n");

        return b.toString();
    }
}
