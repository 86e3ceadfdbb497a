package com.almenix.nfx.util;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * Specialized component handler to use when handling errors from components.
 */
public class ComponentExceptionHandler implements ExceptionHandler
{
   private Frame dmParent;

   /**
    * Constructs a ComponentExceptionHandler object.
    * 
    * @param parent The parent frame of the message boxes; a hidden frame is
    *           created if null.
    */
   public ComponentExceptionHandler (Frame parent)
   {
      this.dmParent = parent;

      // A hidden frame gives the message boxes an owner when none is given.
      if (this.dmParent == null)
      {
	 this.dmParent = new Frame ();
	 this.dmParent.setVisible (false);
      }
   }

   /**
    * Handles the occurance of a exception error. Based on the exception may a
    * external error message be retrieved and displayed or a generic message and
    * additional debug information displayed..
    * 
    * @param ext The exception object.
    */
   public void handleException (Throwable ext)
   {
      // Every failure while building or showing the box is swallowed, so this handler never throws
      // to its caller.
      try
      {
	 // get kind of error
	 if (ext instanceof ExternalError)
	 {
	    // External error with exception string
	    ExternalError exe = (ExternalError) ext;
	    
	    String error = exe.getError ();
	    String title = exe.getTitle ();
	    // ExternalError supplies its own title and text. The box is fixed size.
	    MsgBox mb = new MsgBox (this.dmParent, title, error);
	    mb.setResizable (false);
	    mb.setVisible (true);
	 }
	 else
	 {
	    // Internal error
	    String error;
	    // display full information about the
	    // error and the calling stack
	    ByteArrayOutputStream baos = new ByteArrayOutputStream ();
	    // The stack trace is written to a byte buffer so it can be shown as dialog text. flush()
	    // is needed before reading the buffer.
	    PrintWriter pw = new PrintWriter (baos);
	    ext.printStackTrace (pw);
	    pw.flush ();

	    String title = "Internal Error";

	    error = "";

	    error = error + "NOTE: BELOW THE DEBUGGING TRACE WILL NOT BE INCLUDED";
	    error = error + '\n';
	    error = error + "IN THE PRODUCTION VERSION!!! A GENERIC MESSAGE SUCH AS,";
	    error = error + '\n';
	    error = error + "'An Internal Error has Ocurred', WILL BE DISPLAYED.";
	    error = error + '\n';
	    error = error + '\n';
	    // The bytes are decoded with the platform default charset, the same one PrintWriter used
	    // to encode them.
	    error = error + new String(baos.toByteArray());

	    MsgBox mb = new MsgBox (this.dmParent, title, error);
	    // Resizable, because a stack trace can be long.
	    mb.setResizable (true);
	    mb.setVisible (true);
	 }
      }
      catch (Throwable ignored)
      {
	 // discard
      }
   }
}
