package com.almenix.nfx.ui;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.DefaultListModel;

public class OrderedListModel extends DefaultListModel implements Serializable {
	static final long serialVersionUID = -7669932768945363415L;
	private boolean _ordered = false;

	public OrderedListModel() {
		super();
	}

	/**
	 * _ordered is still false here, so elements are appended in the other model's order without
	 * sorting.
	 */
	public OrderedListModel(DefaultListModel other) {
		super();
		for (Enumeration e = other.elements();e.hasMoreElements();){
			addElement(e.nextElement());
		}
	}
	/**
	 * Set the list to be ordered
	 * note if this is set to false any "inserts"
	 * are not done in order they were added.
	 */
	public void setOrdered(boolean bOrd){
		if (bOrd && !isOrdered()){
			order();
		}
		_ordered = bOrd;
	}
	public boolean isOrdered(){
		return _ordered;
	}
	/**
	 * perform a quick sort on the strings
	 */
	protected void order() {
		if (getSize() > 0)
			qsort(0, getSize() - 1);
	}
	/**
	 * Hoare partition around the middle element, e.g. lft=0 and rgt=9 pick index 4. The left part
	 * recurses and the right part loops, which limits stack depth.
	 */
	private void qsort(int lft, int rgt) {
		int i, j;
		do {
			i = lft;
			j = rgt;
			Object pivot = getElementAt((lft + rgt) >> 1);
			// Partition
			do {
				while (compare(getElementAt(i), pivot) < 0)
					i++;
				while (compare(getElementAt(j), pivot) > 0)
					j--;
				if (i <= j) {
					Object tmp = getElementAt(i);
					// Calls super because this class's setElementAt drops writes while ordered.
					super.setElementAt(getElementAt(j), i);
					super.setElementAt(tmp, j);
					i++;
					j--;
				}
			} while (i <= j);
			if (lft < j)
				qsort(lft, j);
			lft = i;
		} while (i < rgt);
	}

	/**
	 * Compare two elements by their string values and return result.
	 *
	 * @param object1 the first element.
	 * @param object2 the second element.
	 * @return 0 if strings are equal<br>negative integer if the string of object1 is less than the string of object2<br>positive integer if the string of object1 is greater than the string of object2
	 */
	protected int compare(Object object1, Object object2) {
		// Compares toString values by char code, so the order is case-sensitive and null elements
		// throw NullPointerException.
		return object1.toString().compareTo(object2.toString());
	}

	/**
	 * Does binary search for target in array. Return an object array with 2 elements.
	 * The first element is a Boolean indicating that there already exists this element.
	 * The second element is an Integer with the index at which it should be located.
	 * @param target	the value to search for
	 */

	public Object[] find(Object target) { // Binary search for target in array.
		boolean isFound = false;
		int low = 0;
		int high = getSize() - 1;

		while (low <= high) {
			int mid = (low + high) >> 1;
			int cmp = compare(getElementAt(mid), target);

			if (cmp < 0)
				low = mid + 1;
			else {
				high = mid - 1;
				if (cmp == 0)
					isFound = true;
			}
		}

		return new Object[] { new Boolean(isFound), new Integer(low)};
	}

	public void insertElementAt(Object o, int i) {
		// While ordered, positional writes are dropped so the sort cannot be broken; only the
		// change event fires.
		if (!isOrdered())
			super.insertElementAt(o, i);
		fireContentsChanged(this, i -1, i);
	}

	public void setElementAt(Object o, int i) {
		if (!isOrdered())
			super.setElementAt(o, i);
		fireContentsChanged(this, i -1, i);
	}
	public void removeElementAt(int i) {
		super.removeElementAt(i);
		fireContentsChanged(this, i -1, i);
	}
	
	public void addElement(Object obj){
		if (!isOrdered()){
			super.addElement(obj);
		}else{
			// Inserts before any equal elements, keeping the list sorted.
			Object[] objects = find(obj);
			int insertAt = ((Integer)objects[1]).intValue();
			if (insertAt >= getSize())
				super.addElement(obj);
			else
				super.insertElementAt(obj,insertAt);
		}
		int sz = getSize();
		fireContentsChanged(this, sz -1, sz);
	}
	/**
	 * Skips only elements already present by identity (==), so equal but distinct objects are
	 * still added. Returns this.
	 */
	public OrderedListModel merge(OrderedListModel other) {
		for (Enumeration e = other.elements();e.hasMoreElements();){
			Object obj = e.nextElement();
			boolean isPresent = false;
			for (Enumeration e2 = elements();e2.hasMoreElements();){
				if (e2.nextElement() == obj)
					isPresent = true;
			}
			if (!isPresent)
				addElement(obj);
		}
		return this;
	}
}
