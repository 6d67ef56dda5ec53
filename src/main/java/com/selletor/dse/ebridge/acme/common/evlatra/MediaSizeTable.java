/*
 * Maps paper size names to width and height in micrometres. The constructor pairs each name with
 * the dimension row at the same index and stores it as a PaperSize, and the getters look a name
 * up. For iso_a4_210x297mm, the row {210000, 297000} means 210 mm by 297 mm.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

import java.util.HashMap;
import java.util.Map;

public class MediaSizeTable
{
   private PaperSize current;
   private int width, height;
   /**
    * Must stay in step with paperSizeDimensions: the loop runs over this array's length and reads
    * the other array at the same position.
    */
   private String[] paperSizeNames = new String[]
         { 
            "iso_a4_210x297mm",     
            "iso_a3_297x420mm",     
            "jis_b4_257x364mm",     
            "jis_b5_182x257mm",     
            "roc_8k_10.75x15.5in",   
            "roc_16k_7.75x10.75in", 
            "na_letter_8.5x11in",   
            "na_ledger_11x17in",     
            "na_legal_8.5x14in",    
            "custom_13.5inchlegal_8.5x13.5in",
            "na_invoice_5.5x8.5in"
         };
   private int[][] paperSizeDimensions = new int[][] 
         {
            {210000,297000},
            {297000,420000},
            {257000,364000},
            {182000,257000},
            {270000,390000},
            {195000,270000},
            {215900,279400},
            {279400,431800},
            {215900,355600},
            {215900, 342900},
            {139700, 215900}
         };
   private Map<String, PaperSize> sizesByName = new HashMap<String, PaperSize>();
   
   public MediaSizeTable()
   {
      populate();
   }

   /**
    * A missing key returns the last height found by this instance, or 0 on a fresh one, because
    * the field keeps its previous value.
    */
   public int getHeight(String key)
   {
      if(sizesByName.containsKey(key))
      {
         height = sizesByName.get(key).getHeight();
      }
      return height;
   }

   /**
    * Same rule as getHeight: an unknown name returns the previous width, or 0 if none has been
    * found yet.
    */
   public int getWidth(String key)
   {
      if(sizesByName.containsKey(key))
      {
         width = sizesByName.get(key).getWidth();
      }
      return width;
   }

   public void populate()
   {
      int i;
      for ( i = 0; i < paperSizeNames.length; i++ )
      {
         current = new PaperSize( paperSizeDimensions[i][0],
                 paperSizeDimensions[i][1]);
         sizesByName.put(paperSizeNames[i], current);
      }
   }
}
