/*
 * Covers small utilities: ChainedException's message, cause and string form, ArrayIterator over a
 * primitive array, and Sort's quick sort, bubble sort and demo main. Main's printed lines are
 * compared after its timing lines are removed.
 */
package com.almenix.util;

import static org.junit.Assert.*;

import com.almenix.nfx.util.Sort;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;
import org.junit.Test;

public class UtilTest {
	@Test
	public void chainedExceptionArrayIteratorAndSort() throws Exception {
		IOException cause = new IOException("disk full");
		// Built from a cause alone, the message is the cause's, and getRootException and getCause
		// both return that cause. An explicit message replaces it.
		ChainedException e = new ChainedException(cause);
		assertEquals("disk full", e.getMessage());
		assertSame(cause, e.getRootException());
		assertSame(cause, e.getCause());
		assertEquals("[com.almenix.util.ChainedException: msg=null; targetException=disk full]", e.toString());
		assertEquals("copy failed", new ChainedException("copy failed", cause).getMessage());

		// Iterates an int array, yielding boxed Integers. Past the end, next throws, and a null
		// array is simply empty.
		ArrayIterator it = new ArrayIterator(new int[] {4, 2});
		assertEquals(List.of(4, 2), List.of(it.next(), it.next()));
		assertThrows(NoSuchElementException.class, it::next);
		assertFalse(new ArrayIterator(null).hasNext());

		// quickSort orders strings ignoring case, so B sits between a and c. An empty Vector gives
		// an empty result.
		assertEquals("[a, B, c]", Sort.quickSort(new Vector(List.of("c", "a", "B"))).toString());
		assertEquals("[]", Sort.quickSort(new Vector()).toString());
		assertEquals("[1, 2, 3]", Arrays.toString(Sort.bubbleSort(new int[] {3, 1, 2})));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// main prints to System.out, which is captured here and restored in finally even if main
		// throws.
		System.setOut(new PrintStream(buf, true));
		try {
			Sort.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Timing lines vary from run to run, so they are stripped, and the remaining lines are
		// joined with spaces before comparing.
		assertEquals("0.76.23 1.2.8.7 3.4 7.9 8.1.2 9.2.4.5 0.2.4.5 0.76.23 1.2.8.7 1.8.0.2 7.9 8.1.2",
			buf.toString().replaceAll("Time used.*\n", "").trim().replace('\n', ' '));
	}
}
