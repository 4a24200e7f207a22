/*
 * Holds one product's purchase and sale counters and times as a database row. Values come from the
 * nine-argument constructor, which refuses no-persist ids, or from a Cursor on a products row,
 * read by the column indexes ProductTable declares. buildValues turns the fields back into
 * ContentValues keyed by those column names, adding a sig value from getTypeHash. getTypeName
 * lists every field joined with bars.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

@SuppressWarnings("UnusedDeclaration")
public class ProductRow extends Row
{
   public Uid itemId;
   public int nPurchased;
   public long tBuyStart;
   public long tBuySuccess;
   public long tSaleStart;
   public int salePercent;
   public int saleDuration;
   public int saleNPurchased;
   public int nUnused;

   ProductRow(Uid itemId,
              int nPurchased, long tBuyStart, long tBuySuccess, long tSaleStart,
              int nPercent, int nDuration, int nPurchasedSale, int nUnused)
   {
      // Only this constructor checks isNoPersist; rows built from a Cursor are not checked, while
      // ProductTable.insertRow and defaultRow both pass through here.
      if(itemId.isNoPersist())
         throw new FatalException("Cannot create for no-persist " + itemId);

      this.itemId = itemId;
      this.nPurchased = nPurchased;
      this.tBuyStart = tBuyStart;
      this.tBuySuccess = tBuySuccess;
      this.tSaleStart = tSaleStart;
      this.salePercent = nPercent;
      this.saleDuration = nDuration;
      this.saleNPurchased = nPurchasedSale;
      this.nUnused = nUnused;
   }

   ProductRow(Cursor cursor)
   {
      // The id is stored as base64 text and parsed back with Uid.fromString, the same form
      // buildValues and getTypeName write.
      this.itemId = Uid.fromString(cursor.getString(ProductTable.idColumn.index));
      this.nPurchased = cursor.getInt(ProductTable.nPurchasedColumn.index);
      this.tBuyStart = cursor.getLong(ProductTable.tBuyStartColumn.index);
      this.tBuySuccess = cursor.getLong(ProductTable.tBuySuccessColumn.index);
      this.tSaleStart = cursor.getLong(ProductTable.tSaleStartColumn.index);
      this.salePercent = cursor.getInt(ProductTable.salePercentColumn.index);
      this.saleDuration = cursor.getInt(ProductTable.saleDurationColumn.index);
      this.saleNPurchased = cursor.getInt(ProductTable.saleNPurchasedColumn.index);
      this.nUnused = cursor.getInt(ProductTable.nUnusedColumn.index);
   }

   @Override
   public ContentValues buildValues()
   {
      ContentValues values = new ContentValues();
      values.put(ProductTable.idColumn.name, this.itemId.toBase64());
      values.put(ProductTable.nPurchasedColumn.name, this.nPurchased);
      values.put(ProductTable.tBuyStartColumn.name, this.tBuyStart);
      values.put(ProductTable.tBuySuccessColumn.name, this.tBuySuccess);
      values.put(ProductTable.tSaleStartColumn.name, this.tSaleStart);
      values.put(ProductTable.salePercentColumn.name, this.salePercent);
      values.put(ProductTable.saleDurationColumn.name, this.saleDuration);
      values.put(ProductTable.saleNPurchasedColumn.name, this.saleNPurchased);
      values.put(ProductTable.nUnusedColumn.name, this.nUnused);

      // The sig column stores getTypeHash(); ProductTable.readProduct hands sigColumn to checkRow
      // when the row is read back.
      int hash = getTypeHash();
      values.put(ProductTable.sigColumn.name, hash);
      return values;
   }

   @Override
   protected String getTypeName()
   {
      // Fields follow the table's column order after sig, with the id in base64 form, so changing
      // any field or its position changes this string.
      return StringUtil.joinWithBars(this.itemId.toBase64(),
              this.nPurchased,
              this.tBuyStart,
              this.tBuySuccess,
              this.tSaleStart,
              this.salePercent,
              this.saleDuration,
              this.saleNPurchased,
              this.nUnused);
   }

   @Override
   public String toString()
   {
      return super.toString();
   }
}
