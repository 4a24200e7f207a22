/*
 * Defines the products table and reads and writes ProductRow objects through an SQLiteDatabase
 * held by the base class. Writes rebuild a ProductRow and use replaceOrThrow, so saving a product
 * whose id is already stored goes through SQLite's replace path. Reads query by the base64 id and
 * pass each row through checkRow with the sig column. getOrDefault falls back to an all-zero row,
 * which is returned but not saved.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ProductTable extends DbTable
{
   private static Logger log = new Logger(ProductTable.class);
   /**
    * Each Column's index is the position ProductRow(Cursor) reads from, so it must match the
    * column's place in the columns array and in the query projection.
    */
   static Column idColumn = new Column("_id", ColumnType.TEXT, 0);
   static Column sigColumn = new Column("sig", ColumnType.INTEGER, 1);
   static Column nPurchasedColumn = new Column("nPurchased", ColumnType.INTEGER, 2);
   static Column tBuyStartColumn = new Column("tBuyStart", ColumnType.INTEGER, 3);
   static Column tBuySuccessColumn = new Column("tBuySuccess", ColumnType.INTEGER, 4);
   static Column tSaleStartColumn = new Column("tSaleStart", ColumnType.INTEGER, 5);
   static Column salePercentColumn = new Column("salePercent", ColumnType.INTEGER, 6);
   static Column saleDurationColumn = new Column("saleDuration", ColumnType.INTEGER, 7);
   static Column saleNPurchasedColumn = new Column("saleNPurchased", ColumnType.INTEGER, 8);
   static Column nUnusedColumn = new Column("nUnused", ColumnType.INTEGER, 9);

   private static Column[] columns = new Column[]{
           idColumn, sigColumn, nPurchasedColumn, tBuyStartColumn, tBuySuccessColumn,
           tSaleStartColumn, salePercentColumn, saleDurationColumn, saleNPurchasedColumn,
           nUnusedColumn
   };
   @Override
   protected Row readRow(Cursor c)
   {
      return this.readProduct(c);
   }
   private static String tableName = "products";

   public static void createTable(SQLiteDatabase db, DbTable[] dbVersions)
   {
      // Looks the definition up by table name among dbVersions and creates the table from that
      // entry; a missing entry is reported through log.fatal.
      DbTable t = findTable(dbVersions, ProductTable.tableName);
      if(t == null)
         log.fatal("table not found");
      t.createTable(db);
   }

   public static ProductRow defaultRow(Uid objId)
   {
      // Every counter and time starts at zero; the ProductRow constructor still rejects a
      // no-persist id.
      return new ProductRow(objId, 0, 0, 0, 0, 0, 0, 0, 0);
   }

   @Override
   protected Column[] getColumns()
   {
      return ProductTable.columns;
   }
   @Override
   protected String getName()
   {
      return tableName;
   }

   public void saveRow(ProductRow r)
   {
      this.insertRow(r.itemId, r.nPurchased, r.tBuyStart, r.tBuySuccess, r.tSaleStart,
              r.salePercent, r.saleDuration, r.saleNPurchased, r.nUnused);
   }

   private void insertRow(
           Uid itemId,
           int nPurchased, long tBuyStart, long tBuySuccess, long tSaleStart,
           int nPercent, int nDuration, int nPurchasedSale, int nUnused)
   {
      // Building a fresh ProductRow repeats the no-persist check before anything is written.
      ProductRow row = new ProductRow(itemId, nPurchased, tBuyStart, tBuySuccess, tSaleStart,
              nPercent, nDuration, nPurchasedSale, nUnused);
      ContentValues values = row.buildValues();
      // replaceOrThrow returns the new row ID, or -1 on failure, which is logged as fatal.
      long r = this.db.replaceOrThrow(this.getTableId(), null, values);
      if(r != -1L)
         log.info("ti0 ", row);
      else
         log.fatal("ti1", row);
   }

   protected ProductRow readProduct(Cursor c)
   {
      ProductRow r = new ProductRow(c);
      // The row goes through checkRow with the sig column; getOrDefault treats a null result as no
      // stored row.
      return (ProductRow) checkRow(log, r, c, ProductTable.sigColumn);
   }

   @Override
   @SuppressWarnings("unchecked")
   public ArrayList<ProductRow> loadAll()
   {
      return (ArrayList<ProductRow>) super.loadAll();
   }

   public ProductRow getOrDefault(Uid itemId)
   {
      if(itemId.isNoPersist())
         throw new FatalException("Cannot read for no-persist " + itemId);

      Cursor c = db.query(this.getTableId(),
              this.getColumnNames(),
              idColumn.name + "=?",
              new String[]{itemId.toBase64()},
              null,
              null,
              null,
              null);
      try
      {
         ProductRow row = null;
         // Only the first matching row is used; when there is none or readProduct yields null, a
         // default row is returned instead.
         if(c.moveToNext())
            row = readProduct(c);
         if (row != null)
            return row;

         row = defaultRow(itemId);
         return row;
      }
      finally
      {
         if (c != null)
            c.close();
      }
   }

}
