/*
 * Builds the print ticket sent with a job. The constructor nests the settings in private inner
 * classes, and toString serializes the whole object with Gson, so their field names become the
 * JSON keys alongside version 1.0.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GoogleEvlaTraTicket
{
   private String version = "1.0";
   private Print print;
   
   public GoogleEvlaTraTicket(List<String> vendorTicketEntry, String colorType, int copies, String paperSize)
   {
      print = new Print(vendorTicketEntry, colorType, copies, paperSize);
   }
   
   @Override
   public String toString()
   {
      return new Gson().toJson(this);
   }


   private class MediaSize
   {
      private int width_microns;
      private int height_microns;
      
      public MediaSize(String size)
      {
         // A new table is built for each ticket, so an unknown size name leaves both dimensions at
         // 0.
         MediaSizeTable msTable = new MediaSizeTable();

         width_microns = msTable.getWidth(size);
         height_microns = msTable.getHeight(size);
      }
      
     
   }
   
   private class Print
   {
      private List<String> vendor_ticket_item;
      private ColorMode color;
      private Copy copies;
      private MediaSize media_size;
      
      public Print(List<String> vendorTicketEntry, String colorType, int copyNumber, String paperSizeString)
      {
         // A null vendor list becomes an empty list, so the JSON holds [] instead of leaving the
         // key out under Gson's default settings.
         if(vendorTicketEntry == null)
         {
            vendor_ticket_item = new ArrayList<String>();
         }
         else
         {
            vendor_ticket_item = vendorTicketEntry;
         }
         
         color = new ColorMode(colorType);
         copies = new Copy(copyNumber);
         media_size = new MediaSize(paperSizeString);
      }
   }
   
   private class ColorMode
   {
      private String type;
      
      public ColorMode(String colorType)
      {
         // Only color_auto and color_grayscale, in any letter case, set a type; any other value
         // leaves type null, and Gson's default settings drop it from the JSON.
         if(colorType.equalsIgnoreCase("color_auto"))
         {
            type = "STANDARD_COLOR";
         }
         else if(colorType.equalsIgnoreCase("color_grayscale"))
         {
            type = "STANDARD_MONOCHROME";
         }
      }
   }
   
   private class Copy
   {
      private int copies;
      
      public Copy(int copyNumber)
      {
         copies = copyNumber;
      }
   }
}
