/*
 * A dialog that lays out rune matchups for one opponent set. setOpponentRps fills a row for
 * rps.toStronger(), three single-aspect rows for the neutral aspects and a row for rps.toWeaker(),
 * each compared with the opponent so that the icons get their strong or weak outlines. initViews
 * looks up these views and turns the two legend views into outline swatches, so setOpponentRps
 * needs those lookups done first.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;

import com.garvinex.swords.R;

import unnamed.Aspect;
import unnamed.ElementSet;

public class SwRpsDetail extends SwDialogView {

    private SwRpsView strongVs ;
    private SwRpsView strongVsOpponent ;

    private SwRpsView neutralVs ;
    private SwRpsView neutralVsOpponent1 ;
    private SwRpsView neutralVsOpponent2 ;
    private SwRpsView neutralVsOpponent3 ;

    private SwRpsView weakVs ;
    private SwRpsView weakVsOpponent ;

    private SwRpsView outlineStrong;
    private SwRpsView outlineWeak ;

    private ElementSet opponent ;


    public SwRpsDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public SwRpsDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SwRpsDetail(Context context) {
        super(context) ;
    }


    @Override
    public void initViews(Context context)
    {
        super.initViews(context);

        strongVs = (SwRpsView)findViewById(R.id.rpsStrongVs) ;

        neutralVs = (SwRpsView)findViewById(R.id.rpsNeutralVs) ;
        neutralVsOpponent1 = (SwRpsView)findViewById(R.id.rpsNeutralVsOpponent1) ;
        neutralVsOpponent2 = (SwRpsView)findViewById(R.id.rpsNeutralVsOpponent2) ;
        neutralVsOpponent3 = (SwRpsView)findViewById(R.id.rpsNeutralVsOpponent3) ;

        weakVs = (SwRpsView)findViewById(R.id.rpsWeakVs) ;

        outlineStrong = (SwRpsView)findViewById(R.id.rpsOutlineStrong) ;
        outlineWeak = (SwRpsView)findViewById(R.id.rpsOutlineWeak) ;

        outlineStrong.showStrongOutline();
        outlineWeak.showWeakOutline();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.rps_detail ;
    }


    public void setOpponentRps(ElementSet rps)
    {
        opponent = rps.copy() ;

        // Passing rps as the second argument makes SwRpsView set its outline flags from this pair.
        strongVs.setRps(rps.toStronger(), rps) ;
        // These guards skip the two opponent-side views while their fields are null.
        if (strongVsOpponent != null) {
            strongVsOpponent.setRps(rps, rps.toStronger()) ;
        }

        // Only the sole aspect's neutral array is used, and entries 0 to 2 are read, so that array
        // needs at least three elements.
        Aspect[] neutralArray = rps.getSole().getNeutralArray() ;
        neutralVsOpponent1.setRps(ElementSet.of(neutralArray[0]), rps) ;
        neutralVsOpponent2.setRps(ElementSet.of(neutralArray[1]), rps) ;
        neutralVsOpponent3.setRps(ElementSet.of(neutralArray[2]), rps) ;
        // The single-argument setRps leaves this view's outline flags as they were.
        neutralVs.setRps(rps) ;

        weakVs.setRps(rps.toWeaker(), rps) ;
        if (weakVsOpponent != null) {
            weakVsOpponent.setRps(rps, rps.toWeaker()) ;
        }
    }
}
