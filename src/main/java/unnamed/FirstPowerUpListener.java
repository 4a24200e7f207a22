/*
 * On click, hides the hint, raises the hit meter to at least a level just short of full, and then
 * plays the power-up sound.
 */
package unnamed;

import android.view.View;

class FirstPowerUpListener implements View.OnClickListener {
                                        final BattleScreen owner;

                                        FirstPowerUpListener(BattleScreen screen) {
                                            owner = screen;
                                        }

                                        @Override
                                        public void onClick(View view) {
                                            owner.setHintVisible(false);
                                            BattleScreen.log.checkTrue(2 <= ScalingUtil.getMaxHits(), "nHitsToFirstPowerUp invalid");
                                            // With n = getMaxHits(), the floor is 1 - 1.9 / n, so
                                            // for n = 10 it is 0.81; the check above asks for n >=
                                            // 2, which keeps the floor at 0.05 or higher.
                                            final float minForPowerUp = 1.0f - 1.9f / ScalingUtil.getMaxHits();
                                            // Only ever raises the meter; a value already at or
                                            // above the floor is kept.
                                            if (owner.hitMeter.getValue() < minForPowerUp) {
                                                owner.hitMeter.setValue(minForPowerUp);
                                            }
                                            SoundEventBus.playPowerUpSound();
                                        }
                                    }
