package com.almenix.nfx.util;

/**
 * An error meant for the user: it carries the title and the text that are shown to him.
 */
public class ExternalError extends Exception
{
   public static final long serialVersionUID = 1L;

   private String dmTitle;

   /**
    * Constructs an ExternalError object.
    * 
    * @param title The title of the message box.
    * @param error The error text.
    */
   public ExternalError (String title, String error)
   {
      super (error);
      this.dmTitle = title;
   }

   public String getTitle ()
   {
      return dmTitle;
   }

   public String getError ()
   {
      return getMessage ();
   }
}
