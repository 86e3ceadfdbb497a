/*
 * Creates Tag objects by name: a class name derived from the tag name is looked up in this package
 * and instantiated, or else a generic Tag is built.
 */
package com.almenix.nfx.dom;

public class TagFactory
{
  public static Tag createTag(Document parentDocument,String tagName,int level)
    throws InstantiationException,
           IllegalAccessException
  {
    Tag tag = null;
    String className = getClassNameForTag(tagName);
    Class klass = null;

    try
    {
      klass = Class.forName("com.almenix.nfx.dom."+className);
    }
    catch (Throwable t)
    {
      tag = new Tag(parentDocument,tagName,level);
    }

    // newInstance needs a public no-argument constructor, and a name the subclass set itself is
    // kept.
    if (tag == null)
    {
      tag = (Tag)klass.newInstance();
      tag.setDocument(parentDocument);
      tag.setLevel(level);
      if (tag.getName() == null || tag.getName().length() == 0)
        tag.setName(tagName);
    }
    return tag;
  }

  public static String getClassNameForTag(String tagName)
  {
    // Names over 64 chars make getChars throw; unused slots stay zero, and zero is not a letter.
    char[] original = new char[64]; // max 64 chars
    char[] now = null;
    int len = tagName.length();
    tagName.getChars(0,len,original,0);
    int i = 0;
    boolean up = false;
    //Compute new size
    int newsize = 0;
    for(i = 0; i < original.length; i++) {
      if(Character.isLetter(original[i])) {
        newsize++;
      }
    }
    //Create new char array of the given size.
    now = new char[newsize];
    len = 0;
    // Keeps letters only and uppercases a letter right after an underscore: table_row gives
    // tableRow, then TableRowTag; a name without letters makes now[0] throw.
    for(i = 0; i < original.length; i++) {
      if (Character.isLetter(original[i])) {
        if(!up)  {
          now[len++] = Character.toLowerCase(original[i]);
        } else {
          now[len++] = Character.toUpperCase(original[i]);
        }

      }
      up = (original[i] == '_');
    }
    now[0] = Character.toUpperCase(now[0]);
    return new String(now)+"Tag";
  }
}
