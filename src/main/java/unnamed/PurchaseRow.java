/*
 * Represents one purchase record: its id, product id, state, time, silver and gold counts and an
 * optional verify string. It is built from explicit values or from a Cursor read by
 * PurchaseTable's column indexes. buildValues writes it back with a sig value from getTypeHash.
 * purchaseId and purchaseTime are final, while nSilver and nGold are package-private and rewritten
 * by PurchaseTable.updateProductInfo.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

@SuppressWarnings("UnusedDeclaration")
public class PurchaseRow extends Row
{

   public final String purchaseId;
   public PurchaseState state;
   public String productId;
   public final long purchaseTime;
   int nSilver;
   int nGold;
   public String verify;

   PurchaseRow(String purchaseId, String productId, PurchaseState state, long purchaseTime,
               int nSilver, int nGold, String verify)
   {
      this.purchaseId = purchaseId;
      this.productId = productId;
      this.state = state;
      this.purchaseTime = purchaseTime;
      this.nSilver = nSilver;
      this.nGold = nGold;
      this.verify = verify;
   }

   public int getNSilver()
   {
      return nSilver;
   }

   public int getNGold()
   {
      return nGold;
   }

   PurchaseRow(Cursor cursor)
   {
      this.purchaseId = cursor.getString(PurchaseTable.idColumn.index);
      // The state is stored as its integer code; PurchaseState.fromCode logs an unknown code and
      // reads it as CANCELED.
      this.state = PurchaseState.fromCode(cursor.getInt(PurchaseTable.stateColumn.index));
      this.productId = cursor.getString(PurchaseTable.productIdColumn.index);
      this.purchaseTime = cursor.getLong(PurchaseTable.purchaseTimeColumn.index);
      this.nSilver = cursor.getInt(PurchaseTable.nSilverColumn.index);
      this.nGold = cursor.getInt(PurchaseTable.nGoldColumn.index);
      this.verify = cursor.getString(PurchaseTable.verifyColumn.index);
   }

   @Override
   public ContentValues buildValues()
   {
      ContentValues values = new ContentValues();
      values.put(PurchaseTable.idColumn.name, this.purchaseId);
      // productId and verify may be null and are then written as explicit SQL NULL.
      if (this.productId != null)
         values.put(PurchaseTable.productIdColumn.name, this.productId);
      else
         values.putNull(PurchaseTable.productIdColumn.name);

      values.put(PurchaseTable.stateColumn.name, this.state.code);
      values.put(PurchaseTable.purchaseTimeColumn.name, this.purchaseTime);
      values.put(PurchaseTable.nSilverColumn.name, this.nSilver);
      values.put(PurchaseTable.nGoldColumn.name, this.nGold);
      if (this.verify != null)
         values.put(PurchaseTable.verifyColumn.name, this.verify);
      else
         values.putNull(PurchaseTable.verifyColumn.name);

      int hash = getTypeHash();
      values.put(PurchaseTable.sigColumn.name, hash);
      return values;
   }

   @Override
   protected String getTypeName()
   {
      // Both are asserted non-null before use, since state.code is dereferenced just below.
      PurchaseTable.log.assertNotNull(this.purchaseId, "ta null");
      PurchaseTable.log.assertNotNull(this.state, "tc null");
      String typeName = StringUtil.joinWithBars(this.purchaseId, this.productId, this.state.code, this.purchaseTime, this.nSilver, this.nGold);
      // verify is appended only when present, so a row with a null verify gives the same string as
      // the six joined fields alone.
      if (this.verify != null)
         typeName = typeName + "|" + this.verify;
      return typeName;
   }

   @Override
   public String toString()
   {
      return super.toString();
   }
}
