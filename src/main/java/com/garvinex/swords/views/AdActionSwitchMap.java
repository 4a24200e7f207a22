/*
 * Translates each AdAction ordinal into a fixed case number, 1 for NONE through 4 for SHARE, so
 * switches over AdAction can branch on small integers.
 */
package com.garvinex.swords.views;

class AdActionSwitchMap {

    /**
     * Sized from the enum's constant count at run time; a constant absent at run time throws
     * NoSuchFieldError, which is swallowed, leaving its slot 0.
     */
    static final int[] $SwitchMap$com$garvinex$swords$views$AdAction = new int[AdAction.values().length];

    static {
        try {
            $SwitchMap$com$garvinex$swords$views$AdAction[AdAction.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$garvinex$swords$views$AdAction[AdAction.SIGN_IN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$garvinex$swords$views$AdAction[AdAction.PLUS_ONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$garvinex$swords$views$AdAction[AdAction.SHARE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }

}
