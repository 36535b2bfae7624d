/*
 * Builds one row of the world clocks city editor as a RelativeLayout that holds two pairs of
 * children: a plus image with an add label, and a city name with a remove button. updateItem picks
 * which pair is visible from the item's add flag, so one view can serve either role. Sizes and
 * positions come from CssParser boxes looked up by language. The row is made wider than the editor
 * box by the remove button's width, with a matching negative right margin. onTouch tests the touch
 * against each child's hit rectangle and leaves the matched tag in itemTag for getItemTag.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

public class CitiesEditorItem extends RelativeLayout implements OnTouchListener {
    /**
     * Horizontal distance the remove button moves with a swipe, equal to the remove box width;
     * onTouch shifts the remove hit rectangle left by this amount.
     */
    private int _swipeAmount = 0;

    /**
     * Tag put on the plus image; onTouch compares child tags against it ignoring case.
     */
    public static String ADD_CITY_TAG = "add";
    /**
     * Tag of the child onTouch checked last, or "" when that child has no String tag.
     */
    String itemTag = "";

    FontRecordInfo _placenameFont;
    Rectangle _placenameRect;
    TextView _tvPlacename;

    ImageButton _btnRemove;
    String _removeImagePath;
    Rectangle _removeRect;

    ImageView _plusImage;
    String _plusImagePath;
    Rectangle _plusRect;

    TextView _tvAddTExt;
    String _addStr;
    Rectangle _addRect;
    FontRecordInfo _addFont;

    /**
     *
     * @param context
     * @param cssFileContentStr parser holding the item styles
     * @param twoletLangID
     * @param poiCityItem
     */
    @SuppressLint("ClickableViewAccessibility")
    public CitiesEditorItem(Context context, CssParser cssFileContentStr, String twoletLangID, POICityItem poiCityItem) {
        super(context);

        setPadding(0, 0, 0, 0);

        // Editor box information
        Rectangle newRect = cssFileContentStr.getBoxInfo(twoletLangID, "Cities_Editor");

        // Item remove box information
        _removeRect = cssFileContentStr.getBoxInfo(twoletLangID, "Cities_Editor_Item_Remove");
        // The swipe distance is tied to the remove box, so a swipe of this size exposes exactly
        // the remove button.
        _swipeAmount = _removeRect.getWidth();

        // Item box information
        Rectangle viewRect = cssFileContentStr.getBoxInfo(twoletLangID, "Cities_Editor_Item");

        // Row width is the editor width plus the remove width. For example, an editor 600 wide and
        // a remove box 100 wide give a 700-pixel row, and the -100 right margin lets the last 100
        // pixels reach past the parent's right edge.
        RelativeLayout.LayoutParams viewLayoutParam = new RelativeLayout.LayoutParams(
                newRect.getWidth() + _removeRect.getWidth(), viewRect.getHeight());
        viewLayoutParam.setMargins(0, 0, 0 - _removeRect.getWidth(), 0);
        this.setLayoutParams(viewLayoutParam);

        String viewBackgroundImagePath = SystemUtilities.getLocalFilesFolder()
                + "/asxi/web/content/3d/images/world_clocks/cities_editor_item_default.png";
        ImageView background = Utilities.createImageView(context, viewBackgroundImagePath,
                cssFileContentStr.getBoxInfo(twoletLangID, "Cities_Editor_Item"));
        // Only the drawable of the created ImageView becomes the row background; the ImageView
        // itself is never added as a child.
        this.setBackground(background.getDrawable());

        // Add item Image button effectiveArea
        _plusRect = cssFileContentStr.getBoxInfo(twoletLangID, "Cities_Editor_Item_Add");

        // Add item image (plus)
        _plusImagePath = SystemUtilities.getLocalFilesFolder()
                + "/asxi/web/content/3d/images/world_clocks/cities_editor_add.png";
        _plusImage = Utilities.createImageView(context, _plusImagePath, _plusRect);
        _plusImage.setTag(ADD_CITY_TAG);

        // Add item font
        _addFont = cssFileContentStr.getFontInfo(twoletLangID, "Cities_Editor_Add_Text");
        // text "ADD" effectiveArea
        _addRect = cssFileContentStr.getBoxInfo(twoletLangID, "Cities_Editor_Add_Text");
        // text "ADD"
        _addStr = NativeInterface.getInfoSpellingLan(AirshowEnum.InfoID.WorldClocksAddCity.getId(), twoletLangID);
        // When no spelling exists for the language, the enum's own name is used as the label.
        if (_addStr == null || _addStr.length() == 0) {
            _addStr = AirshowEnum.InfoID.WorldClocksAddCity.getName();
        }
        _tvAddTExt = Utilities.createTextView(context, _addStr, _addFont, _addRect);
        _tvAddTExt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Add item plus image and text to parent
        this.addView(_plusImage);
        // Children are added as plus image, add text, place name, then remove button, and onTouch
        // visits them in this order.
        this.addView(_tvAddTExt);

        // Item name font
        _placenameFont = cssFileContentStr.getFontInfo(twoletLangID, "Cities_Editor_Placename");
        // item name
        _placenameRect = cssFileContentStr.getBoxInfo(twoletLangID, "Cities_Editor_Placename");

        // The name shown here comes from the item given at construction; updateItem replaces it on
        // every bind.
        _tvPlacename = Utilities.createTextView(context, poiCityItem.getCityName(), _placenameFont, _placenameRect);
        _tvPlacename.setPadding(0, 0, 0, 0);

        // Remove item image button
        _removeImagePath = SystemUtilities.getLocalFilesFolder()
                + "/asxi/web/content/3d/images/world_clocks/cities_editor_remove_default.png";
        _btnRemove = Utilities.createImageButton(context, _removeImagePath, _removeRect);
        // onTouch matches this "remove" tag ignoring case.
        _btnRemove.setTag("remove");
        _btnRemove.setPadding(0, 0, 0, 0);
        this.addView(_tvPlacename);
        this.addView(_btnRemove);
    }

    /**
     * Called on each bind. It shows the plus image and add text for an add item, or else the name
     * and remove button. The hidden pair is set GONE, so it takes no room in the layout.
     */
    public void updateItem(POICityItem poiCityItem) {
        boolean isAddBtnItem = poiCityItem.isAddItem();

        _tvPlacename.setText(poiCityItem.getCityName());
        // The name view carries its POICityItem as tag. Because that tag is not a String, onTouch
        // reads it as an empty tag.
        _tvPlacename.setTag(poiCityItem);

        if (isAddBtnItem) {
            // show + && Add
            _plusImage.setVisibility(View.VISIBLE);
            _tvAddTExt.setVisibility(View.VISIBLE);

            // City Name is hidden
            _tvPlacename.setVisibility(View.GONE);
            // do not show remove
            _btnRemove.setVisibility(View.GONE);
        } else {
            // remove plus image && Add
            _plusImage.setVisibility(View.GONE);
            _tvAddTExt.setVisibility(View.GONE);

            _tvPlacename.setVisibility(View.VISIBLE);
            // show remove btn
            _btnRemove.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch first restarts the cities editor timer, whether or not it lands on a button.
        MainApp.resetCitiesEditorTimer(MainApp.getWCCitiesEditor());

        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            Rect hitRect = new Rect();

            child.getHitRect(hitRect);

            // The tag is reset for each child, so a child without a String tag does not keep the
            // previous child's tag.
            itemTag = "";

            if (child.getTag() != null && child.getTag() instanceof String) {

                itemTag = (String) child.getTag();
            }

            // A visible remove rect moves left by _swipeAmount and down by the touched view's top.
            // For example, a remove rect spanning 600–700 with a swipe amount of 100 and a view
            // top of 240 becomes 500–600 across and 240 lower.
            if (itemTag.compareToIgnoreCase("remove") == 0 && child.getVisibility() == View.VISIBLE) {
                hitRect.offset(-_swipeAmount, view.getTop());
            } else if (itemTag.compareToIgnoreCase(ADD_CITY_TAG) == 0 && child.getVisibility() == View.VISIBLE) {
                // The add image does not move with the swipe, so only the vertical offset of the
                // touched view is applied.
                hitRect.offset(0, view.getTop());
            }

            Log.v("Airshow", "CityEditorItem OnTouch hitRect = %d, %d, %d, %d",
                    hitRect.left, hitRect.top, hitRect.right, hitRect.bottom);

            if (hitRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                // This is for checking the onClickListener event and
                // distinguishing which action to perform, notice that the
                // remove button is the one which need to be moved along with the swipe action.
                if (itemTag.compareToIgnoreCase("remove") == 0 ||
                        itemTag.compareToIgnoreCase(ADD_CITY_TAG) == 0) {
                    // A hit counts only on the add or remove children. A hit on any other child
                    // falls through and the loop goes on to later children.
                    return true;
                }
            }
        }

        // When nothing matched, itemTag still holds the tag read from the last child, the remove
        // button's "remove". So getItemTag is meaningful only after onTouch returned true.
        return false;
    }

    public String getItemTag() {
        return itemTag;
    }
}
