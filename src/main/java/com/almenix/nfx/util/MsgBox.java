package com.almenix.nfx.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal message box that shows a text with an OK button which closes it.
 */
public class MsgBox extends JDialog implements ActionListener
{
   public static final long serialVersionUID = 1L;

   /**
    * Constructs a MsgBox object.
    * 
    * @param parent The owner frame.
    * @param title The title of the box.
    * @param text The text shown.
    */
   public MsgBox (Frame parent, String title, String text)
   {
      super (parent, title, true);
      JTextArea area = new JTextArea (text);
      area.setEditable (false);
      getContentPane ().add (BorderLayout.CENTER, new JScrollPane (area));
      JButton ok = new JButton ("OK");
      ok.addActionListener (this);
      JPanel buttons = new JPanel ();
      buttons.add (ok);
      getContentPane ().add (BorderLayout.SOUTH, buttons);
      pack ();
      setLocationRelativeTo (parent);
   }

   public void actionPerformed (ActionEvent e)
   {
      dispose ();
   }
}
