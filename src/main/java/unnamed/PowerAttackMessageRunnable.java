/*
 * Picks one of three message formats from the attack's two flags and inserts the attacker's
 * display name before flashing it.
 */
package unnamed;

import com.garvinex.swords.R;

/**
 * Flashes a message describing an attack by another player.
 */
class PowerAttackMessageRunnable implements Runnable {
                            final BattleScreen owner;
                            final AttackMessage attack;

                            PowerAttackMessageRunnable(BattleScreen bs, AttackMessage am) {
                                owner = bs;
                                attack = am;
                            }

                            @Override
                            public void run() {
                                final int format;
                                // Power plus special gives the special-power message and power
                                // alone the power message; any non-power attack gets the special
                                // message whether or not wasSpecialAttack is set.
                                if (attack.wasPowerAttack) {
                                    if (attack.wasSpecialAttack)
                                        format = R.string.flash_player_X_special_power_attack;
                                    else
                                        format = R.string.flash_player_X_power_attack;
                                } else {
                                    format = R.string.flash_player_X_special_attack;
                                }
                                final String message = StringUtil.getStringInsertObject(format, attack.displayName);
                                // Passes false to flashText, the same as the stunned flash for
                                // other players.
                                owner.flashText(false, StringUtil.getStringInsertObject(format, attack.displayName));
                            }
                        }
