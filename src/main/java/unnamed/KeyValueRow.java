/*
 * Maps a key/value string pair to and from a database row. One constructor reads both strings from
 * a Cursor by column index, and buildValues writes them back with a sig integer from getTypeHash.
 * getTypeName joins the pair with bars.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

@SuppressWarnings("UnusedDeclaration")
public class KeyValueRow extends Row
{
   public String key;
   public String value;

   KeyValueRow(String key, String value)
   {
      this.key = key;
      this.value = value;
   }

   KeyValueRow(Cursor cursor)
   {
      this.key = cursor.getString(KeyValueColumns.keyColumn.index);
      this.value = cursor.getString(KeyValueColumns.valueColumn.index);
   }

   @Override
   public ContentValues buildValues()
   {
      ContentValues values = new ContentValues();
      values.put(KeyValueColumns.keyColumn.name, this.key);
      // A null value is written as an explicit SQL NULL, so the column is still present in the
      // values.
      if(this.value == null)
         values.putNull(KeyValueColumns.valueColumn.name);
      else
         values.put(KeyValueColumns.valueColumn.name, this.value);

      int hash = getTypeHash();
      Object sig = hash;
      values.put(KeyValueColumns.sigColumn.name, (Integer) sig);
      return values;
   }

   @Override
   protected String getTypeName()
   {
      return StringUtil.joinWithBars(this.key, this.value);
   }

   @Override
   public String toString()
   {
      return this.key + " = " + this.value;
   }
}
