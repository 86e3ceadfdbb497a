package com.almenix.nfx.util;

/**
 * An error of the program itself, not meant for the user.
 */
public class InternalError extends Exception
{
   public static final long serialVersionUID = 1L;

   /**
    * Constructs an InternalError object.
    * 
    * @param message The error text.
    */
   public InternalError (String message)
   {
      super (message);
   }
}
