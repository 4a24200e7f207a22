/*
 * A selectable row for one purchasable currency pack. It inflates its own layout into itself,
 * looks up the icon, quantity, bonus and price views, and fills them from the ProductEntry passed
 * to setProduct. The check state lives only in the inner RadioButton, and setChecked and isChecked
 * forward to it. Changes on that button and clicks on the whole row go to two separate listener
 * objects, each built with this row. The owning RadioGroup is stored together with the product.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleImageView;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.Logger;
import unnamed.ProductEntry;
import unnamed.StringUtil;

public class SwBuyCurrencyRadioRow extends FrameLayout {
    private static Logger log = new Logger(SwBuyCurrencyRadioRow.class);

    private ProductEntry product;
    private SwAutoScaleImageView currencyIcon;
    private SwAutoScaleTextView quantityText;
    private SwAutoScaleTextView extraText;
    RadioButton radioButton;
    RadioGroup radioGroup;
    private SwAutoScaleTextView priceText;

    public SwBuyCurrencyRadioRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwBuyCurrencyRadioRow(Context context) {
        super(context);
        init(context);
    }

    /**
     * The row itself is the inflation root, so the layout's views become its children. The
     * findViewById calls below only succeed after this inflate.
     */
    private void init(Context context) {
        SwApplication.initEditMode(this);

        String service = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(service);
        inflater.inflate(R.layout.buy_currency_radio_row_layout, this);

        radioButton = (RadioButton)findViewById(R.id.radioRow);
        currencyIcon = (SwAutoScaleImageView)findViewById(R.id.currencyIcon);
        quantityText = (SwAutoScaleTextView)findViewById(R.id.quantity);
        extraText = (SwAutoScaleTextView)findViewById(R.id.extra);
        priceText = (SwAutoScaleTextView)findViewById(R.id.price);

        // Scales the glow so a price at the typical 28 px size gets a 6 px radius. For example, a
        // 56 px price gives scale 0.5 and a 3 px radius. This is skipped in edit mode.
        if (!SwApplication.isInEditMode()) {
            final float PRICE_TYPICAL_SIZE = 28;
            float scale = PRICE_TYPICAL_SIZE / priceText.getTextSize();
            priceText.setShadowLayer(6f * scale, 0f, 0f, 0xA0FFFFFF);
        }

        radioButton.setOnCheckedChangeListener(new RadioRowCheckListener(this));
        setClickable(true);
        setOnClickListener(new RadioRowClickListener(this));
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    public ProductEntry getProduct() {
        return product;
    }

    /**
     * A null product is stored, but the views keep whatever they showed before. INVISIBLE, rather
     * than GONE, keeps the bonus text's space in the layout when the percent is 0 or negative.
     */
    public void setProduct(RadioGroup radioGroup, ProductEntry product) {
        this.radioGroup = radioGroup;
        this.product = product;
        if (product != null) {
            currencyIcon.setImageResource(product.isGold() ? R.drawable.gold_pile_shadow : R.drawable.silver_pile_shadow);
            quantityText.setText(StringUtil.getStringInsertNumber(R.string.X_coins, product.getAmount()));
            final int percent = product.getPercent();
            if (percent > 0) {
                extraText.setText(StringUtil.getStringInsertNumber(R.string.X_percent_extra, percent));
                extraText.setVisibility(View.VISIBLE);
            } else {
                extraText.setVisibility(View.INVISIBLE);
            }
            priceText.setText(product.getPriceLabelOrEmpty());
        }
    }
}
