/*
 * Runnable that saves one weapon's cooldowns and logs whether saving succeeded.
 */
package unnamed;

class SaveWeaponCooldownTask implements Runnable {
    final BattleScreen owner;
    final BaseWeapon playerWeapon;

    SaveWeaponCooldownTask(BattleScreen screen, BaseWeapon baseweapon) {
        this.owner = screen;
        this.playerWeapon = baseweapon;
    }

    @Override public void run() {
        // Any Exception from saving is logged as fatal instead of escaping run. In that case the
        // success log is skipped.
        try {
            playerWeapon.saveCooldowns();
            BattleScreen.log.d("savePlayerWeaponCooldown saved ", playerWeapon);
        } catch(Exception exception) {
            BattleScreen.log.fatal(new Object[] {
                "savePlayerWeaponCooldown failed ", exception
            });
        }
    }
}
