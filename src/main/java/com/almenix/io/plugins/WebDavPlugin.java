package com.almenix.io.plugins;

import com.almenix.io.AbstractPluginImpl;
import com.almenix.io.FileInfo;
import com.almenix.io.PluginException;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavFile;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.properties.CreationDateProperty;
import org.apache.webdav.lib.properties.GetContentLengthProperty;
import org.apache.webdav.lib.properties.GetLastModifiedProperty;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;
import org.apache.webdav.lib.properties.ResourceTypeProperty;

/**
 * WebDavPlugin implements the abstract functions from abstractPluginImpl
 * for the WebDav protocol, including connecting to the server.
 */

public class WebDavPlugin extends AbstractPluginImpl
{
	/**
	 * Each request moves this resource's path. The plugin's own working directory is kept in path,
	 * and the methods that read or list restore the resource to it afterwards.
	 */
	private WebdavResource webdavResource;
	private HttpURL httpURL;
	private String path;
	private String baseDir = "";
	private String homeDir = "";
	protected ResourceBundle webdavResources; 
	/**
	 * Constructs an WebDavPlugin object using a properties object.
	 * Initializes and connects to the WebDav server for immediate use. 
	 * @param prop a properties object.
	 */
	public WebDavPlugin(Map prop) throws PluginException
	{
		// super(prop) must have filled in uri, userName and password before connecting.
		super(prop);
		connect(uri,userName,password);
	}

	/**
	 * Initializes the plugin
	 * @param uriName the URI to the root of the WebDav hierarchy.
	 * @param userName the user name for logging in to the WebDav server.
	 * @param password the password for logging in to the WebDav server.
	 */
	public WebDavPlugin(String uriName, String userName, String password) throws PluginException {
		super(uriName,userName,password);
		connect(uriName,userName,password);
	}
	
	/**
	 * Changes the current WebDav working directory
	 * @param directory - the new WebDav working directory
	 * @throws PluginException
	 */
	public void changeDirectory(String directory) throws PluginException {	
		if( (directory == null) || (directory.length() <= 0)) 
			throw new PluginException("Directory name is null or empty! ");
		try {
			webdavResource.setPath(checkUri(directory, true));
			if( webdavResource.exists() == false)
				throw new PluginException("Could not change into working directory " + directory);
			// The working directory is only updated after the server confirms that the target
			// exists.
			setPath(webdavResource.getPath());
		} catch (HttpException e) {
			throw new PluginException("Could not change into working directory " + directory
								+ "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not change into working directory " + directory
					+ "; " + e);
		}
	}
	
	/**
	 * Checks whether the WebDav client is still connected to the server
	 * @throws PluginException
	 */
	public void checkConnected() throws PluginException 
	{	
		try {
			// Sends an OPTIONS request for the whole server. Only a thrown exception counts as
			// failure; the result is ignored.
			webdavResource.optionsMethod("*");
		} catch (HttpException e) {
			throw new PluginException("Could not connect to the server; " +e.getMessage());
		} 
		catch ( IOException e) {
			throw new PluginException("Could not connect to the server; " +e.getMessage());
		}
	}
	
	/**
	 * Changes current directory to parent directory
	 * @throws PluginException
	 */
	public void changeToParentDirectory() throws PluginException 
	{	
		try {
			webdavResource.setPath(checkUri(getPath() + "../", true));
			if( webdavResource.exists() == false)
			{
				// Point the resource back at the working directory before failing, so later
				// relative requests still resolve against it.
				webdavResource.setPath(getPath());
				throw new PluginException("Could not change to parent working directory ");				
			}
			setPath(webdavResource.getPath());
		} catch (HttpException e) {
			throw new PluginException("Could not change to parent working directory; " + e.getMessage());
		} 
		catch ( IOException e) {
			throw new PluginException("Could not change to parent working directory; " + e);
		}
	}
	
	/**
	 * Set the base directory 
	 */
	public void setBaseDirectory( String directory) throws PluginException
	{
		/* go to home directory */ 
		changeDirectory(homeDir);
		if( (directory == null) || (directory.length() <= 0))
			return;
		if( directoryExists(directory) == false )
			create(new FileInfo("",directory,FileInfo.TYPE_DIRECTORY));
		changeDirectory(directory);
		// Stores the server-side path reached, not the argument, so gotoBaseDirectory can change
		// back with an absolute path.
		baseDir = webdavResource.getPath();
	}
	
	/**
	 * Go to the base directory 
	 */
	
	public void gotoBaseDirectory() throws PluginException
	{
		// With no base directory set, this does nothing.
		if( (baseDir == null) || (baseDir.length() <= 0))
			return;
		changeDirectory(baseDir);
	}
	
	/**
	 * Returns the current WebDav working directory
	 * @return current working directory
	 * @throws PluginException
	 */
	public String getCurrentDirectory() throws PluginException {
		String dir = null;
		// The stored working directory, not the resource's path: directoryExists,
		// isNonEmptyDirectory, fileExists and synctime leave the resource pointing elsewhere.
		if((dir = getPath()) == null)
			throw new PluginException("Could not get current working directory ");
		return dir;
	}
	
		
	/**
	 * Checks whether a FileInfo entry represents an non-empty directory
	 * @param fileInfo
	 * @return true if FileInfo is a non-empty directory, otherwise false
	 * @throws PluginException
	 */
	public boolean	isNonEmptyDirectory(FileInfo fileInfo) throws PluginException {
	
		// Anything that is not a directory counts as empty. A directory is non-empty when the
		// server lists at least one member.
		if( fileInfo.isDirectory() )
		{
			try {
				webdavResource.setPath(checkUri(fileInfo.getFileFullName(),true));
				WebdavResource[] list = webdavResource.listWebdavResources();
				return (list != null && list.length > 0);
			} catch (HttpException e) {
				throw new PluginException("isNonEmptyDirectory function call failed" ,e);
			} catch (IOException e) {
				throw new PluginException("isNonEmptyDirectory function call failed", e);
			}
		}		
		return false;	
	}
	
	/**
	 * Disconnects from the remote WebDav server.
	 */
	public void release()
	{
		// The fields are cleared even when close fails, so after release any other method
		// dereferences null.
		try {
			if (webdavResource != null)
				webdavResource.close();
		} catch (IOException e) {
		} finally {
			httpURL = null;
			webdavResource = null;
		}
	}

	/**
	 * Opens an InputStream with the data of the specified file name. 
	 * @param fName the relative file name to open.
	 * @see java.io.InputStream 
	 */
	public InputStream getInputStream(String fName) throws PluginException
	{
		try 
		{
			webdavResource.setPath(checkUri(fName));
			InputStream inputStream = webdavResource.getMethodData();
			return new FilterInputStream(inputStream) 
			{
				public void close() throws IOException 
				{
					super.close();
				}
			};
		}
		catch(HttpException e)
		{
			throw new PluginException("Could not get inputstream for file " + fName + "; " + e );
		}
		catch(IOException e)
		{
			throw new PluginException("Could not get inputstream for file " + fName + "; " + e );
		}
	}

	/**
	 * Output streams are not supported for the WebDav protocol.
	 * @param fName the relative path of the file to open
	 * @see java.io.OutputStream
	 * @see #getOutputStream(String, boolean)
	 */
	public OutputStream getOutputStream(String fName) throws PluginException
	{
		return getOutputStream(fName,false);
	}	

	public OutputStream getOutputStream(String fName, boolean append) throws PluginException
	{
		// Always throws. Uploads go through the putData methods instead.
		throw new PluginException("Method not supported for webdav protocol");
	}

	/**
	 * Retrieves the data of the specified file as a String object.
	 * @param fName the file name to retrieve. 
	 * @return the data of the specified file.
	 */
	public String getDataAsString(String fName) throws PluginException
	{
		try 
		{
			webdavResource.setPath(checkUri(fName));
			return webdavResource.getMethodDataAsString();
		} catch (HttpException e) {
			throw new PluginException("Could not get string for file " + fName + "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not get string for file " + fName + "; " + e);			
		}
		finally
		{
			// Restores the working directory after the body has been fetched. Any failure while
			// restoring is ignored.
			try{webdavResource.setPath(getPath());}catch(Exception e){}
		}
	}

	/**
	 * Puts the specified byte array into the specified file.
	 * @param filePath the file name to put.
	 * @param byteArray the byte[] containing the data to put. 
	 */
	public void putData(String filePath, byte[] byteArray) throws PluginException
	{
		try {
			if(!webdavResource.putMethod(checkUri(filePath), byteArray))
				throw new PluginException("Could not put bytes to file " + filePath + "; " + webdavResource.getStatusMessage());			
		} 
		catch (HttpException e) {
			throw new PluginException("Could not put bytes to file " + filePath + "; " +e);
		}
		catch (IOException e) {
			throw new PluginException("Could not put bytes to file " + filePath + "; " +e);
		}
	}

	/**
	 * Puts the file content from the <code> InputStream</code> onto the 
	 * destination file
	 * @param filePath the destination file
	 * @param inputStream the <code> InputStream</code> which contains the content to be
	 * transfered
	 */	
	public void putData(String filePath, InputStream inputStream) throws PluginException 
	{
		try {
			if(!webdavResource.putMethod(checkUri(filePath), inputStream))
				throw new PluginException("Could not put inputstream to file " + filePath + "; " + webdavResource.getStatusMessage() );
		} catch (HttpException e) {
			throw new PluginException("Could not put inputstream to file " + filePath + "; " + e );
		} catch (IOException e) {
			throw new PluginException("Could not put inputstream to file " + filePath + "; " + e );
		}
	}
	
	/**
	 * Transfers the specified source descriptor to this 
	 * file system
	 * @param targetDescriptor specifies the information required
	 * 			to create or access the file/directory in the target server
	 * 			<code>FileInfo.path</code> is used to specify the original path (remote or local)
	 * @param sourceDescriptor specifies the information required
	 *  		to access the file/directory int he source server
	 * 			<code>FileInfo.path</code> should specify the local path
	 */
	public void put(FileInfo targetDescriptor,FileInfo sourceDescriptor) throws PluginException
	{
		if(sourceDescriptor.isDirectory() )
		{
			File localFile = new File( sourceDescriptor.getFileFullName() );
			if( !localFile.exists() )
				throw new PluginException("Could not put resource " + sourceDescriptor.getFileFullName() + " to " + targetDescriptor.getFileFullName()
									+ "; Resource not found.");		
			
			if( !directoryExists(targetDescriptor.getFileFullName()) )
				create(targetDescriptor);
				
			/* Dig-up the local structure and mimic it to the remote server */
			File [] localFiles = localFile.listFiles();
			if( localFiles == null )
				throw new PluginException("Could not put resource " + sourceDescriptor.getFileFullName() + " to " + targetDescriptor.getFileFullName()
									+ "; Could not list the local directory.");
			int index = localFiles.length;
			
			while( --index >= 0)
			{
				localFile = localFiles[index];
				/* first the file descriptor */
				FileInfo tDescriptor = new FileInfo(targetDescriptor.getFileFullName(), 
						                                  localFile.getName(), 
						                                  getResourceType(localFile.isDirectory()));				
				/* now the source file descriptor */
				FileInfo sDescriptor = new FileInfo(sourceDescriptor.getFileFullName(), 
                                                    localFile.getName(), 
                                                    getResourceType(localFile.isDirectory()));

				put(tDescriptor,sDescriptor);
			}
		}
		else	
		{
			File localFile = new File( sourceDescriptor.getFileFullName() );
			// A missing local file is reported by putData.
			putData(targetDescriptor.getFileFullName(),localFile);			
		}
	}

	/**
	 * Transfers the specified target file to the 
	 * destination file (local or remote)
	 * @param remote specifies the information required
	 * 			to access the file/directory in target server
	 * @param local specifies the information required
   *  		to create or access the file/directory in the destination server
	 */
		public void get(FileInfo remote,FileInfo local) throws PluginException 
		{
		if(remote.isDirectory())
		{
			// The local directory is created when it is missing, then each remote entry is fetched
			// recursively into it.
			File dir = new File( local.getFileFullName() );
			if( !dir.exists() )
				dir.mkdir();
 
			Collection<FileInfo> files= listFiles(checkUri(remote.getFileFullName()));			
			for(FileInfo  fileInfo: files )
			{ 
				// Names come from the server listing. Rejecting separators, "." and ".." keeps
				// every local destination directly inside the local directory.
				if( !isPlainFileName(fileInfo.getFileName()) )
					throw new PluginException("Could not get remote file " + fileInfo + "; Invalid file name.");
				/* first the file descriptor */
				FileInfo destFileInfo = new FileInfo(local.getFileFullName(), 
		 		                                         fileInfo.getFileName(), 
					                                     getResourceType(fileInfo.isDirectory()));
				get(fileInfo,destFileInfo);
			}
		}
		else	
		{	
			try {
				File dest = new File(local.getFileFullName());
				if( !webdavResource.getMethod(checkUri(remote.getFileFullName()),dest ))
					throw new PluginException("Could not get remote file " + remote + "; " + webdavResource.getStatusMessage());					
			} 
			catch (HttpException e) {
				throw new PluginException("Could not get remote file " + remote + "; " + e);
			} catch (IOException e) {
				throw new PluginException("Could not get remote file " + remote + "; " + e);
			}	
		}
	}
	
	/**
	 * Gets the file with the file name passed as parameter from the current
	 * directory.
	 * 
	 * @param name the name/path of the file to be retrieved 
	 */
	public void getFile(String name) throws PluginException
	{
		if( name == null || name.length() == 0 )
			throw new PluginException(" null or empty function call parameters ");
		// One trailing separator is stripped before taking the last segment, so "/dav/docs/" saves
		// into a local "docs" in the working directory.
		String localName = URIUtil.getName(name.endsWith(WebdavFile.davSeparator)? name.substring(0,name.length() -1) : name);
		get(new FileInfo("",name,FileInfo.TYPE_FILE),new FileInfo("",localName,FileInfo.TYPE_FILE));
	}

	/**
	 * Copies the specified file to the destination 
	 * path 
	 * @param source the resource to be copied
	 * @param destination the new copy of the resource
	 */
	public void copy(FileInfo source, FileInfo destination) throws PluginException 
	{
		try {
			if(!webdavResource.copyMethod(checkUri(source.getFileFullName(),source.isDirectory()),
					                  checkUri(destination.getFileFullName(),destination.isDirectory())))
				throw new PluginException("Could not copy file " + source + " to " + destination 
						        + "; " + webdavResource.getStatusMessage() );
		} catch (HttpException e) {
			throw new PluginException("Could not copy file " + source + " to " + destination + "; " + e );
		} catch (IOException e) {
			throw new PluginException("Could not copy file " + source + " to " + destination + "; " + e );
		}
	}

	/**
	 * Moves a specified file from the source path 
	 * to the destination path 
	 * @param source the resource to be moved
	 * @param destination the new resource
	 */
	public void move(FileInfo source, FileInfo destination) throws PluginException 
	{
		try {
			if(!webdavResource.moveMethod(checkUri(source.getFileFullName(),source.isDirectory()),
	                  checkUri(destination.getFileFullName(),destination.isDirectory())))
				throw new PluginException("Could not move file " + source + " to " + destination 
				        + "; " + webdavResource.getStatusMessage() );
		} catch (HttpException e) {
			throw new PluginException("Could not move file " + source + " to " + destination + "; " + e );
		} catch (IOException e) {
			throw new PluginException("Could not move file " + source + " to " + destination + "; " + e );
		}
	}

	/**
	 * Renames the specified file to the destination name
	 * @param source the resource to be renamed
	 * @param destination the new name of the resource
	 */
	public void rename(FileInfo source, FileInfo destination) throws PluginException
	{

		try {
			// A rename is a WebDAV MOVE, the same request that move sends.
			if(!webdavResource.moveMethod(checkUri(source.getFileFullName(),source.isDirectory()),
		                  checkUri(destination.getFileFullName(),destination.isDirectory())))
				throw new PluginException("Could not rename file " + source + " to " + destination 
				        + "; " + webdavResource.getStatusMessage() );
		} catch (HttpException e) {
			throw new PluginException("Could not rename file " + source + " to " + destination + "; " + e );
		} catch (IOException e) {
			throw new PluginException("Could not rename file " + source + " to " + destination + "; " + e );
		}
	}

	/**
	 *  Create the specified resource. Only directories are allowed
	 *  @param resource the resource to be created
	 */
	public void create(FileInfo resource) throws PluginException
	{
		// Only directories can be created. An empty name does nothing.
		if(!resource.isDirectory() )
			throw new PluginException("Method not supported for webdav protocol");
		String dir = resource.getFileFullName();
		if( (dir == null) || (dir.length() <= 0 ))
			return;
		
		String savePath = getPath();
		try {
			// Each segment is resolved relative to the directory entered for the previous segment,
			// so creation goes down one level per token. StringTokenizer returns no empty tokens.
			StringTokenizer	st = new StringTokenizer(dir,WebdavFile.davSeparator);

			if (dir.startsWith(WebdavFile.davSeparator))
				setPath(WebdavFile.davSeparator);		/* an absolute path starts at the root */
							
			while (st.hasMoreTokens() )
			{
				String segment = st.nextToken();
				// Existing segments are entered rather than recreated, so creating a partly
				// existing path only adds the missing levels.
				if(directoryExists(segment))
				{
					changeDirectory(segment);
					continue;
				}
								
				if( webdavResource.mkcolMethod(checkUri(segment,true)) == false)
				{
					throw new PluginException(segment + "; Could not create directory " + dir 
							+ "; WDStatus: " + webdavResource.getStatusMessage() + "; " + this.path);					
				}	
				changeDirectory(segment);
			}
			
		} catch (HttpException e) {
			throw new PluginException("Could not create directory " + dir + "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not create directory " + dir + "; " + e);

		} finally {
			/* go back to the current directory, also after a failed segment */
			changeDirectory(savePath);
		}
	}

	/**
	 * Remove the specified resource
	 * @param resource the resource to be removed
	 * @param forced indicates if the directory should be deleted if it's not empty
 	 */
	public void remove(FileInfo resource,boolean forced) throws PluginException
	{
		try {
			/* check if directory is empty */
			if( resource.isDirectory() && (forced == false) && isNonEmptyDirectory(resource))
				throw new PluginException("Could not delete directory " + resource + "; Directory not empty!");
			
			if( webdavResource.deleteMethod(checkUri(resource.getFileFullName(),resource.isDirectory())) == false )
				throw new PluginException("Could not delete resource " + resource + "; " + webdavResource.getStatusMessage() );
		} catch (HttpException e) {
			// The cause is not included in the message.
			throw new PluginException("Could not delete resource " + resource );
		} catch (IOException e) {
			throw new PluginException("Could not delete resource " + resource );
		}		
	}
	

	/**
	 * Lists the files and sub-directories in the current
	 * directory
	 * @return a Collection object which contains FileInfo entries
	 */
	public Collection listFiles() throws PluginException
	{
		return listFiles(getPath());
	}

	/**
	 * Lists the files and sub-directories in the specified
	 * directory
	 * @param dirPath name of the directory
	 * @return a Collection object which contains FileInfo entries
	 */
	public Collection listFiles(String dirPath) throws PluginException
	{	
		Vector srcFileArray = new Vector(2,2);
		try 
		{
			// The resolved path is URL-decoded. Its Depth-1 PROPFIND answers for it and each member.
			String dir = URIUtil.decode(checkUri(dirPath, true));
			Enumeration responses = webdavResource.propfindMethod(dir, DepthSupport.DEPTH_1);
			// Entries are added in the reverse of the order the server returned them.
			while( responses.hasMoreElements())
			{
				ResponseEntity response = (ResponseEntity)responses.nextElement();
				if( !URIUtil.decode(response.getHref()).equals(dir) )
					srcFileArray.insertElementAt(createFileInfoFromResponse(response), 0);
			}
		} catch (HttpException e) {
			throw new PluginException("Could not list directory " + dirPath + "; "+ e);
		} catch (IOException e) {
			throw new PluginException("Could not list directory " + dirPath + "; "+ e);
		}
		finally
		{
			// Restore the working directory whether or not the listing succeeded. Any failure
			// while restoring is ignored.
			try{webdavResource.setPath(getPath());}catch(Throwable t){}
		}
		return srcFileArray;
	}
	
	/*
	 * SPECIFIC WEBDAV OPERATIONS (EXTENSIONS TO THE CLIENTPLUGIN) 
	 */

	/**
	 * Checkins the specified resource
	 * @param fileInfo the resource to be checked in
	 */
	public void checkin(FileInfo fileInfo) throws PluginException
	{
		String resourcePath = checkUri(fileInfo.getFileFullName());
		try {
			if(!webdavResource.checkinMethod(resourcePath))
				throw new PluginException("Could not checkin file " + resourcePath + "; " + webdavResource.getStatusMessage());
		} catch (HttpException e) {
			throw new PluginException("Could not checkin file " + resourcePath + "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not checkin file " + resourcePath + "; " + e);
		}
	}

	/**
	 * Checkouts the specified resource
	 * @param fileInfo the resource to be checked out
	 */
	public void checkout(FileInfo fileInfo) throws PluginException
	{
		String resourcePath = checkUri(fileInfo.getFileFullName());
		try {
			if( !webdavResource.checkoutMethod(resourcePath))
				throw new PluginException("Could not checkout file " + resourcePath + "; " + webdavResource.getStatusMessage());
		} catch (HttpException e) {
			throw new PluginException("Could not checkout file " + resourcePath + "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not checkout file " + resourcePath + "; " + e);
		}
	}
	
	/**
	 * Locks the specified resource
	 * @param fileInfo the resource to be locked
	 */
	public void lock(FileInfo fileInfo) throws PluginException
	{
		String resourcePath = checkUri(fileInfo.getFileFullName());
		try {
			if( !webdavResource.lockMethod(resourcePath))
				throw new PluginException("Could not lock file " + resourcePath + "; " + webdavResource.getStatusMessage());
		} catch (HttpException e) {
			throw new PluginException("Could not lock file " + resourcePath + "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not lock file " + resourcePath + "; " + e);
		}
	}
	
	/**
	 * Unlocks the specified resource
	 * @param fileInfo the resource to be unlocked
	 */
	public void unlock(FileInfo fileInfo) throws PluginException
	{
		String resourcePath = checkUri(fileInfo.getFileFullName());		
		try {
			if( !webdavResource.unlockMethod(resourcePath))
				throw new PluginException("Could not unlock file " + resourcePath + "; " + webdavResource.getStatusMessage());					
		} catch (HttpException e) {
			throw new PluginException("Could not unlock file " + resourcePath + "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not unlock file " + resourcePath + "; " + e);
		}
	}
	
	/**
	 * Undo the last checkout operation 
	 * @param fileInfo the resource to be unchekced out
	 */
	public void uncheckout(FileInfo fileInfo) throws PluginException
	{
		String resourcePath = checkUri(fileInfo.getFileFullName());
		try {
			if( !webdavResource.uncheckoutMethod(resourcePath) )
				throw new PluginException("Could not uncheckout file " + resourcePath + "; " + webdavResource.getStatusMessage());					
		} catch (HttpException e) {
			throw new PluginException("Could not uncheckout file " + resourcePath + "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not uncheckout file " + resourcePath + "; " + e);
		}
	}

	/**
	 * Returns a vector of strings containing the commands that can be
	 * executed from the GUI.
	 * @return a <code>Vector</code> containing strings which represent
	 * 				the WebDav specific commands for the GUI.
	 */
	public Collection getCommands() throws PluginException 
	{
		Vector commands = new Vector(0,1);
		// The labels are a comma-separated list in the bundle loaded by connect, so this needs a
		// successful connection.
		String str = webdavResources.getString("menuCommandsStrings");
		StringTokenizer st = new StringTokenizer(str,",");
		while( st.hasMoreTokens() )
			commands.addElement(st.nextToken());
		return commands;
	}

	/**
	 * Executes the given command on the given resource.
	 * @param commandName the label of the command defined
	 * 				by the plugin
	 * @param fileInfo identifies the relative resource to the current
	 * 				plugin. 
	 * @param params vector of strings which represent the 
	 * 				specific parameters of the command
	 * 
	 * @see 	#getCommands() 
	 */
	public void executeCommand(String commandName, FileInfo fileInfo, String params) throws PluginException 
	{
		Vector commands = new Vector(0,1);
		Vector methods = new Vector(0,1);
				
		/* generate again the commands from the resource bundle */
		String str = webdavResources.getString("menuCommandsStrings");
		StringTokenizer st = new StringTokenizer(str,",");
		while( st.hasMoreTokens() )
			commands.addElement(st.nextToken());
		
		str = webdavResources.getString("menuCommandsMethods");
		st = new StringTokenizer(str,",");
		while( st.hasMoreTokens() )
			methods.addElement(st.nextToken());
		
		// The two bundle lists are parallel: the command at position i runs the method at position
		// i. If their lengths differ, no command runs.
		if( methods.size() != commands.size())
			return;
		
		for(int index=0; index < commands.size(); ++index)
		{
			str = (String)commands.elementAt(index);
			String methodName = (String)methods.elementAt(index);
			// Labels are matched ignoring case and the first match wins. Only the lock, unlock,
			// checkout and checkin methods are mapped, so any other method name does nothing.
			if( str.equalsIgnoreCase(commandName))
			{
				if( "lock".equalsIgnoreCase(methodName))
					lock(fileInfo);
				if( "unlock".equalsIgnoreCase(methodName))
					unlock(fileInfo);
				if( "checkout".equalsIgnoreCase(methodName))
					checkout(fileInfo);
				if( "checkin".equalsIgnoreCase(methodName))
					checkin(fileInfo);
				break;
			}
		}
	}

	/**
	 * Sets the properties associated to the given resource. 
	 * This is used for displaying server specific information
	 * in the property sheet for local and remote files.
	 *@param fileInfo the resource whose properties are to be 
	 *				set
	 */	
	public void setProperties(FileInfo fileInfo) throws PluginException
	{
	}

	/* SOME UTILITY FUNCTIONS USED ONLY INTERNALLY TO THE PLUGIN */
	
	/**
	 * Puts the content of the given local file onto the
	 * specified remote file
	 */
	protected void putData(String filePath, File srcFile) throws PluginException
	{
		try 
		{
			if( srcFile.exists() == false)
				throw new PluginException("Could not put to file " + filePath + "; File not exists.");
			if( !webdavResource.putMethod(checkUri(filePath), srcFile))
				throw new PluginException("Could not put to file " + filePath + "; " + webdavResource.getStatusMessage());
		} catch (HttpException e) {
			throw new PluginException("Could not put to file " + filePath + "; " + e);
		} catch (IOException e) {
			throw new PluginException("Could not put to file " + filePath + "; " + e);
		}
	}


	/**
	 * Creates a session to the WebDav server.
	 * @param urlName the WebDav server URL
	 * @param usName the user name
	 * @param passwd the password
	 */
	protected void connect(String urlName, String usName, String passwd) throws PluginException
	{
		
		if ((urlName==null) || (urlName.length()==0))
			throw new PluginException("No webdav server provided in the properties");
		if (usName == null)
			throw new PluginException("No user name provided in the properties");
		if (passwd == null)
			throw new PluginException("No password provided in the properties");
		try
		{
			// A URL without an http or https scheme is treated as plain http.
			if (!(urlName.toLowerCase().startsWith("http://")) && !(urlName.toLowerCase().startsWith("https://")))
				urlName = "http://".concat(urlName);
			
			// uriToHttpURL adds a trailing '/' so the URL names a collection, and the server path
			// becomes both the working directory and the home directory.
			httpURL = uriToHttpURL(urlName);
			httpURL.setUserinfo(usName, passwd); 			
			/* create the WebdavResource */
			webdavResource = new WebdavResource(httpURL);
			
			webdavResource.setDebug(0);
			setPath(webdavResource.getPath());
			homeDir = getCurrentDirectory();
			
			// The bundle is loaded last, so a failed connection leaves webdavResources null.
			webdavResources = ResourceBundle.getBundle("com.almenix.io.plugins.WebDavPlugin",locale);
		}
		catch ( HttpException e)
		{
			// The cause is not included in the message.
			throw new PluginException("Could not connect to WebDav server");
		}
		catch( IOException e )
		{
			throw new PluginException("Could not connect to WebDav server");
		}
	}
	
	/**
	 * Checks whether a folder already exists on the server.
	 * @param fileName the name of the folder to be looked for
	 */
	protected boolean directoryExists(String fileName) 
	{
		// Any request failure is reported as "does not exist".
		try {
			webdavResource.setPath(checkUri(fileName,true));
			return (webdavResource.exists() && webdavResource.isCollection());
		} catch (HttpException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Checks whether a file already exists on the server.
	 * @param fileName the name of the file to be looked for.
	 */
	protected boolean fileExists(String fileName) 
	{
		try {
			webdavResource.setPath(checkUri(fileName));
			return (webdavResource.exists() && !webdavResource.isCollection());
		} catch (HttpException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	protected long getLastModifiedTime(String resourcePath) throws IOException
	{
		webdavResource.setPath(checkUri(resourcePath));
		return webdavResource.getGetLastModified(); 
	}
	
	/* update the timestamp for the local file or the remote resource */
	protected void synctime(FileInfo local, FileInfo remote) throws IOException
	{
		File file = new File(local.getFileFullName());
		if (file.exists())
		{	
			// The newer side wins. A newer remote time is copied to the local file. Otherwise,
			// including when both times are equal, the local time in milliseconds is written to
			// the remote getlastmodified property. A missing local file leaves both untouched.
			if( remote.getFileModificationTime().getTime() > file.lastModified())
				file.setLastModified(remote.getFileModificationTime().getTime()); 			
			else
			{
				webdavResource.setPath(checkUri(remote.getFileFullName(),remote.isDirectory()));
				webdavResource.proppatchMethod(new PropertyName("DAV:","getlastmodified"), String.valueOf(file.lastModified()), true);
			}
		}
	}
	
	
	/**
	 * Used internally by the plugin to convert the data
	 * of one PROPFIND response to a 
	 * <code>FileInfo</code> entry
	 */
	private FileInfo createFileInfoFromResponse(ResponseEntity response) throws URIException
	{
		String wdname = URIUtil.decode(response.getHref()).replaceAll("/$", "");
		FileInfo fileInfo = new FileInfo(); 
		// The file path is the decoded href, less a trailing separator, up to its last separator.
		// For example, "/dav/docs/a.txt" gives "/dav/docs".
		fileInfo.setFilePath(wdname.substring(0, wdname.lastIndexOf(WebdavFile.davSeparator)));
		fileInfo.setFileName(wdname.substring(wdname.lastIndexOf(WebdavFile.davSeparator) + 1));
		boolean locked = false;
		Enumeration properties = response.getProperties();
		while( properties.hasMoreElements() )
		{
			Object property = properties.nextElement();
			if( property instanceof ResourceTypeProperty )
				fileInfo.setType(getResourceType(((ResourceTypeProperty)property).isCollection()));
			if( property instanceof GetContentLengthProperty )
				fileInfo.setFileSize(((GetContentLengthProperty)property).getLength());
			if( property instanceof CreationDateProperty )
				fileInfo.setFileCreationTime(((CreationDateProperty)property).getDate());
			if( property instanceof GetLastModifiedProperty )
				fileInfo.setFileModificationTime(((GetLastModifiedProperty)property).getDate());
			if( property instanceof LockDiscoveryProperty )
				locked = ((LockDiscoveryProperty)property).getActiveLocks() != null && ((LockDiscoveryProperty)property).getActiveLocks().length > 0;
		}
		// The lock state is shown as text taken from the resource bundle, so the bundle must
		// define both keys.
		fileInfo.setDescription(locked? webdavResources.getString("attributeLocked") : webdavResources.getString("attributeUnlocked"));
		/* Make sure that dialogs display for this type of attributes */
		fileInfo.setPropertiesType("lockStatus");
		return fileInfo;
	}

	private String checkUri(String fileUri)
	{
		return checkUri(fileUri,false);
	}

	/**
	 * Accepts only a single, non-empty path segment. The final File check also rejects anything
	 * the platform treats as absolute or as having a parent.
	 */
	private static boolean isPlainFileName(String name)
	{
		if( name == null || name.length() == 0 || name.equals(".") || name.equals(".."))
			return false;
		if( name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf(File.separatorChar) >= 0)
			return false;
		File f = new File(name);
		return !f.isAbsolute() && f.getParent() == null;
	}
	
	
	/**
	 * Resolves a name against the working directory unless it already starts with the separator.
	 * Because the stored path always ends with a separator, "docs" under "/dav/" becomes
	 * "/dav/docs". A null fileUri throws NullPointerException at startsWith.
	 */
	private String checkUri(String fileUri, boolean isDirectory)
	{
		/* check if it is a relative file name (to the 
		 * current directory) 
		 */
		String base = fileUri;
		if( !base.startsWith(WebdavFile.davSeparator))
		{
			StringBuffer sb = new StringBuffer();
			base = sb.append(getPath()).append(base).toString();
		}
		return normalize(base,isDirectory);
	}

	
	/**
	 * Normalizes a path: backslashes become '/', a leading separator is added, "/./" and "/x/../"
	 * segments are removed, and runs of separators collapse. For example, "/a/./b/../c//d" with
	 * isDirectory true becomes "/a/b/../c//d", then "/a/c//d", then "/a/c/d", and finally
	 * "/a/c/d/". "." and ".." are only recognized when a separator follows them.
	 */
	private String normalize(String path, boolean isDirectory) {
		
		if (path == null)
			return null;
		
		String newPath = path;		
		if (newPath.indexOf('\\')>=0){
			newPath = newPath.replace('\\','/');
		}

		if( !newPath.startsWith(WebdavFile.davSeparator))
		{
			StringBuffer sb = new StringBuffer();
			newPath = sb.append(WebdavFile.davSeparator).append(newPath).toString();
		}

		/* NORMALIZE THE VALUE */
		/* remove '.' */
		while(true)
		{
			int cur = newPath.indexOf(WebdavFile.davSeparator+"."+WebdavFile.davSeparator);
			if (cur < 0 )
				break;
			StringBuffer sb = new StringBuffer();
			newPath = sb.append(newPath.substring(0,cur)).append(newPath.substring(cur+2)).toString();
		}

		/* remove '..' */
		while( true )
		{
			int cur = newPath.indexOf(WebdavFile.davSeparator+".."+WebdavFile.davSeparator);
			if (cur < 0)
				break;
			// A "/../" at the very start climbs above the root, so the result is just the root
			// separator and any later segments are dropped. For example, "/a/../../b" first
			// becomes "/../b" and then "/".
			if (cur == 0)
				return WebdavFile.davSeparator;
			int prev = newPath.lastIndexOf('/',cur-1);
			StringBuffer sb = new StringBuffer();
			newPath = sb.append(newPath.substring(0,prev)).append(newPath.substring(cur+3)).toString(); 
		}

		/* remove consecutive slashes */
		while(true)
		{
			int cur = newPath.indexOf(WebdavFile.davSeparator+WebdavFile.davSeparator);
			if (cur < 0)
				break;
			StringBuffer sb = new StringBuffer();
			newPath = sb.append(newPath.substring(0, cur)).append(newPath.substring(cur + 1)).toString(); 
		}
		/* directories always end with a separator */
		if( isDirectory != false && !newPath.endsWith(WebdavFile.davSeparator))
			newPath = newPath.concat(WebdavFile.davSeparator);		
		return newPath;		
	}
	
	private static HttpURL uriToHttpURL(String url) throws URIException
	{	
		if (!url.endsWith("/"))
			url = url.concat("/");
		if (url.startsWith("https"))
			return new HttpsURL(url.toCharArray());		
		else
			return new HttpURL(url.toCharArray());
	}

	private void setPath(String path)
	{
		// Stored as a directory path so it always ends with a separator, which checkUri relies on
		// when it appends relative names.
		this.path = normalize(path,true);
	}

	private String getPath()
	{
		return path;
	}
}
