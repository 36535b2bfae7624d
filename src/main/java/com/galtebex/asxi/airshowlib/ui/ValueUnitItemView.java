/*
 * Shows a value and its unit as two text views in one horizontal row, ordered value then unit, or
 * unit then value when the right-to-left flag is set. The base constructor builds both views from
 * their font records, takes gravity from the value's font style, and leaves both empty until
 * setText is called. The other constructors add RelativeLayout parameters that pin the row at a
 * top and left margin with a fixed size, for use inside a RelativeLayout.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class ValueUnitItemView extends LinearLayout {

    TextView _value, _unit;
    boolean _isRightLeft;

    public ValueUnitItemView(Context context, String value, FontRecordInfo valueRec, String unit, FontRecordInfo unitRec, boolean isRightToLeft) {
        super(context);

        _isRightLeft = isRightToLeft;
        setGravity(Utilities.getGravity(valueRec.getFontStyle()));

        _value = Utilities.createTextView(context, value, valueRec);
        _unit = Utilities.createTextView(context, unit, unitRec);

        addViews();

        // Both views are emptied here, so the value and unit strings passed to the constructor are
        // not left on screen.
        clear();
    }

    /**
     * Margins come from the rectangle's top and left, and the size from its width and height.
     */
    public ValueUnitItemView(Context context, String value, FontRecordInfo valueRec, String unit, FontRecordInfo unitRec, boolean isRightToLeft, Rectangle relativeMargin) {
        this(context, value, valueRec, unit, unitRec, isRightToLeft);

        //Convert to absolute coordinates
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(relativeMargin.getWidth(), relativeMargin.getHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = relativeMargin.GetTop();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = relativeMargin.GetLeft();

        setLayoutParams(layoutParams);
    }

    public ValueUnitItemView(Context context, String value, FontRecordInfo valueRec, String unit, FontRecordInfo unitRec, boolean isRightToLeft, int margLeft, int margTop, int width, int height) {
        this(context, value, valueRec, unit, unitRec, isRightToLeft);

        //Convert to absolute coordinates
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = margTop;
        layoutParams.leftMargin = margLeft;

        setLayoutParams(layoutParams);
    }

    public void setText(String value, String unit) {
        Utilities.setText(_value, value);
        Utilities.setText(_unit, unit);
    }

    /**
     * The 4-pixel right padding always goes on whichever view comes first, which creates the gap
     * between value and unit.
     */
    private void addViews() {
        if (_isRightLeft) {
            _value.setPadding(0, 0, 0, 0);
            _unit.setPadding(0, 0, 4, 0);

            addView(_unit);
            addView(_value);
        } else {
            _value.setPadding(0, 0, 4, 0);
            _unit.setPadding(0,0,0,0);

            addView(_value);
            addView(_unit);
        }
    }

    /**
     * Returns early when nothing changes; otherwise both children are removed and added back in
     * the new order with their padding reset.
     */
    public void setRightToLeft(boolean isRightToLeft) {
        if (_isRightLeft == isRightToLeft) {
            return;
        }

        _isRightLeft = isRightToLeft;
        removeView(_unit);
        removeView(_value);
        addViews();
    }

    public boolean getRightToLeft() {
        return _isRightLeft;
    }

    public void clear() {
        _value.setText("");
        _unit.setText("");
    }

}
