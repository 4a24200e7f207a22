/*
 * Lists purchase states with the integer codes stored in the purchases table; toString prints the
 * code, so a logged PENDING shows as 3.
 */
package unnamed;

public enum PurchaseState
{
   PURCHASED(0),
   CANCELED(1),
   REFUNDED(2),
   PENDING(3),
   INVALID(4),
   ERROR(5);

   public final int code;

   private PurchaseState(int c)
   {
      this.code = c;
   }

   public static PurchaseState fromCode(int code)
   {
      PurchaseState[] vals = values();
      int length = vals.length;

      for (int i = 0; i < length; ++i)
      {
         PurchaseState ps = vals[i];
         if (ps.code == code)
         {
            return ps;
         }
      }

      // An unknown code is logged and mapped to CANCELED instead of failing.
      PurchaseTable.log.error("wtf? ", code);
      return CANCELED;
   }

   @Override
   public String toString()
   {
      return Integer.toString(this.code);
   }
}
