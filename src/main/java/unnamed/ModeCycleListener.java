/*
 * Advances the global visual mode to its next value on each click. The mode checkbox is then
 * checked for any mode other than OFF, so the box shows only whether a mode is active, not which
 * one.
 */
package unnamed;

import android.view.View;

class ModeCycleListener implements View.OnClickListener {
                                    final BattleScreen owner;

                                    ModeCycleListener(BattleScreen screen) {
                                        owner = screen;
                                    }

                                    @Override
                                    public void onClick(View view) {
                                        StringUtil.visualMode = StringUtil.visualMode.next();
                                        owner.modeBox.setChecked(StringUtil.visualMode != VisualMode.OFF);
                                    }
                                }
