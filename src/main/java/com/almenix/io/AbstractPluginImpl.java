/*
 * Gives plugins a shared base that turns the per-item operations of Plugin into batch and
 * recursive ones. Each collection method checks for null and equal sizes, then walks both
 * collections in step so the nth source pairs with the nth destination. It calls the single-item
 * overload for each pair and wraps any failure in a PluginException. Downloads and time syncing
 * list the remote side with listFiles and build local children, while uploads list the local
 * directory with java.io.File and build remote children. Whether a file moves depends on a cutoff
 * date or on comparing modification times, and the existence and time lookups are hooks that
 * default to UnsupportedOperationException.
 */
package com.almenix.io;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Either constructor sets the connection fields, and none of the methods here read uri, userName
 * or password afterwards.
 */
public abstract class AbstractPluginImpl implements Plugin {

	/**
	 * Platform separator, taken from the file.separator system property, used only when building
	 * local FileInfo children, so local paths join with the host's separator while remote children
	 * keep FileInfo's default.
	 */
	protected final String FILE_SEPARATOR = System.getProperty("file.separator");

    protected String uri;
    protected String userName;
    protected String password;
    /**
     * Stays the JVM default unless the Map constructor receives a non-empty lang.
     */
    protected java.util.Locale locale = java.util.Locale.getDefault();

    /**
     * Reads the keys server, userid, password, lang and country; absent keys leave null fields,
     * and a value of another type fails the String cast with ClassCastException. A null map is
     * rejected before any field is set.
     */
    public AbstractPluginImpl (Map properties) throws PluginException {
        if (properties == null) {
            throw new PluginException("No properties provided");
        }
        
        this.uri          = (String) properties.get ("server");
        this.userName     = (String) properties.get ("userid");
        this.password     = (String) properties.get ("password");
        String lang       = (String) properties.get ("lang");
        String country    = (String) properties.get ("country");

        if (lang != null && lang.length () > 0) {
            // Country counts only alongside lang: lang "de" with country "AT" gives
            // Locale("de","AT"), lang "de" with country "" gives Locale("de"), and a country with
            // no lang is ignored.
            if (country != null && country.length () > 0)
                locale = new java.util.Locale (lang, country);
            else
                locale = new java.util.Locale (lang);            
        }
    }

    /**
     * Stores the three values as given, with no null checks, and keeps the default locale.
     */
    public AbstractPluginImpl (String uri, String userName, String password)
        throws PluginException {
        this.uri = uri;
        this.userName = userName;
        this.password = password;
    } 

    /**
     * Pairs items by position, so the caller must give both collections in matching iteration
     * order; an unordered collection such as a HashSet pairs them arbitrarily.
     */
    public void copy (Collection origin, Collection dest)
        throws PluginException {
        if ((origin == null) || (dest == null)) {
            throw new PluginException ("Copy functioan call failed; null parameter(s)");
        }
        // The size check runs before any copy, so a mismatch copies nothing, while two empty
        // collections copy nothing and succeed.
        if (origin.size () != dest.size ()) {
            throw new PluginException ("Could not copy " + origin + " to " + dest + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        // Catches Throwable, including Errors and the ClassCastException from a non-FileInfo
        // element, and rethrows it as a PluginException carrying only its toString; items copied
        // before the failure stay copied.
        try {
            Iterator iterOrigin = origin.iterator ();
            Iterator iterDest   = dest.iterator ();
            while (iterDest.hasNext ()) {
                FileInfo from = (FileInfo) iterOrigin.next ();
                FileInfo to   = (FileInfo) iterDest.next ();
                copy(from, to);
            }            
        } catch (Throwable t) {
            throw new PluginException ("Could not copy " + origin + " to " + dest + "; " +
                                       t);
        }    
    }

    /**
     * Returns true whenever listFiles returns; the only other outcome is an exception propagating
     * from listFiles, so false is never returned.
     */
    public boolean exists(String remoteDir) throws PluginException {
        listFiles(remoteDir);
        return true;
    }

    /**
     * Same pairing and wrapping as copy, but it catches Exception, so Errors pass through
     * unwrapped.
     */
    public void downloadIncremental (Collection remoteFileInfos, Collection localFileInfos, Date ts)
        throws PluginException {
        if ((remoteFileInfos == null) || (localFileInfos == null)) {
            throw new PluginException ("downloadIncremental function call failed; null parameter(s)");
        }
        if (remoteFileInfos.size () != localFileInfos.size ()) {
            throw new PluginException ("Could not download incremental " + remoteFileInfos + " to " + localFileInfos + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        try {
            Iterator iterOrigin = remoteFileInfos.iterator ();
            Iterator iterDest   = localFileInfos.iterator ();
            while (iterDest.hasNext ()) {
                FileInfo remote = (FileInfo) iterOrigin.next ();
                FileInfo local  = (FileInfo) iterDest.next ();
                downloadIncremental(remote, local, ts);
            }            
        } catch (Exception e) {
            throw new PluginException ("Could not download incremental " + remoteFileInfos + " to " + localFileInfos + "; " +
                                       e);
        }    
    }

    /**
     * Recursively downloads every file under remote whose modification time is strictly after ts;
     * directories are recreated locally even when nothing under them qualifies.
     */
    public void downloadIncremental (FileInfo remote, FileInfo local, Date ts)
        throws PluginException {
        if (remote.isDirectory()) {
            File file_dest = new File(local.getFileFullName());
            if (!file_dest.exists()) {
                // mkdir creates only the last path component and its result is ignored, so the
                // local parent is expected to exist already.
                file_dest.mkdir();
            }
            Collection list = listFiles (remote.getFileFullName());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                FileInfo remote_info = (FileInfo) it.next();
                String file_path = local.getFileFullName();
                String file_name = remote_info.getFileName();
                // Skips listed names that are empty, ".", "..", or contain a separator, so each
                // child maps to exactly one entry directly inside the local directory.
                if (!isSingleNameComponent(file_name)) {
                    continue;
                }
                // The child's type follows the remote entry, which decides whether the recursive
                // call treats it as a directory or a file.
                FileInfo local_info = new FileInfo(file_path,file_name,getResourceType(remote_info.isDirectory()),FILE_SEPARATOR);
                downloadIncremental(remote_info, local_info, ts);
            }            
        } else {
            // Strict comparison: with ts at 1000 ms, a file modified at 1000 ms is skipped and one
            // modified at 1001 ms is fetched. A null modification time or a null ts throws
            // NullPointerException.
            if ((remote.getFileModificationTime()).getTime() > ts.getTime()) {
                get(remote, local);
            } 
        }
    }

    /**
     * Same positional pairing as the other batch methods, with each pair going through the
     * recursive per-item overload.
     */
    public void downloadModified (Collection remoteFileInfos, Collection localFileInfos)
        throws PluginException {
        if ((remoteFileInfos == null) || (localFileInfos == null)) {
            throw new PluginException ("downloadModified function call failed; null parameter(s)");
        }
        if (remoteFileInfos.size () != localFileInfos.size ()) {
            throw new PluginException ("Could not download modified " + remoteFileInfos + " to " + localFileInfos + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        try {
            Iterator iterOrigin = remoteFileInfos.iterator ();
            Iterator iterDest   = localFileInfos.iterator ();
            while (iterDest.hasNext ()) {
                FileInfo remote = (FileInfo) iterOrigin.next ();
                FileInfo local  = (FileInfo) iterDest.next ();
                downloadModified(remote, local);
            }            
        } catch (Exception e) {
            throw new PluginException ("Could not download modified " + remoteFileInfos + " to " + localFileInfos + "; " +
                                       e);
        }
    }

    /**
     * Works like downloadIncremental, but each file's own local copy is the cutoff instead of one
     * shared date.
     */
    public void downloadModified (FileInfo remote, FileInfo local)
        throws PluginException {
        if (remote.isDirectory()) {
            File file_dest = new File(local.getFileFullName());
            if (!file_dest.exists()) {
                file_dest.mkdir();
            }
            Collection list = listFiles (remote.getFileFullName());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                FileInfo remote_info = (FileInfo) it.next();
                String file_path = local.getFileFullName();
                String file_name = remote_info.getFileName();
                if (!isSingleNameComponent(file_name)) {
                    continue;
                }
                FileInfo local_info = new FileInfo(file_path,file_name,getResourceType(remote_info.isDirectory()),FILE_SEPARATOR);
                downloadModified(remote_info, local_info);
            }            
        } else {
            // Fetches when the local file is absent or the remote time is strictly newer: remote
            // 2000 ms against local 1500 ms downloads, and equal times are left alone.
            File file_dest = new File(local.getFileFullName());
            if ((!file_dest.exists())||
                ((remote.getFileModificationTime()).getTime() > file_dest.lastModified())){
                get(remote, local);
            } 
        }
    }

    /**
     * Unlike copy, iteration here is driven by the source iterator; because equal sizes are
     * checked first, this makes no difference.
     */
    public void get (Collection remoteFileInfos, Collection localFileInfos)
        throws PluginException {
        if ((localFileInfos == null) || (remoteFileInfos == null)) {
            throw new PluginException ("get function call failed; null parameter(s)");
        }
        if (remoteFileInfos.size () != localFileInfos.size ()) {
            throw new PluginException ("Could not download selected " + remoteFileInfos + " to " + localFileInfos + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        try {
            Iterator iterDest = localFileInfos.iterator ();
            Iterator iterSrc = remoteFileInfos.iterator ();
            while (iterSrc.hasNext ()) {
                get ((FileInfo)iterSrc.next (), (FileInfo)iterDest.next ());
            }
        } catch (Exception e) {
            throw new PluginException ("Could not download selected " + remoteFileInfos + " to " + localFileInfos + "; " +
                                       e);
        }    
    }

    /**
     * Pairs origin and destination by position and hands each pair to the per-item move; items
     * moved before a failure stay moved.
     */
    public void move (Collection origin, Collection dest)
        throws PluginException {
        if ((origin == null) || (dest == null)) {
            throw new PluginException ("move function call failed; null parameter(s)");
        }
        if (origin.size () != dest.size ()) {
            throw new PluginException ("Could not move " + origin + " to " + dest + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        try {
            Iterator iterOrigin = origin.iterator ();
            Iterator iterDest   = dest.iterator ();
            while (iterDest.hasNext ()){
                FileInfo from = (FileInfo) iterOrigin.next ();
                FileInfo to   = (FileInfo) iterDest.next ();
                move(from, to);
            }            
        } catch (Exception e) {
            throw new PluginException ("Could not move " + origin + " to " + dest + "; " +
                                       e);
        }
    }

    public void put (Collection localFileInfos, Collection remoteFileInfos)
        throws PluginException {
        if ((localFileInfos == null) || (remoteFileInfos == null)) {
            throw new PluginException ("put function call failed; null parameter(s)");
        }
        if (localFileInfos.size () != remoteFileInfos.size ()) {
            throw new PluginException ("Could not update selected " + remoteFileInfos + " to " + localFileInfos + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        try {
            Iterator iterFrom= localFileInfos.iterator ();
            Iterator iterTo = remoteFileInfos.iterator ();
            while (iterFrom.hasNext ()) {
                FileInfo local = (FileInfo)iterFrom.next ();
                // The per-item put takes the remote target first and the local source second, the
                // reverse of this method's parameter order.
                put ((FileInfo)iterTo.next (), local);
            }
        } catch (Exception e) {
            throw new PluginException ("Could not update selected " + remoteFileInfos + " to " + localFileInfos + "; " +
                                       e);
        }    
    }
    
    /**
     * No size check is needed with a single collection; overwrite is passed unchanged to each
     * per-item remove, and items removed before a failure stay removed.
     */
    public void remove (Collection items, boolean overwrite)
        throws PluginException {
        if (items == null) {
            throw new PluginException ("Remove function call failed; null parameter");
        }
        try {
            Iterator iter= items.iterator ();
            while (iter.hasNext ()) {
                remove ((FileInfo)iter.next (), overwrite);
            }
        } catch (Exception e) {
            throw new PluginException ("Could not remove selected " + items + "; " +
                                       e);
        }    
    }
    /**
     * Syncs pair by pair, so each pair finishes both directions before the next pair starts.
     */
    public void sync(Collection localFileInfos, Collection remoteFileInfos)
        throws PluginException {
        if ((localFileInfos == null) || (remoteFileInfos == null)) {
            throw new PluginException ("sync function call failed; null parameter(s)");
        }
        if (localFileInfos.size () != remoteFileInfos.size ()) {
            throw new PluginException ("Could not sync selected " + localFileInfos + " to " + remoteFileInfos + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        try {
            Iterator iterFrom= localFileInfos.iterator ();
            Iterator iterTo = remoteFileInfos.iterator ();
            while (iterTo.hasNext ()) {
                sync ((FileInfo)iterFrom.next (), (FileInfo)iterTo.next ());
            }
        } catch (Exception e) {
            throw new PluginException ("Could not sync selected " + localFileInfos + " to " + remoteFileInfos + "; " +
                                       e);
        }    
    }

    /**
     * Two-way: newer local content under localFileInfo is pushed to remoteFileInfo first, then newer remote content
     * under remoteFileInfo is pulled back into localFileInfo.
     */
    public void sync(FileInfo localFileInfo, FileInfo remoteFileInfo)
        throws PluginException {
        // A failure while pushing throws before the download phase runs, leaving the remote side
        // partly updated and nothing pulled.
        updateModified(localFileInfo, remoteFileInfo);
        downloadModified(remoteFileInfo, localFileInfo);		
    }
	
    /**
     * Same positional pairing, with the local collection first and the remote one second.
     */
    public void syncModificationTime(Collection localFileInfos, Collection remoteFileInfos)
        throws PluginException {
        if ((localFileInfos == null) || (remoteFileInfos == null)) {
            throw new PluginException ("move function call failed; null parameter(s)");
        }
        if (localFileInfos.size () != remoteFileInfos.size ()) {
            throw new PluginException ("Could not sync modification time selected " + localFileInfos + " to " + remoteFileInfos + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        try {
            Iterator iterLocal= localFileInfos.iterator ();
            Iterator iterRemote = remoteFileInfos.iterator ();
            while (iterRemote.hasNext ()) {
                syncModificationTime ((FileInfo)iterLocal.next (), (FileInfo)iterRemote.next ());
            }
        } catch (Exception e) {
            throw new PluginException ("Could not sync modification time selected " + localFileInfos + " to " + remoteFileInfos + "; " +
                                       e);
        }    
    }
	

    public void syncModificationTime(FileInfo localFileInfo, FileInfo remoteFileInfo)
        throws PluginException {
        try {
            // The pair itself is handled before its children, so a directory's time is
            // synchronized before anything inside it.
            synctime(localFileInfo, remoteFileInfo);
        } catch (IOException e) {
            throw new PluginException ("Could not sync modification time: " + localFileInfo + " and " + remoteFileInfo + "; " +
                                       e);
        }
        if (remoteFileInfo.isDirectory()) {
            // The children come from listing remoteFileInfo, so only entries present under remoteFileInfo are
            // visited. Names are filtered as they are in the download methods.
            Collection list = listFiles (remoteFileInfo.getFileFullName());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                FileInfo remote_info = (FileInfo) it.next();
                String file_path = localFileInfo.getFileFullName();
                String file_name = remote_info.getFileName();
                if (!isSingleNameComponent(file_name)) {
                    continue;
                }
                FileInfo local_info = new FileInfo(file_path,file_name,getResourceType(remote_info.isDirectory()),FILE_SEPARATOR);
                syncModificationTime(local_info, remote_info);
            }
        } else {
            return;
        }
    }	
    /**
     * Pairs local and remote items by position and applies the same cutoff date ts to every pair.
     */
    public void updateIncremental (Collection localFileInfos,Collection remoteFileInfos, Date ts)
        throws PluginException {
        if (localFileInfos == null || remoteFileInfos == null) {
            throw new PluginException ("updateIncremental function call failed; null parameter(s)");
        }
        if (localFileInfos.size () != remoteFileInfos.size ()) {
            throw new PluginException ("Could not update incremental " + localFileInfos + " to " + remoteFileInfos + "; " +
                                       "source numbers different from " + " destination numbers.");
        }
        try {
            Iterator iterFrom = localFileInfos.iterator ();
            Iterator iterTo   = remoteFileInfos.iterator ();
            while (iterFrom.hasNext ()) {
                updateIncremental ((FileInfo) iterFrom.next (), (FileInfo) iterTo.next (), ts);
            }
        } catch (Exception e) {
            throw new PluginException ("Could not update incremental " + localFileInfos + " to " + remoteFileInfos + "; " +
                                       e);
        }		
    }

    /**
     * Uploads every local file under localFileInfo modified strictly after ts, the reverse of
     * downloadIncremental; the local tree is walked with java.io.File rather than with listFiles.
     */
    public void updateIncremental (FileInfo localFileInfo, FileInfo remoteFileInfo, Date ts)
        throws PluginException {
        File localFile = new File (localFileInfo.getFileFullName ());
        if (!localFile.exists ()) {
            throw new PluginException ("Could not update incremental " + localFileInfo + " to " + remoteFileInfo + "; " +
                                       "Source directory not found.");
        }
        if (localFile.isDirectory ()) {
            // The remote directory is created before recursing, so it exists before anything is
            // put into it; an existing one is left as it is.
            if (!directoryExists (remoteFileInfo.getFileFullName ())) {
                create (remoteFileInfo);
            }
            // File.listFiles returns null when the directory cannot be read, and that case becomes
            // a PluginException instead of a NullPointerException.
            File[] lfList = localFile.listFiles();
            if (lfList == null) {
                throw new PluginException ("Could not update incremental " + localFileInfo + " to " + remoteFileInfo + "; " +
                                           "Could not list the local directory.");
            }
            int i = lfList.length;
            while (--i >=0) {
                // Local children use the platform separator and remote children the FileInfo
                // default from the three-argument constructor, with the type taken from the local
                // entry. Children are visited from the last array index down.
                updateIncremental (
                    new FileInfo (localFileInfo.getFileFullName (),
                                  lfList[i].getName(),
                                  getResourceType(lfList[i].isDirectory()),
                                  FILE_SEPARATOR),
                    new FileInfo (remoteFileInfo.getFileFullName (),
                                  lfList[i].getName(),
                                  getResourceType(lfList[i].isDirectory())),
                    ts);
            }	
        } else {		// localFile is a File
            // Strict comparison against ts, as in the download direction: a file modified exactly
            // at ts is not uploaded.
            if (localFile.lastModified () > ts.getTime ()) {
                put(remoteFileInfo, localFileInfo);
            }
        }
    } 
    /**
     * Pairs local and remote items by position and compares each pair's own modification times.
     */
    public void updateModified (Collection localFileInfos, Collection remoteFileInfos)
        throws PluginException {
        if (localFileInfos == null || remoteFileInfos == null) {
            throw new PluginException ("updateModified function call failed; null parameter(s)");
        }
        if (localFileInfos.size () != remoteFileInfos.size ()) {
            throw new PluginException ("Could not update modified " + localFileInfos + " to " + remoteFileInfos + "; " +
                                       "source numbers different from " + " destination numbers");
        }
        try {
            Iterator iterFrom = localFileInfos.iterator ();
            Iterator iterTo   = remoteFileInfos.iterator ();
            while (iterTo.hasNext ()) {
                updateModified ((FileInfo) iterFrom.next (), (FileInfo) iterTo.next ());
            }
        } catch (Exception e) {
            throw new PluginException ("Could not update modified " + localFileInfos + " to " + remoteFileInfos + "; " +
                                       e);
        }
    }
    /**
     * Uploads each local file that is missing remotely or strictly newer than its remote copy,
     * recursing through local directories.
     */
    public void updateModified (FileInfo localFileInfo, FileInfo remoteFileInfo)
        throws PluginException {
        File localFile = new File (localFileInfo.getFileFullName ());
        if (!localFile.exists ()) {
            throw new PluginException ("Could not update modified " + localFileInfo + " to " + remoteFileInfo + "; " +
                                       "Source directory not found.");
        }
        // Only IOException, such as one from getLastModifiedTime, is wrapped here;
        // PluginExceptions from the recursion pass through as they are.
        try {
            if (localFile.isDirectory ()) {
                if (!directoryExists (remoteFileInfo.getFileFullName ())) {
                    create (remoteFileInfo);
                }
                File[] lfList = localFile.listFiles();
                if (lfList == null) {
                    throw new PluginException ("Could not update modified " + localFileInfo + " to " + remoteFileInfo + "; " +
                                               "Could not list the local directory.");
                }
                for (int i = lfList.length;--i>=0;) {
                    updateModified (
                        new FileInfo (localFileInfo.getFileFullName (),
                                      lfList[i].getName(),
                                      getResourceType(lfList[i].isDirectory()),
                                      FILE_SEPARATOR),
                        new FileInfo (remoteFileInfo.getFileFullName (),
                                      lfList[i].getName(),
                                      getResourceType(lfList[i].isDirectory())));
                }	
            } else {		// localFile is a File
                // fileExists is checked first, so getLastModifiedTime is asked only about remote
                // files that exist. Local 8000 ms against remote 5000 ms uploads, and equal times
                // do not.
                if (!fileExists (remoteFileInfo.getFileFullName ()) ||
                    (localFile.lastModified () >
                     getLastModifiedTime (remoteFileInfo.getFileFullName ()))) {
                    put(remoteFileInfo, localFileInfo);
                }
            } 
        } catch (IOException e) {
            throw new PluginException ("Could not update modified " + localFileInfo + " to " + remoteFileInfo + "; " +
                                       e);
        }
    }
    /**
     * Maps only to directory or file, so symbolic-link and unknown types are never produced here.
     */
    protected int getResourceType (boolean isDir) {
        return isDir?FileInfo.TYPE_DIRECTORY:FileInfo.TYPE_FILE;
    }
    /**
     * Example: "a.txt" passes, while "", "..", and "a/b" fail; on a platform whose separator is a
     * backslash, a name containing a backslash fails too.
     */
    private boolean isSingleNameComponent (String name) {
        return name != null && name.length () > 0
            && !name.equals (".") && !name.equals ("..")
            && name.indexOf ('/') < 0
            && name.indexOf (File.separatorChar) < 0;
    }
    /**
     * Default existence and time hooks: updateModified, updateIncremental and syncModificationTime
     * reach one or more of these, and on a subclass that keeps the defaults they end in
     * UnsupportedOperationException.
     */
    protected boolean fileExists (String filePath) {
        throw new UnsupportedOperationException ();
    }
    protected boolean directoryExists (String directoryPath) {
        throw new UnsupportedOperationException ();
    }
    protected long getLastModifiedTime (String filePath)
        throws IOException {
        throw new UnsupportedOperationException ();
    }
    /**
     * syncModificationTime calls this once for each visited node, passing local first and remote
     * second.
     */
    protected void synctime (FileInfo local, FileInfo remote)
        throws IOException {
        throw new UnsupportedOperationException ();
    }
}
