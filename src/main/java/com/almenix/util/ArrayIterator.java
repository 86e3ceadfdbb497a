package com.almenix.util;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Provide an iterator for an array.
 */

public class ArrayIterator implements Iterator
{
  Object array;
  int pos;
  int length;
  
  /**
   * Construct the iterator.
   * @param array array to iterate over
   * @exception IllegalArgumentException object is not an array
   */
  public ArrayIterator(Object array)
    throws IllegalArgumentException
  {
    // A null array gives an empty iterator rather than failing. A non-array object makes
    // Array.getLength throw IllegalArgumentException.
    if (array != null)
    {
      this.array = array;
      this.pos = 0;
      this.length = Array.getLength(array);
    }
    else
    {
      this.array = null;
      this.pos = 0;
      this.length = 0;
    }
  }
    
  /**
   * Are there more elements in the array.
   * @return true if there are, else false
   */
  public boolean hasNext()
  {
    return this.pos < this.length ? true : false;
  }
  
  /**
   * Get the next item.
   * @return next item
   * @exception NoSuchElementException no more elements exist
   */
  public Object next()
  {
    if (this.pos < this.length)
    {
      try
      {
        // pos is incremented before Array.get runs, so a failed read still moves past that
        // element.
        return Array.get(this.array, this.pos ++);
      }
      catch (NullPointerException ex)
      {
        // Reflection failures are reported as NoSuchElementException, matching the Iterator
        // contract.
        throw new NoSuchElementException();
      }
      catch (IllegalArgumentException ex)
      {
        throw new NoSuchElementException();
      }
      catch (ArrayIndexOutOfBoundsException ex)
      {
        throw new NoSuchElementException();
      }
    }

    throw new NoSuchElementException();
  }
    
  /**
   * Not supported.
   */
  public void remove()
  {
    throw new UnsupportedOperationException();
  }
}
