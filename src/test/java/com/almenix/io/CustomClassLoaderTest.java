/*
 * Builds a jar that holds only the ArrayIterator class file, copied from the test classpath. The
 * test checks that CustomClassLoader defines that class itself, returns the same Class on a second
 * request, yields a working instance, and still hands back the system String class.
 */
package com.almenix.io;

import static org.junit.Assert.*;

import com.almenix.util.ArrayIterator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomClassLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsAClassFromTheJarChildFirstAndAgainAsTheSameClass() throws Exception {
		String name = ArrayIterator.class.getName(), entry = name.replace('.', '/') + ".class";
		File jar = tmp.newFile("p.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream in = ArrayIterator.class.getClassLoader().getResourceAsStream(entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		try (CustomClassLoader loader = new CustomClassLoader(jar.getPath())) {
			Class<?> c = loader.loadClass(name);
			// The class is also on the parent's classpath, so this loader owning it shows the jar
			// was searched first.
			assertSame(loader, c.getClassLoader());
			assertSame(c, loader.loadClass(name));
			Iterator<?> it = (Iterator<?>) c.getConstructor(Object.class).newInstance((Object) new String[] {"x"});
			assertEquals("x", it.next());
			assertSame(String.class, loader.loadClass("java.lang.String"));
		}
	}
}
