package com.almenix.io;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Child-first loader: a class found in the jar is used even when the parent could supply one with
 * the same name.
 */
public class CustomClassLoader extends URLClassLoader {
    // The constructor simply needs to create a URL with the correct syntax and
    // pass up to the URLClassLoader which does everything for us. Use the
    // jar: protocol to designate loading from a jar file. Use "file:" for
    // an ordinary filename.
    public CustomClassLoader(String jarFileName) throws java.net.MalformedURLException {
            // A path "/opt/p.jar" becomes "jar:file:/opt/p.jar!/", the root entry of that jar.
            super( new URL[] {
                            new URL("jar:file:" + jarFileName + "!/") } );
    }

    // The override of loadClass does the real work.
    public Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException {
            Class result;

            result = findLoadedClass( className );

            try {
                    // try and find the class in the URLs we are aware of
                    if ( result == null )
                            result = findClass( className );
            } catch ( ClassNotFoundException e ) {
                    // ignore and ...
            }

            if ( result == null ) {
                    // check if the parent was our delegate for this classloader
                    ClassLoader parent = getParent();

                    // A null parent is delegated to the system loader.
                    if ( parent == null )
                            // get the system loader as the default delegate if this one has no parent
                            result = ClassLoader.getSystemClassLoader().loadClass( className );
                    else
                            // get the parent's version of the class
                            result = parent.loadClass( className );
            }

            try {
                    if ( resolveIt )
                            resolveClass(result);
            } catch ( Error e ) {
                    e.printStackTrace();
                    throw e;
            }

            return result;
    }
}
