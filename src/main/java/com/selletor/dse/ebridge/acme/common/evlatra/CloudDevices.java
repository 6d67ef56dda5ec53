/*
 * Holds the result of a device lookup: a success flag and a list of GoogleEvlaTraDevice entries,
 * with plain getters and setters.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

import java.util.ArrayList;
import java.util.List;

public class CloudDevices
{
   private List<GoogleEvlaTraDevice> printers;
   private boolean success;
   
   /**
    * Starts with an empty, mutable list, so an object built this way returns an empty list rather
    * than null.
    */
   public CloudDevices(boolean success)
   {
      this.success = success;
      this.printers = new ArrayList<GoogleEvlaTraDevice>();
   }
   
   /**
    * Keeps the caller's list reference, so later changes to that list show through getPrinters.
    */
   public CloudDevices(boolean success, List<GoogleEvlaTraDevice> printers)
   {
      this.success = success;
      this.printers = printers;
   }
   
   public List<GoogleEvlaTraDevice> getPrinters()
   {
      return printers;
   }
   
   public boolean isSuccess()
   {
      return success;
   }
   
   public void setPrinters(List<GoogleEvlaTraDevice> printers)
   {
      this.printers = printers;
   }
   
   public void setSuccess(boolean success)
   {
      this.success = success;
   }
}
