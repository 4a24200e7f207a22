/*
 * Pairs a SKU id with the silver and gold counts PurchaseTable assigns to purchases of it.
 */
package unnamed;

class SkuInfo
   {
      final String skuId;
      final int nSilver;
      final int nGold;

      SkuInfo(String skuId, int nSilver, int nGold)
      {
         this.skuId = skuId;
         this.nSilver = nSilver;
         this.nGold = nGold;
      }
   }
