package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Adapter for the world clocks city editor
 *
 */
public class CitiesEditorAdapter extends RecyclerView.Adapter<CitiesEditorAdapter.ViewHolder> {

    private final static String TAG = "CitiesEditorAdapter";

    // style data used to build each city item
    private CssParser m_CssParser;
    private String m_twoLetLangId;
    private Context m_context;
    // the data structure for all cities for this POI
    private Vector<POICityItem> m_poiDataList;
    // holders whose views are currently detached from the window
    private Set<ViewHolder> m_invisibleItems;

    /**
     * Adapter for POI City DataSet
     * @param context
     * @param cssParser
     * @param twoLetLangId
     * @param poiDataList
     */
    public CitiesEditorAdapter(Context context, CssParser cssParser, String twoLetLangId, Vector<POICityItem> poiDataList) {
        m_context = context;
        m_CssParser = cssParser;
        m_twoLetLangId = twoLetLangId;
        m_poiDataList = poiDataList;
        // create the instance to store invisible list view items.
        m_invisibleItems = new HashSet<>();
    }

    /**
     * Holder for a single POI city item view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;

        public ViewHolder(View v) {
            super(v);
            layout = v;
        }

        public boolean isSwipedLeft() {
            return _swipedLeft;
        }

        public void setSwipedLeft(boolean swipedLeft) {
            _swipedLeft = swipedLeft;
        }

        private boolean _swipedLeft = false;

    }

    // The view type is the item position (see getItemViewType), so each item gets its own view
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        // viewType is a position, so it must be below the current list size or get() throws.
        Log.v(TAG, "CEA.onCreateViewHolder() %d - %s", viewType, m_poiDataList.get(viewType).getCityName());
        CitiesEditorItem cityEditorItem = new CitiesEditorItem(m_context, m_CssParser, m_twoLetLangId, m_poiDataList.get(viewType));
        return new ViewHolder(cityEditorItem);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Clears any swipe state left on a holder before it shows an item again.
        if (holder.isSwipedLeft()) {
            holder.setSwipedLeft(false);
        }

        Log.v(TAG, "CEA.onBindViewHolder() %d", position);

        POICityItem cityItem = m_poiDataList.get(position);

        CitiesEditorItem cityEditorItem = (CitiesEditorItem) holder.itemView;
        cityEditorItem.updateItem(cityItem);
    }

    /**
     * Returns the live list, so changes made through it reach the adapter without any change
     * notices.
     */
    public Vector<POICityItem> getDataSet() {
        return m_poiDataList;
    }

    /**
     * position must be in range, or Vector.remove throws. The change notice goes out before the
     * removal notice for the same position.
     */
    public void removeAt(int position) {
        Log.v(TAG, "CEA.removeAt(%d) after removal, %d item in dataset", position, m_poiDataList.size());
        m_poiDataList.remove(position);
        notifyItemChanged(position);
        notifyItemRemoved(position);
    }

    // Return the size of the POI City dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return m_poiDataList.size();
     }

    // Method called when view is scrolled out of the screen.
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        m_invisibleItems.add(holder);
    }

    // Method called when view is scrolled into screen.
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        m_invisibleItems.remove(holder);
    }

    /**
     * Holds the live set: holders that were detached and have not been attached again.
     */
    public Set<ViewHolder> getInvisibleItems() {
        return m_invisibleItems;
    }

    /**
     * Returning the position makes every viewType a valid index into m_poiDataList for
     * onCreateViewHolder. After removeAt the positions shift, so a holder's type can name another
     * item; onBindViewHolder still shows the right city through updateItem.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
