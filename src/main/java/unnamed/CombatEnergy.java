/*
 * Defines one consumable, regenerating game item. createInstance builds it once and getInstance
 * returns it. Its model comes from customModel when that is set, otherwise from the given cache,
 * otherwise from ResourceLoader: create uses the non-blocking load and loadModelWith uses the
 * blocking load with the cache's default lookup. Regeneration is capped at 3, with the period read
 * from GameSettings.
 */
package unnamed;

import com.garvinex.swords.R;

public class CombatEnergy extends GameItem {
   
   private static final Logger log = new Logger(CombatEnergy.class);

   public static final Uid ENERGY_ID = Uid.fromString("dqhFWsgANeTfi7sFoFxwig");

   private static final ResourceSource ENERGY_MODEL = ResourceSource.fromAssets("items/energy/combatEnergy.obj");

   private static CombatEnergy instance = null;

   private RenderNode customModel;
   
   public static void createInstance() {
      // The assertion flags a second call, and getInstance expects this method to have run first.
      log.assertNull(instance, "called twice");
      instance = new CombatEnergy();
   }
   
   public static CombatEnergy getInstance() {
      log.assertNotNull(instance, "null?");
      return instance;
   }

   private CombatEnergy() {
      super(ENERGY_ID);

      setName(StringUtil.getString(R.string.energy_name));
      // Building the item also registers it under ENERGY_ID, which is why construction goes only
      // through createInstance.
      addToLocalDb2();
   }

   @Override
   public boolean isConsumable() {
      return true;
   }

   @Override
   public RenderNode create(ResourceCache cache) {
      return customModel != null ? customModel :
         cache != null ? cache.getOrCreate(ENERGY_MODEL) :
            ResourceLoader.loadNonBlocking2(ENERGY_MODEL);
   }
   
   @Override
   public RenderNode loadModelWith(ResourceCache cache) {
      return customModel != null ? customModel :
         cache != null ? cache.getOrCreateDefault(ENERGY_MODEL) :
            ResourceLoader.loadBlocking2(ENERGY_MODEL);
   }

   @Override
   public SpinMode getLoadingStyle() {
      return SpinMode.TUMBLE;
   }
   
   @Override
   public boolean isVisible() {
      return true;
   }
   
   @Override
   public boolean isRegen() {
      return true;
   }
   
   @Override
   public int getRegenCap() {
      // Drop.claim compares a drop plus the available count against this cap to decide whether
      // regeneration is added.
      return 3;            
   }
   
   @Override
   public int getRegenPeriod() {
      return GameSettings.getEnergyRegenPeriodSec();
   }
}
