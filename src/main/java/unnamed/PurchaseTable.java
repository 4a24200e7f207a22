/*
 * Defines the purchases table and moves PurchaseRow objects to and from an SQLiteDatabase held by
 * the base class. Static upgrade steps find this table among a list of definitions and add
 * columns. updateProductInfo then fills every stored purchase's silver and gold from a fixed SKU
 * list and rewrites each row. Instance methods insert, replace and query rows, with every read
 * passing through checkRow on the sig column.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class PurchaseTable extends DbTable
{

   static Logger log = new Logger(PurchaseTable.class);
   static Column idColumn = new Column("_id", ColumnType.TEXT, 0, 1);
   static Column sigColumn = new Column("sig", ColumnType.INTEGER, 1, 1);
   static Column stateColumn = new Column("state", ColumnType.INTEGER, 2, 1);
   static Column productIdColumn = new Column("productId", ColumnType.TEXT, 3, 1);
   static Column purchaseTimeColumn = new Column("purchaseTime", ColumnType.INTEGER, 4, 1);
   static Column nSilverColumn = new Column("nSilver", ColumnType.INTEGER, 5, 34);
   static Column nGoldColumn = new Column("nGold", ColumnType.INTEGER, 6, 34);
   static Column verifyColumn = new Column("verify", ColumnType.TEXT, 7, 41);
   private static Column[] columns = new Column[]{

           idColumn, sigColumn, stateColumn, productIdColumn,
           purchaseTimeColumn, nSilverColumn, nGoldColumn, verifyColumn
   };
   @Override
   protected Row readRow(Cursor c)
   {
      return this.readPurchase(c);
   }
   private static String tableName = "purchases";
   /**
    * SKU ids mapped to the silver and gold they carry; for example silver_02000 gives 2000 silver
    * and 0 gold.
    */
   private static SkuInfo[] productInfos = new SkuInfo[]{
      new SkuInfo("gold_00020", 0, 20),
      new SkuInfo("gold_00100", 0, 100),
      new SkuInfo("gold_00250", 0, 250),
      new SkuInfo("silver_00250", 250, 0),
      new SkuInfo("silver_02000", 2000, 0)
   };

   private static SkuInfo findProductInfo(String sid)
   {
      SkuInfo[] infos = productInfos;
      int length = infos.length;

      for (int i = 0; i < length; ++i)
      {
         SkuInfo si = infos[i];
         // A null sid matches nothing, since equals(null) is false, and leads to a null result.
         if (si.skuId.equals(sid))
         {
            return si;
         }
      }

      return null;
   }

   public static void updateProductInfo(SQLiteDatabase db, DbTable[] dbVersions)
   {
      PurchaseTable t = (PurchaseTable) findTable(dbVersions, tableName);
      if (t == null)
      {
         log.fatal("table not found");
      }

      // The count columns are added before rows are read, because PurchaseRow(Cursor) reads them
      // by index and buildValues writes them; the null projection below returns table columns in
      // table order.
      t.addColumn(db, nSilverColumn, null);
      t.addColumn(db, nGoldColumn, null);
      Cursor c = db.query(t.getTableId(), null, null, null, null, null, null);

      try
      {
         while (c.moveToNext())
         {
            PurchaseRow p = new PurchaseRow(c);
            // A product id not in the SKU list, including null, keeps the counts it read and only
            // logs a warning.
            SkuInfo info = findProductInfo(p.productId);
            if (info != null)
            {
               p.nSilver = info.nSilver;
               p.nGold = info.nGold;
            }
            else
            {
               log.warn("No info for ", p.productId);
            }

            // buildValues takes a fresh getTypeHash() after the counts change; the update matches
            // on purchaseId and warns unless exactly one row changed.
            ContentValues v = p.buildValues();
            int nUpdated = db.update(t.getTableId(), v, idColumn.name + "=?", new String[]{p.purchaseId});
            if (nUpdated != 1)
            {
               log.warn("nUpdated ", nUpdated, " for ", p.purchaseId);
            }
         }

      }
      finally
      {
         c.close();
      }
   }

   public static void clearVerify(SQLiteDatabase db, DbTable[] dbVersions)
   {
      PurchaseTable t = (PurchaseTable) findTable(dbVersions, tableName);
      if (t == null)
      {
         log.fatal("not found");
      }

      // Adds the verify column through addColumn with a null third argument; no row values are
      // written here.
      t.addColumn(db, verifyColumn, null);
   }

   @Override
   protected Column[] getColumns()
   {
      return columns;
   }

   @Override
   protected String getName()
   {
      return tableName;
   }

   public boolean insertPurchase(String purchaseId, ProductEntry product, PurchaseState state, long purchaseTime,
                                 int nSilver, int nGold, String verify)
   {
      // A null product leaves productId null, which buildValues stores as SQL NULL.
      PurchaseRow p = new PurchaseRow(purchaseId, product != null ? product.getKey() : null,
              state, purchaseTime, nSilver, nGold, verify);

      ContentValues v = p.buildValues();
      // insert reports failure as -1 instead of replacing, and the outcome is returned rather than
      // treated as fatal.
      long r = db.insert(this.getTableId(), null, v);
      boolean bSuccess = r != -1L;

      log.debug("iP ", bSuccess ? "" : "failed ", state, " ", p.purchaseId);
      return bSuccess;
   }

   public void updatePurchase(PurchaseRow p)
   {
      ContentValues v = p.buildValues();
      log.debug("uP ", p.state, " ", p.purchaseId);
      // Unlike insertPurchase this replaces any conflicting stored row, and a -1 result is logged
      // as fatal.
      long r = this.db.replaceOrThrow(this.getTableId(), null, v);
      if (r == -1L)
      {
         log.fatal("uP fail ", p.state, " ", p.purchaseId);
      }
   }

   protected PurchaseRow readPurchase(Cursor c)
   {
      PurchaseRow row = new PurchaseRow(c);
      return (PurchaseRow) checkRow(log, row, c, sigColumn);
   }

   @Override
   public ArrayList<PurchaseRow> loadAll()
   {
      return (ArrayList<PurchaseRow>) super.loadAll();
   }

   public ArrayList<PurchaseRow> getByState(PurchaseState state)
   {
      Cursor c = db.query(this.getTableId(), this.getColumnNames(), stateColumn.name + "=?",
              new String[]{Integer.toString(state.code)}, null, null, null);

      try
      {
         // The list is sized from the cursor count; rows that readPurchase returns as null are
         // left out, so the result can be shorter.
         int nPurchased = c.getCount();
         ArrayList<PurchaseRow> allItems = new ArrayList<PurchaseRow>(nPurchased);

         while (c.moveToNext())
         {
            PurchaseRow p = readPurchase(c);
            if (p != null)
            {
               allItems.add(p);
            }
         }

         return allItems;
      }
      finally
      {
         c.close();
      }
   }

   public PurchaseRow getById(String purchaseId)
   {
      Cursor c = db.query(this.getTableId(), this.getColumnNames(), idColumn.name + "=?",
              new String[]{purchaseId}, null, null, null, null);

      PurchaseRow row;
      try
      {
         row = null;
         // Returns null both when no row matches and when readPurchase yields null for the first
         // match.
         if (c.moveToNext())
         {
            row = readPurchase(c);
         }

         return row;
      }
      finally
      {
         if (c != null)
         {
            c.close();
         }

      }
   }

   // returns {total gold, total silver} over all completed purchases
   public int[] getTotalCounts()
   {
      int nGold = 0;
      int nSilver = 0;
      ArrayList<PurchaseRow> arr = this.getByState(PurchaseState.PURCHASED);

      PurchaseRow p;
      // The update clause adds each row's silver after the body adds its gold; e.g. PURCHASED rows
      // for gold_00100 and silver_00250 give {100, 250}. Rows in other states are not counted.
      for (Iterator<PurchaseRow> iter = arr.iterator(); iter.hasNext(); nSilver += p.nSilver)
      {
         p = iter.next();
         nGold += p.nGold;
      }

      return new int[]{nGold, nSilver};
   }
}
