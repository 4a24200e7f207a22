/*
 * Power attack states; only the energy kind clears energy when used.
 */
package unnamed;

enum PowerAttackType {
  NONE,
  ENERGY_POWER_ATTACK,
  POTION_POWER_ATTACK;
}
