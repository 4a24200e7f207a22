/*
 * String spinner adapter that keeps the default closed view from the given resource but draws
 * drop-down rows as auto-scaling text views.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.garvinex.swords.R;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.List;

class WeekSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

    public WeekSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public View getDropDownView(int pos, View view, ViewGroup parent) {
        final SwAutoScaleTextView result;
        // A recycled view is reused only when it is already an auto-scale text view; otherwise a
        // new row is inflated without a parent and is not attached.
        if (view instanceof SwAutoScaleTextView) {
            result = (SwAutoScaleTextView) view;
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            result = (SwAutoScaleTextView) inflater.inflate(R.layout.spinner_leaderboard_week_item_dropdown, null, false);
        }

        result.setText(getItem(pos));
        return result;
    }
}
