package com.almenix.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;

/**
 * Contract for a transfer back end. PluginFactory looks it up by protocol name and builds it
 * through a public constructor taking Map<String, String>. The collection overloads take raw
 * Collections of FileInfo paired by iteration order: the nth source goes with the nth destination.
 * Both need the same size and a predictable order. In AbstractPluginImpl, a null collection or a
 * size mismatch throws PluginException before any work. A failure part way stops the batch, and
 * pairs already handled are not undone. The single-item forms receive no null checks there and
 * fail on null arguments with whatever the implementation throws.
 */
public interface Plugin {

	/**
	 * Create a directory or blank file.
	 *
	 * @param file A file or directory .
	 *
	 * @exception PluginException Failed to create a file or directory.
	 */
	public void create(FileInfo file) throws PluginException;

		/**
	 * Determine whether a directory contains objects or not.
	 *
	 * @param file A directory to check its emptiness.
	 *
	 * @return True if the directory is not empty. Otheriwse, it returns false.
	 *
	 * @exception PluginException The specified file does not exist or it is not
	 *                           a valid directory.
	 */
	public boolean isNonEmptyDirectory(FileInfo file) throws PluginException;

	/**
	 * Delete a file or directory.
	 *
	 * @param file The file or directory to be deleted.
	 * @param update The update flag.
	 *
	 * @exception PluginException Failed to delete a file or directory.
	 */
	public void remove(FileInfo file, boolean update) throws PluginException;

	/**
	 * Delete files or directories.
	 *
	 * @param files A <code>Collection</code> of <code>FileInfo</code>
	 *        objects to be deleted.
	 * @param update The update flag.
	 *
	 * @exception PluginException Failed to delete the files or directories.
	 */
	public void remove(Collection files, boolean update) throws PluginException;

	/**
	 * Copy a file or directory and all of its children to a destination.
	 *
	 * @param src The source file or directory to be copied.
	 * @param dest The destination to which the file is to be copied.
	 *
	 * @exception PluginException Failed to copy a file or directory.
	 */
	public void copy(FileInfo src, FileInfo dest) throws PluginException;

	/**
	 * Copy a file or directory and all of its children to a destination.
	 *
	 * @param sourceInfo A collection <code>FileInfo</code> objects to
	 * be copied.
	 * @param destinationInfo A collection <code>FileInfo</code> objects denoting
	 * their respecive destinations.
	 *
	 * @exception PluginException Failed to copy a file or directory.
	 */
	public void copy(Collection sourceInfo, Collection destinationInfo)
		throws PluginException;

	/**
	 * Move a file or directory and all of its children to a destination.
	 *
	 * @param sourceInfo <code>FileInfo</code> object to be moved.
	 * @param destinationInfo  <code>FileInfo</code> object denoting the destination
	 * of the file to be moved.
	 *
	 * @exception PluginException Failed to move a file or directory.
	 */
	public void move(FileInfo sourceInfo, FileInfo destinationInfo)
		throws PluginException;

	/**
	 * Move a file or directory and its children to their respective
	 * destinations.
	 *
	 * @param sourceInfo <code>Collection</code> objects each element of which
	 * is any <code>FileInfo</code> type object to be moved.
	 * @param destinationInfo  <code>Collection</code> objects each element of
	 * which is a <code>FileInfo</code> object denoting their respective
	 * destinations.
	 *
	 * @exception PluginException Failed to move a file or directory.
	 */
	public void move(Collection sourceInfo, Collection destinationInfo)
		throws PluginException;

	/**
	 * Rename a file or directory and all of its children to a destination.
	 *
	 * @param src <code>FileInfo</code> object to be renamed.
	 * @param dest  <code>FileInfo</code> object denoting the destination
	 * of the file to be renamed.
	 *
	 * @exception PluginException Failed to rename a file or directory.
	 */
	public void rename(FileInfo src, FileInfo dest) throws PluginException;

	/**
	 * Set the base directory to be used to resolve relative paths.
	 *
	 * @param path The base directory to be used to resolve relative paths..
	 *
	 * @exception PluginException Failed to set the base directory.
	 */
	public void setBaseDirectory(String path) throws PluginException;

	/**
	 * Goto the base directory.
	 *
	 * @exception PluginException Failed to return to the base directory.
	 */
	public void gotoBaseDirectory() throws PluginException;

	/**
	 * Change the current directory.
	 *
	 * @param path The directory to become a current one.
	 *
	 * @exception PluginException Failed to change current working
	 * directory.
	 */
	public void changeDirectory(String path) throws PluginException;

	/**
	 * Change the current working directory to its parent.
	 *
	 * @exception PluginException Failed to change current working
	 * directory.
	 */
	public void changeToParentDirectory() throws PluginException;

	/**
	 * Get current directory.
	 *
	 * @return The current directory.
	 *
	 * @exception PluginException Failed to get the current directory.
	 */
	public String getCurrentDirectory() throws PluginException;

	/**
	 * Lists only direct children of a directory. The function does not list
	 * recursively.
	 *
	 * @param file the path or relative path to the directory.
	 *
	 * @exception PluginException Failed to list the directory contents.
	 */
	public Collection listFiles(String file) throws PluginException;

	/**
	 * Lists all the files of the current directory.
	 *
	 * @return a collection of objects of the <CODE>FileInfo</CODE> class
	 *
	 * @exception PluginException Failed to list children.
	 */
	public Collection listFiles() throws PluginException;

	/**
	 * Recursively update a target directory with files and sub-directories
	 * from the source wholse timestamp is after the 'since' date.
	 * The actual test is, the timestamp of source file after the
	 * 'since' date.
	 *
	 * @param sourceInfo The source directory to be used as the base path.
	 * @param destinationInfo The destination path of the update
	 * ie. the target of the update.
	 * @param since Date to indicate what files and sub-directories will be
	 * updated.
	 *
	 * @exception PluginException Failed to update.
	 */
	public void updateIncremental(
		FileInfo sourceInfo, FileInfo destinationInfo, Date since)
		throws PluginException;

	/**
	 * Recursively update a target directory with files and sub-directories
	 * from the sources whose timestamps are after the 'since' date.
	 * The actual test is, the timestamp of source file after the
	 * 'since' date.
	 *
	 * @param sourceInfo<code> Collection</code> of the source directories to be used as the base path.
	 * @param destinationInfo <code>Collection</code>of the filesInfo of the respective destination paths
	 * ie. the target of the update.
	 * @param since Date to indicate what files and sub-directories will be
	 * updated.
	 *
	 * @exception PluginException Failed to update.
	 */
	public void updateIncremental(
		Collection sourceInfo, Collection destinationInfo, Date since)
		throws PluginException;

	/**
	 * Recursively download selected files/folders (source) to
	 * destinition file/folder whose timestamp is after the
	 * 'since' date.
	 * The Update is considered this way:
	 * The timestamp of the source file must be after the
	 * 'commitOnServerTs' date.
	 *
	 * @param sourceInfo A <code>FileInfo</code> object of the source file/folder, same as destinition file.
	 * @param destinationInfo A <code>FileInfo</code> object of the destinition file.
	 * @param commitOnServer Date to indicate what files and sub-directories will be
	 * updated.
	 *
	 * @exception PluginException Failed to update.
	 */
	public void downloadIncremental(
		FileInfo sourceInfo, FileInfo destinationInfo, Date commitOnServer)
		throws PluginException;

	/**
	 * Recursively download selected files/folders (source) to
	 * destinition file/folder whose timestamp is after the
	 * 'since' date.
	 * The Update is considered this way:
	 * The timestamp of the source file must be after the
	 * 'commitOnServerTs' date.
	 *
	 * @param sourceInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects of source files/folders.
	 * @param destinationInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects of destinition files.
	 * @param commitOnServer Date to indicate what files and sub-directories will be
	 * updated.
	 *
	 * @exception PluginException Failed to update.
	 */
	public void downloadIncremental(
		Collection sourceInfo, Collection destinationInfo, Date commitOnServer)
		throws PluginException;

	/**
	 * Recursively update a target directory with files and sub-directories
	 * whose timestamps are at later time than that of the
	 * corresponding files in the source directory.
	 *
	 * @param sourceInfo The source directory to be used as the base path.
	 * @param destinationInfo The destination directory for the update
	 *                        ie. the target of the update.
	 *
	 * @exception PluginException Failed to update.
	 */
	public void updateModified(FileInfo sourceInfo, FileInfo destinationInfo)
		throws PluginException;

	/**
	 * Recursively update a target directory with files and sub-directories
	 * whose timestamps are at later time than that of the
	 * corresponding files in the source directory.
	 *
	 * @param sourceInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects of source directories.
	 * @param destinationInfo A<code>Collection</code> of <code>FileInfo</code>
	 *        objects of destination directories with the same respective indices as the source Directories
	 *        ie. the target of the update.
	 *
	 * @exception PluginException Failed to update.
	 */
	public void updateModified(Collection sourceInfo, Collection destinationInfo)
		throws PluginException;

	/**
	 * Recursively update selected files/folders
	 * whose timestamps are at later time than that of the
	 * corresponding files in the destinition directory.
	 *
	 * @param sourceInfo The source directory/file to be used as the base path.
	 * @param destinationInfo The destination directory/file for the update
	 * ie. the target of the update.
	 *
	 * @exception PluginException Failed to download.
	 */
	public void downloadModified(FileInfo sourceInfo, FileInfo destinationInfo)
		throws PluginException;

	/**
	 * Recursively update selected files/folders
	 * whose timestamps are at later time than that of the
	 * corresponding files in the destinition directory.
	 *
	 * @param sourceInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects of source directories.
	 * @param destinationInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects of destination directories
	 *
	 * @exception PluginException Failed to download.
	 */
	public void downloadModified(
		Collection sourceInfo, Collection destinationInfo)
		throws PluginException;

	/**
	 * Sync modification time between the files and directories under the
	 * source directory and that of the existing files and directories under
	 * the destination directory. This is for synchronizing the directories
	 * and files clock on the local disk with the remote ones.
	 *
	 * @param sourceInfo The source directory to be sync'ed.
	 * @param destinationInfo The destination path of the sync'ing, local clock.
	 *
	 * @exception PluginException Failed to sync.
	 */
	public void syncModificationTime(FileInfo sourceInfo, FileInfo destinationInfo)
		throws PluginException;

	/**
	 * Sync modification time between the files and directories under the
	 * source directories and that of the existing files and directories under
	 * the destination directories. This is for synchronizing the directories
	 * and files clock on the local disk with the remote ones.
	 *
	 * @param sourceInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects of the source directories to be sync'ed.
	 * @param destinationInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects of the destination directories
	 * @exception PluginException Failed to sync.
	 */
	public void syncModificationTime(Collection sourceInfo, Collection destinationInfo)
		throws PluginException;

	/**
	 * Sync files between the source directory and its counterpart on the
	 * destination directory.
	 * The sync should be based on the latesr timestamps of those directories.
	 *
	 * @param sourceInfo The local directory to be synced.
	 * @param destinationInfo The target directory of the sync
	 *                        ie. a remote directory.
	 *
	 * @exception PluginException Failed to sync.
	 */
	public void sync(FileInfo sourceInfo, FileInfo destinationInfo)
		throws PluginException;

	/**
	 * Same pairing rules as the other collection methods: equal sizes, matched by iteration order.
	 * In AbstractPluginImpl each pair goes to sync(FileInfo, FileInfo), and any exception is
	 * wrapped with only its text kept.
	 */
	public void sync(Collection sourceInfo, Collection destinationInfo)
		throws PluginException;

	/**
	 * Get an inputstream of a file with specified full path.
	 *
	 * @param fileName The full path of the file.
	 *
	 * @return An inputstream for the file.
	 *
	 * @exception PluginException Failed to get the inputstream.
	 */
	public InputStream getInputStream(String fileName) throws
		com.almenix.io.PluginException;

	/**
	 * Get data of a file as a string.
	 *
	 * @param path
	 * @return file data as a string
	 * @throws com.almenix.io.PluginException
	 */
	public String getDataAsString(String path) throws
  com.almenix.io.PluginException;

	/**
	 * Takes only a path and returns nothing, so the implementation decides where the content goes.
	 */
	public void getFile(String path) throws
		com.almenix.io.PluginException;
	/**
	 * Get an outputstream of a file with specified full path.
	 *
	 * @param fileName The full path of the file.
	 *
	 * @return An outputstream for the file.
	 *
	 * @exception PluginException Failed to get the outputstream.
	 */
	public OutputStream getOutputStream(String fileName)
		throws PluginException;

	/**
	 * Get an outputstream of a file with specified full path.
	 *
	 * @param fileName The full path of the file.
	 * @param append true to append to the existing file, false to overwrite the contents in the file.
	 * @return An outputstream for the file.
	 *
	 * @exception PluginException Failed to get the outputstream.
	 */
	public OutputStream getOutputStream(String fileName, boolean append)
		throws PluginException;

	/**
	 * Puts data to a file. If the file already exists, it will be overwritten.
	 *
	 * @param fileName The full path of the file.
	 * @param data Data to be written.
	 *
	 * @exception PluginException Failed to write to the file.
	 */
	public void putData(String fileName, byte[] data) throws PluginException;

	/**
	 * Puts data to a file. If the file already exists, it will be overwritten.
	 *
	 * @param fileName The full path of the file.
	 * @param dataStream  the data stream from wchi data will be copied to the destination file
	 *
	 * @exception PluginException Failed to write to the file.
	 */
	 public void putData(String fileName, InputStream dataStream) throws PluginException;

	/**
	 * Put file to the server.
	 *
	 * @param sourceInfo The file source.
	 * @param destinationInfo The file destination.
	 *
	 * @exception PluginException Failed to transfer the file to the server.
	 */
	public void put(FileInfo sourceInfo, FileInfo destinationInfo) throws PluginException;

	/**
	 * Put file(s) to the server.
	 *
	 * @param sourceInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects to be put.
	 * @param destinationInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects to be placed as the respective destinations.
	 *
	 * @exception PluginException Failed to put.
	 */
	public void put(Collection sourceInfo, Collection destinationInfo) throws PluginException;

	/**
	 * Get file from the server.
	 *
	 * @param sourceInfo The file source
	 * @param destinationInfo The file destination.
	 *
	 * @exception PluginException Failed to transfer the file from the server.
	 */
	public void get(FileInfo sourceInfo, FileInfo destinationInfo) throws PluginException;

	 /**
	 * Get file(s) from the server.
	 *
	 * @param sourceInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects to be get.
	 * @param destinationInfo A <code>Collection</code> of <code>FileInfo</code>
	 *        objects to be placed as the respective destinations.
	 *
	 * @exception PluginException Failed to get.
	 */
	public void get(Collection sourceInfo, Collection destinationInfo) throws PluginException;

	/**
	 * A raw Collection; the element type is not fixed by this interface.
	 */
	public Collection getCommands() throws PluginException;

	public void executeCommand(String command, FileInfo info, String input)
		throws PluginException;

	/**
	 * Checks if a directory or a file specified in the parameter really exists in the
	 * current repository.
	 *
	 * @param fileName the path or relative path to the directory/file.
	 *
	 * @return true if it really exists and false otherwise
	 *
	 * @exception PluginException Failed to list the directory contents.
	 */
	public boolean exists(String fileName) throws PluginException;

	/**
	 * Sets specific properties on a file.
	 *
	 * @param file Properties to be set.
	 *
	 * @exception PluginException Failed to set properties.
	 */
	public void setProperties(FileInfo file) throws PluginException;

	/**
	 * Declares no exception, so implementations must handle failures during cleanup themselves.
	 */
	public void release();

	/**
	 * Checks if the connection to the current repository is still alive
	 * and throws an exception if not.
	 */
	public void checkConnected() throws PluginException;

}
