package com.almenix.nfx.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Specialized resource bundle that retrieves the specified name and any items
 * not found with named prefix, process the default container bundle.
 */
public class DialogResourceBundle extends ResourceBundle
{
   private String dialogName;
   /**
    * Set while the unprefixed lookup runs, so a re-entrant call does not start the fallback again.
    */
   private boolean processing;
   private PropertyResourceBundle resources;

   /**
    * Constructs a DialogResourceBundle object using the specified name as the
    * prefix for resources.
    * 
    * @param name The prefix and name of the resource bundle.
    */
   public DialogResourceBundle (String name)
   {
      // Null is rejected. An empty name skips the prefixed lookup and uses plain keys only.
      if (name == null)
	 throw new AssertionError ("Dialog name cannot be null!");

      this.dialogName = name;
   }

   /**
    * Sets the parent resource bundle.
    * 
    * @param parent The parent bundle to set.
    */
   public void setParentBundle (ResourceBundle parent)
   {
      // setParent is protected in ResourceBundle. This makes it callable from outside.
      setParent (parent);
   }

   /**
    * Gets the properties of the resource bundle.
    * 
    * @return The keys/properties of the resource bundle.
    */
   public Enumeration getKeys ()
   {
      // Null until one of the GetBundle methods has loaded resources.
      if (this.resources != null)
	 return this.resources.getKeys ();
      else
	 return null;
   }

   /**
    * Gets the resource object with the specified key. If the resource is not
    * found with the dialog name prefix then the key is looked up without it.
    * 
    * @param key The key of the property to retrieve.
    * @return The object refrenced by the key.
    */
   public Object handleGetObject (String key)
   {
      // Requires a prior GetBundle call, because resources is dereferenced here.
      Object value = null;

      // Lookup order: "dialogName.key", then "key". For dialogName "Login" and key "title",
      // "Login.title" is tried first, then "title".
      try
      {
	 if (!this.dialogName.equals (""))
	    value = this.resources.handleGetObject (this.dialogName + "." + key);
      }
      catch (MissingResourceException mre)
      {
      }

      if ((value == null) && !this.processing)
      {
	 this.processing = true;

	 try
	 {
	    // If this also yields null, ResourceBundle.getObject goes on to the parent set by
	    // setParentBundle.
	    value = this.resources.handleGetObject (key);
	 }
	 catch (MissingResourceException mre)
	 {
	 }
	 finally
	 {
	    this.processing = false;
	 }
      }

      return value;
   }

   /**
    * Loads the resource bundle with the specified base name and system default.
    * 
    * @param baseName The name of the bundle to retrieve.
    * @return This bundle.
    */
   public ResourceBundle GetBundle (String baseName)
   {
      // The cast requires a properties-file bundle. A class-based bundle found under this name
      // throws ClassCastException.
      this.resources = (PropertyResourceBundle)ResourceBundle
	    .getBundle (baseName);
      return this;
   }

   /**
    * Loads the resource bundle with the specified base name and locale.
    * 
    * @param baseName The name of the bundle to retrieve.
    * @param locale The laungage translations to do for this bundle.
    * @return This bundle.
    */
   public ResourceBundle GetBundle (String baseName, Locale locale)
   {
      this.resources = (PropertyResourceBundle)ResourceBundle
	    .getBundle (baseName, locale);
      return this;
   }

   /**
    * Loads the resource bundle with the specified base name and locale.
    * 
    * @param baseName The name of the bundle to retrieve.
    * @param locale The laungage translations to do for this bundle.
    * @param classloader The class to load the resource bundle with.
    * @return This bundle.
    */
   public ResourceBundle GetBundle (String baseName, Locale locale,
	    ClassLoader classloader)
   {
      this.resources = (PropertyResourceBundle)ResourceBundle.getBundle (
	    baseName, locale, classloader);
      return this;
   }
}
