/*
 * Models a reward of silver, gold, an item, an upgrade or nothing, built from a server record or
 * by the static factories; what count means depends on the type. claim must run inside a database
 * transaction and writes an award row to the item table and an updated counter record. applyEffect
 * then refreshes the affected item or user state, so callers run claim before applyEffect. The
 * drop id and chance are only carried along.
 */
package unnamed;

import com.garvinex.common.json.SwServerDrop;
import com.garvinex.swords.R;

import java.util.Random;

/** A serverside or GameItem-based drop. */
public class Drop {
   private static Logger log = new Logger(Drop.class);

   /**
    * Returns a Drop on every path: an unknown type code, an unknown item id or any exception
    * during conversion is logged and replaced by silverDrop(5).
    */
   public static Drop fromServer(SwServerDrop drop) {
      Drop result;
      try {
         SwServerDrop.DropType type = SwServerDrop.DropType.fromCode(drop.type);
         if (type == null) {
            throw new IllegalArgumentException("create could not find type " + (int) drop.type);
         }

         // With no item id the drop has a null item, as silver and gold drops do.
         if (drop.itemId != null) {
            GameItem it = GameItem.getById(Uid.fromString(drop.itemId));
            if (it == null) {
               throw new IllegalArgumentException("create could not find item " + drop.itemId);
            }
            // The server's level is attached to the resolved item, and claim later uses it as the
            // level recorded in the award row.
            final LeveledItem item = new LeveledItem(it, drop.level);
            result = new Drop(type, item, drop.count);
         } else {
            result = new Drop(type, null, drop.count);
         }
      } catch (Exception ex) {
         log.error("Could not create serverDrop ", drop, ex);
         result = silverDrop(5);
      }
      return result;
   }

   public static Drop randomSilver(Random rand, int lo, int hi, boolean validate) {
      // Both bounds are inclusive: for lo=3 and hi=8, nextInt(6) gives 0..5, so the result is
      // 3..8.
      final int nSilver = lo + rand.nextInt(1+hi-lo);
      return new Drop(SwServerDrop.DropType.SILVER, null, nSilver);
   }

   public static Drop silverDrop(int amount) {
      return new Drop(SwServerDrop.DropType.SILVER, null, amount);
   }

   public static Drop goldDrop(int amount) {
      return new Drop(SwServerDrop.DropType.GOLD, null, amount);
   }

   public static Drop itemDrop(LeveledItem item, int count) {
      log.assertNotNull(item.getItem(), "null item?");
      return new Drop(SwServerDrop.DropType.ITEM, item, count);
   }

   ///////////////////////////////////////////////////////////////////////////////////////  

   public static Drop randomHighSilver(Random rand) {
      return randomSilver(rand, 14, 20, true);
   }

   public static Drop randomMidSilver(Random rand) {
      return randomSilver(rand, 3, 8, false);
   }

   public static Drop randomLowSilver(Random rand) {
      return randomSilver(rand, 2, 4, false);
   }

   /**
    * A count of -1 passes the constructor because its count check applies only to ITEM drops.
    */
   public static Drop emptyDrop() {
      return new Drop(SwServerDrop.DropType.EMPTY, null, -1);
   }

   ///////////////////////////////////////////////////////////////////////////////////////  

   public static String describe(Drop drop) {
      // EMPTY leaves the message empty, and an ITEM drop must have a non-null item because its
      // GameItem is inserted into the text.
      String message = "";
      switch (drop.type) {
         case SILVER:
            message = StringUtil.getStringInsertObject(R.string.win_X, StringUtil.getString(R.string.silver));
            break;
         case GOLD:
            message = StringUtil.getStringInsertObject(R.string.win_X, StringUtil.getString(R.string.gold));
            break;
         case ITEM:
            message = StringUtil.getStringInsertObject(R.string.win_X, drop.item.getItem());
            break;
         case EMPTY:
            break;
         default:
            log.error("TODO drop type ", drop);
      }
      return message;
   }

   ///////////////////////////////////////////////////////////////////////////////////////  

   public final SwServerDrop.DropType type;
   public final LeveledItem item;
   /**
    * Not final because claim can add regenerated units to it.
    */
   public int count;

   private Drop(SwServerDrop.DropType type, LeveledItem item, int count) {
      // Only ITEM drops must have a count of at least 1; the other types accept any count here,
      // and claim checks silver and gold on its own.
      log.assertFalse(type == SwServerDrop.DropType.ITEM && count < 1, "count < 1 for ITEM drop");
      this.type = type;
      this.item = item;
      this.count = count;
   }

   public boolean isUpgrade() {
      return type == SwServerDrop.DropType.UPGRADE;
   }

   public boolean isPermanentItem() {
      return type == SwServerDrop.DropType.ITEM &&
              item.isWeapon();
   }

   public boolean isItemDrop() {
      return type == SwServerDrop.DropType.ITEM;
   }

   public boolean isSilver() {
      return type == SwServerDrop.DropType.SILVER;
   }

   public boolean isGold() {
      return type == SwServerDrop.DropType.GOLD;
   }

   public boolean isEmpty() {
      return type == SwServerDrop.DropType.EMPTY;
   }

   /////////////////////////////////////////////////////////////////////////////////////

   private String dropId = null;

   public void setDropId(String dropId) {
      this.dropId = dropId;
   }

   public String getDropId() {
      return dropId;
   }

   /**
    * Defaults to 1.0 until setChance changes it.
    */
   private final FloatCell chance = new FloatCell(1.0f);

   public void setChance(float value) {
      chance.setValue(value);
   }

   public float getChance() {
      return chance.get();
   }

   ///////////////////////////////////////////////////////////////////////////////////////  

   /** "Adds" the relevant field to the matching record, and saves the result. */
   public void claim(Database db) {
      // Every branch reads, changes and saves counter records, so the whole claim has to be one
      // transaction.
      log.verify(db.inTransaction(), "claim must be called in transaction");
      
      VersionRecord rec;

      // it is null for silver and gold, while the ITEM and UPGRADE branches dereference it and so
      // need an item.
      final GameItem it = item != null ? item.getItem() : null;
      switch(type) {

         case ITEM:
            db.getItemTable().insertAward2(AwardSource.DROP, 0, 0, it.getId(), count, item.getLevel(), 
                  System.currentTimeMillis());
            
            rec = db.getCounterTable().findItem(it);
            
            // Without network time the regeneration step is skipped and only count is awarded.
            NetworkTime ts = NtpClock.getNetworkTime();
            
            // regenerating items jump to the full amount when this drop reaches the cap
            if (ts != null && it.isRegen()) {
                 int available = rec.availableCount();
                 // Example: cap 3, available 1, count 2 gives 3 >= 3, so the units from
                 // computeRegen are added to count itself and then to nAwarded.
                 if (available + count >= it.getRegenCap()) {
                    int regenerated = it.computeRegen(ts, rec.tStartRegen, available);
                    count += regenerated;
                 }
            }
            
            rec.nAwarded += count;
            
            // When raised to the minimum level, xp is set to the cumulative xp of that level so
            // that xp and level stay consistent.
            int minLevel = it.getMinLevel(); // as threshold
            if (rec.level < it.getMinLevel()) {
               rec.xp = ScalingUtil.getCumulativeXp(minLevel);
               rec.level = minLevel;
               log.debug("boost ", it, " to minLevel ", minLevel);
            }

            db.getCounterTable().saveItem(rec);
            break;
            
         case UPGRADE:
            // An upgrade adds no units; the award row records only the new level.
            log.assertTrue(count == 0, "UPGRADE count ", count);

            db.getItemTable().insertAward2(AwardSource.DROP, 0, 0, it.getId(), 0, item.getLevel(), 
                  System.currentTimeMillis());

            rec = db.getCounterTable().findItem(it);
            
            // An upgrade expects exactly one available copy; any other total resets the counters
            // to one awarded and none purchased or used.
            if (rec.availableCount() != 1) {
               log.warn("addGameAward() isUpgrade bad total ", rec, "; ", item);
               rec.nAwarded = 1;
               rec.nPurchased = 0;
               rec.nUsedPurchased = 0;
               rec.nUsedAwarded = 0;
            }
            int newLevel = item.getLevel();
            log.assertTrue(newLevel > 1, "addGameAward() isUpgrade newLevel ", newLevel);
            // The level only goes up: an equal or lower level is logged and the record is saved
            // unchanged.
            if (rec.level < newLevel) {
               rec.level = newLevel;
            } else {
               log.warn("addGameAward() isUpgrade bad level ", rec, "; ", item);
            }
            db.getCounterTable().saveItem(rec);
            break;
            
         case SILVER:
            // Silver outside 0..200 returns without writing anything, and the final debug log is
            // skipped too.
            if (count < 0 || count > 200) {
               log.errorSilent("invalid s ", count);
               return;
            }
            
            // The silver amount goes in the first amount argument and gold in the second, as in
            // the GOLD branch below.
            db.getItemTable().insertAward2(AwardSource.DROP, count, 0, null, 0, 0,
                  System.currentTimeMillis());
            
            rec = db.getCounterTable().getSilverItem();
            rec.nAwarded += count;
            db.getCounterTable().saveItem(rec);
            break;
            
         case GOLD:
            // The gold limit is 0..50.
            if (count < 0 || count > 50) {
               log.errorSilent("invalid g ", count);
               return;
            }

            db.getItemTable().insertAward2(AwardSource.DROP, 0, count, null, 0, 0,
                  System.currentTimeMillis());

            rec = db.getCounterTable().getGoldItem();
            rec.nAwarded += count;
            db.getCounterTable().saveItem(rec);

            break;
            
         default:
            log.error("TODO " + type);
            break;
      }
      
      log.debug("claim done: ", this);
   }
   
   /** Updates world state. */
   public void applyEffect(Database db, UserSwordState us) {       
      // Item-type drops refresh the item's cached state from the database, and currency drops
      // refresh the user's state.
      if (type == SwServerDrop.DropType.ITEM || type == SwServerDrop.DropType.UPGRADE) {
         item.getItem().refresh2(db);
      }
      if (type == SwServerDrop.DropType.SILVER || type == SwServerDrop.DropType.GOLD) {
         us.refresh();
      }
   }
   
   @Override
   public String toString() {
      return "" + type + " " + item + " x" + count;
   }
}
