package com.almenix.nfx.util;

/**
 * Receives the errors that components cannot handle themselves.
 */
public interface ExceptionHandler
{
   /**
    * Handles the occurance of an exception.
    * 
    * @param ext The exception object.
    */
   public void handleException (Throwable ext);
}
