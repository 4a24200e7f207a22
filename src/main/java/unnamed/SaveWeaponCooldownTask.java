package unnamed;

/**
 * Saves the player weapon's cooldown as a task that can run on its own.
 */
class SaveWeaponCooldownTask implements Runnable {
    final CombatOverlay owner;
    final BaseWeapon playerWeapon;

    SaveWeaponCooldownTask(CombatOverlay combatOverlay, BaseWeapon baseweapon) {
        this.owner = combatOverlay;
        this.playerWeapon = baseweapon;
    }

    @Override public void run() {
        // Any failure is logged and swallowed, so a failed save never throws out of run().
        try {
            playerWeapon.saveCooldown();
            CombatOverlay.log.d("savePlayerWeaponCooldown saved ", playerWeapon);
        } catch(Exception exception) {
            CombatOverlay.log.f(new Object[] {
                "savePlayerWeaponCooldown failed ", exception
            });
        }
    }
}
