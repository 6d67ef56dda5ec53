/*
 * A plain data holder for one cloud printer record, with getters, setters for most fields, and a
 * toString that lists each field with a label.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

public class GoogleEvlaTraDevice
{
   private boolean confirmed;
   private int numberOfDocuments;
   private int numberOfPages;
   private String accessTime;
   private String capsHash;
   /**
    * Shown as connection_status in toString; this is the field that getStatus and setStatus read
    * and write.
    */
   private String connectionStatus;
   private String createTime;
   private String description;
   private String id;
   private String name;
   private String ownerId;
   private String proxy;
   /**
    * Separate from connectionStatus and read only through getstatus. No setter in this class
    * assigns it, nor type, ownerId or isTosAccepted, so on an instance built with new these stay
    * null or false.
    */
   private String status;
   private String type;
   private String updateTime;
   /**
    * The is prefix means its getter, isTosAccepted, has the same name as the field.
    */
   private boolean isTosAccepted;

   public String getAccessTime()
   {
      return accessTime;
   }
   
   public String getCapsHash()
   {
      return capsHash;
   }
   
   public String getCreateTime()
   {
      return createTime;
   }
   
   public String getDescription()
   {
      return description;
   }
   
   public String getId()
   {
      return id;
   }
   
   public String getName()
   {
      return name;
   }
   
   public int getNumberOfDocuments()
   {
      return numberOfDocuments;
   }
   
   public int getNumberOfPages()
   {
      return numberOfPages;
   }
   
   public String getOwnerId()
   {
      return ownerId;
   }
   
   public String getProxy()
   {
      return proxy;
   }
   
   /**
    * Returns connectionStatus, not status; getstatus, with a lower-case s, returns status.
    */
   public String getStatus()
   {
      return connectionStatus;
   }
   
   public String getType()
   {
      return type;
   }
   
   public String getUpdateTime()
   {
      return updateTime;
   }
   
   /**
    * Differs from getStatus only by letter case, and returns the status field.
    */
   public String getstatus()
   {
      return this.status;
   }
   
   public boolean isConfirmed()
   {
      return confirmed;
   }
   
   public boolean isTosAccepted()
   {
      return isTosAccepted;
   }
   
   public void setAccessTime(String accessTime)
   {
      this.accessTime = accessTime;
   }
   
   public void setCapsHash(String capsHash)
   {
      this.capsHash = capsHash;
   }
   
   public void setConfirmed(boolean confirmed)
   {
      this.confirmed = confirmed;
   }
   
   public void setCreateTime(String createTime)
   {
      this.createTime = createTime;
   }
   
   public void setDescription(String description)
   {
      this.description = description;
   }
   
   public void setId(String id)
   {
      this.id = id;
   }
   
   public void setName(String name)
   {
      this.name = name;
   }
   
   public void setNumberOfDocuments(int numberOfDocuments)
   {
      this.numberOfDocuments = numberOfDocuments;
   }
   
   public void setNumberOfPages(int numberOfPages)
   {
      this.numberOfPages = numberOfPages;
   }
   
   public void setProxy(String proxy)
   {
      this.proxy = proxy;
   }
   
   /**
    * Writes connectionStatus to match getStatus; the status field is left untouched.
    */
   public void setStatus(String status)
   {
      this.connectionStatus = status;
   }
   
   public void setUpdateTime(String updateTime)
   {
      this.updateTime = updateTime;
   }

   @Override
   public String toString()
   {
      // Built in one StringBuffer chain; the text starts with a newline before the id line.
      return new StringBuffer().append("\nid: " + id + "\n")
         .append("name: " + name + "\n").append("type: " + type + "\n")
         .append("connection_status: " + connectionStatus + "\n")
         .append("status: " + status + "\n")
         .append("description: " + description + "\n")
         .append("ownerId: " + ownerId + "\n").append("proxy: " + proxy + "\n")
         .append("capsHash: " + capsHash + "\n")
         .append("createTime: " + createTime + "\n")
         .append("updateTime: " + updateTime + "\n")
         .append("accessTime: " + accessTime + "\n")
         .append("confirmed: " + confirmed + "\n")
         .append("numberOfDocuments: " + numberOfDocuments + "\n")
         .append("numberOfPages: " + numberOfPages)
         .append("ownerId: " + ownerId + "\n")
         .append("isTosAccepted: " + isTosAccepted + "\n").toString();
   }
}
