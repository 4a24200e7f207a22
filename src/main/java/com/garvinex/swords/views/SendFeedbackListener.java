/*
 * Emails the floor plan given at construction as JSON, and that plan may differ from
 * layout.floorPlan at click time.
 */
package com.garvinex.swords.views;

import android.view.View;

import com.garvinex.common.json.SwFloorPlan;

import unnamed.GameJson;
import unnamed.ShareHelper;

class SendFeedbackListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;
    final SwFloorPlan plan;

    SendFeedbackListener(SwMultiroomCastleLayout layout, SwFloorPlan plan) {
        this.layout = layout;
        this.plan = plan;
    }

    @Override
    public void onClick(View v) {
        // The plan is made non-editable, indexed and validated before serializing, and made
        // editable again after sending, so the JSON records a non-editable plan.
        plan.makeNonEditable();
        plan.assignRaidIndices();
        plan.validate();

        final String[] recipients = { "castle.designer@mail.example", "feedback@studio.example" };

        String serialized = GameJson.createBuilder().create().toJson(plan);
        SwMultiroomCastleLayout.log.d("serialized floor plan length: " + serialized.length());

        ShareHelper.sendEmail(layout.mapView, "Challenge Castle", recipients, serialized);

        plan.makeEditable();
    }
}
