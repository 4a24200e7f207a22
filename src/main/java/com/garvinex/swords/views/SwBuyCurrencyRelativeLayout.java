/*
 * Runs the currency purchase dialog. After inflation it finds the window, title, hint, buttons and
 * radio group, gives the window a framed background, and fills the group with one
 * SwBuyCurrencyRadioRow per product through setProductList. Selection changes, buy and cancel go
 * to listener objects built with this layout, and getSelectedRow recovers the chosen row by
 * scanning the group. setModality decides whether the full-size layer dims the screen and swallows
 * touches.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.Logger;
import unnamed.ProductEntry;
import unnamed.StringUtil;

public class SwBuyCurrencyRelativeLayout extends FrameLayout {
    static final Logger log = new Logger(SwBuyCurrencyRelativeLayout.class);

    private ViewGroup window;
    private SwAutoScaleTextView titleText;
    private SwAutoScaleTextView hintText;
    private SwButton cancelButton;
    private SwButton buyButton;
    RadioGroup radioGroup;
    BuyCallback buyListener;
    private boolean modality = true;

    public SwBuyCurrencyRelativeLayout(Context context) {
        super(context);
    }

    public SwBuyCurrencyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        window = (ViewGroup)findViewById(R.id.window);
        titleText = (SwAutoScaleTextView)findViewById(R.id.windowTitle);
        hintText = (SwAutoScaleTextView)findViewById(R.id.hintTurnOffAds);
        buyButton = (SwButton)findViewById(R.id.buyButton);
        cancelButton = (SwButton)findViewById(R.id.cancelButton);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);

        WindowFrameDrawable drawable = new WindowFrameDrawable(true, 15, false);
        window.setBackgroundDrawable(drawable);
        // Padding is half the frame's corner size, so the content is inset from the drawn corners.
        final int padding = drawable.getCornerSize() / 2;
        window.setPadding(padding, padding, padding, padding);

        // Shadow size is relative to a 39 px title. At exactly 39 px the scale is 1, giving a 6 px
        // blur offset 8 px right and down. Edit mode skips it.
        if (!SwApplication.isInEditMode()) {
            final float TITLE_TYPICAL_SIZE = 39;
            float scale = TITLE_TYPICAL_SIZE / titleText.getTextSize();
            titleText.setShadowLayer(6f * scale, 8f * scale, 8f * scale, 0xA0000000);
        }

        ProductEntry products[] = {
                ProductEntry.goldPack230,
                ProductEntry.goldPack100,
                ProductEntry.goldPack30,
                ProductEntry.goldPack30,
        };
        // The built-in list has goldPack100 preselected, so the title starts as the gold variant.
        setProductList(new ArrayList<ProductEntry>(Arrays.asList(products)), ProductEntry.goldPack100);

        buyButton.setGreenFrame(true);

        radioGroup.setOnCheckedChangeListener(new CurrencyGroupCheckListener(this));
        buyButton.setOnClickListener(new BuyConfirmClickListener(this));
        cancelButton.setOnClickListener(new BuyCancelClickListener(this));
        window.setClickable(true); //clickable without action, so touches on the window itself are consumed
        // This runs after the views exist, so the initial modality field value is applied to the
        // background and clickability.
        setModality(modality);
    }



    /**
     * When modal, the layer is clickable and painted translucent black, so touches outside the
     * window are consumed. When not modal, background 0 is fully transparent and touches pass
     * through.
     */
    public void setModality(boolean value) {
        this.modality = value;
        setClickable(modality);
        setBackgroundColor(modality ? 0x80000000 : 0);
    }

    public void setOnBuyListener(BuyCallback value) {
        this.buyListener = value;
    }

    /**
     * Every child of radioGroup is cast to SwBuyCurrencyRadioRow. The method returns the first
     * checked row, or null when none is checked.
     */
    final SwBuyCurrencyRadioRow getSelectedRow() {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            SwBuyCurrencyRadioRow row = (SwBuyCurrencyRadioRow)radioGroup.getChildAt(i);
            if (row.isChecked()) {
                return row;
            }
        }
        return null;
    }


    /**
     * Existing rows are removed first, so each call replaces the list. Row ids restart at 1 on
     * every call. The default is matched by reference, not equality. The title is buy_gold when
     * the default is null or gold, and buy_silver otherwise.
     */
    public void setProductList(ArrayList<ProductEntry> productList, ProductEntry defaultSelected) {
        radioGroup.removeAllViews();
        if (!SwApplication.isInEditMode()) {
            boolean hasPurchase = StringUtil.hasAnyPurchase();
            // The turn-off-ads hint shows only when no purchase has been made.
            hintText.setVisibility(hasPurchase ? View.GONE : View.VISIBLE);
        }
        // one row per product
        int idSeq = 1;
        for (ProductEntry product : productList) {
            SwBuyCurrencyRadioRow row = new SwBuyCurrencyRadioRow(getContext());
            row.setId(idSeq++);
            row.setProduct(radioGroup, product);
            radioGroup.addView(row);
            if (product == defaultSelected) {
                row.setChecked(true);
            }
        }
        titleText.setText(defaultSelected == null || defaultSelected.isGold() ? R.string.buy_gold : R.string.buy_silver);
    }
}
