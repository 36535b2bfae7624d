package com.galtebex.asxi.airshowlib.util.sax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Container for a CustomMenu Category
 *
 */
public class CustomMenuCategory {

    // The set of CustomMenuItems for this category
    HashMap<String, CustomMenuItem> items;
    //If ordered, then the order matters
    List<String> orderedItemList = new ArrayList<> ();

    //The type Perspective or Layer
    CategoryType type;
    //Is this category ordered?
    Boolean ordered = false;

    public enum CategoryType {
        Perspectives, Layers
    }

    /**
     * Constructor for a menu category. Sets ordered to true and initializes
     * the items map.
     * @param type  The CategoryType: Perspeives or Layers
     */
    public CustomMenuCategory(CategoryType type) {
        this.type = type;
        this.items = new HashMap<>();
        // Overrides the field default of false, so every new category starts ordered.
        ordered = true;
    }

    public HashMap<String, CustomMenuItem> getItems() {
        return items;
    }

    public void setItems(HashMap<String, CustomMenuItem> items) {
       // The new map carries no order, so ordering is switched off and the old names are cleared.
       // The map is kept by reference, not copied.
       this.ordered = false;
        this.orderedItemList.clear();
        this.items = items;
    }

    public CategoryType getType() {
        return type;
    }

    public void setType(CategoryType type) {
        this.type = type;
    }

    public CustomMenuItem getItem(String name){
        return items.get(name);
    }

    public void setOrdered(Boolean ordered) {
       this.ordered = ordered;
    }

    public Boolean isOrdered() {
        return this.ordered;
    }

    public List<String> getOrderedItemList() {
        // Null rather than an empty list when unordered, so callers must check before iterating.
        if(!ordered) {
            return null;
        }

        return orderedItemList;
    }

    public void addItem(CustomMenuItem item) {
        if(ordered) {
            // A repeated name is listed twice while the map keeps only the latest item. A null
            // item throws NullPointerException.
            orderedItemList.add(item.getName());
        }
        items.put(item.getName(), item);
    }

    public String toString() {
        StringBuilder b = new StringBuilder();

        if(type == CategoryType.Perspectives){
            b.append("Perspectives:\n");
        } else if(type == CategoryType.Layers) {
            b.append("Layers:\n");
        }

        // HashMap order, independent of orderedItemList.
        Collection<CustomMenuItem> c = items.values();
        for(CustomMenuItem it : c){
            b.append("\t");
            b.append(it.toString());
            b.append("\n");
        }

        return b.toString();
    }
}
