/*
 * Implements the plugin's file operations over SFTP using JSch: each constructor calls connect,
 * which opens a password-authenticated session on port 22 and an sftp channel, and records the
 * server's starting directory. Every later operation goes through the one shared sftp_channel, so
 * connect must have succeeded first and release ends all use. Most paths pass through
 * resolveRemotePath, which prefixes relative names with the channel's working directory;
 * changeDirectory, setBaseDirectory and gotoBaseDirectory move that directory. Recursive put, get,
 * copy and remove walk directory trees through listFiles, and setProperties turns an ls-style
 * permission string into a chmod mode.
 */
package com.almenix.io.plugins;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;
import com.almenix.io.AbstractPluginImpl;
import com.almenix.io.FileInfo;
import com.almenix.io.PluginException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Remote file system plugin whose state is one JSch session and its sftp channel; the rawtypes
 * suppression covers the untyped Vector and Collection results.
 */
@SuppressWarnings({ "unchecked", "rawtypes"})
public class SFTPPlugin extends AbstractPluginImpl {
	
	// The JSch, session and channel fields are filled only by connect; the session is disconnected
	// again if the connection fails partway.
	private JSch jsch;
	private Session session;
	private ChannelSftp sftp_channel;
	
	// Integer.decode reads a leading zero as octal, so this is 511 decimal; it and the mask
	// constants below are built the same way.
	public final static int DEFAULT_PERMISSIONS = Integer.decode("0777").intValue();//octal : 0777

	// defaults
	private int umask = 0;
	// Chunk size in bytes for the read loops in getDataAsString and putData; a 140,000-byte file
	// takes at least three reads.
	private int BLOCKSIZE = 65535;
	// file types
	public final static int S_IFMT = Integer.decode("0170000").intValue(); //octal	
	// The file-type and setuid/setgid values are only consulted by setProperties, to carry these
	// bits over from a file's current mode.
	public final static int S_IFSOCK = Integer.decode("0140000").intValue(); //octal	
	public final static int S_IFLNK = Integer.decode("0120000").intValue(); //octal	
	public final static int S_IFREG = Integer.decode("0100000").intValue(); //octal	
	public final static int S_IFBLK = Integer.decode("0060000").intValue(); //octal	
	public final static int S_IFDIR = Integer.decode("0040000").intValue(); //octal	
	public final static int S_IFCHR = Integer.decode("0020000").intValue(); //octal	
	public final static int S_IFIFO = Integer.decode("0010000").intValue(); //octal	
	public final static int S_ISUID = Integer.decode("0004000").intValue(); //octal	
	public final static int S_ISGID = Integer.decode("0002000").intValue(); //octal
	
	//user permissions
	public final static int S_IRUSR = Integer.decode("0400").intValue(); //octal	
	public final static int S_IWUSR = Integer.decode("0200").intValue(); //octal	
	public final static int S_IXUSR = Integer.decode("0100").intValue(); //octal	
	
	//group permissions
	public final static int S_IRGRP = Integer.decode("0040").intValue(); //octal	
	public final static int S_IWGRP = Integer.decode("0020").intValue(); //octal	
	public final static int S_IXGRP = Integer.decode("0010").intValue(); //octal	
	
	//other permissions
	public final static int S_IROTH =  Integer.decode("0004").intValue(); //octal	
	public final static int S_IWOTH = Integer.decode("0002").intValue(); //octal	
	public final static int S_IXOTH = Integer.decode("0001").intValue();	
	
	// Set by connect to the channel's directory right after login; setBaseDirectory returns here
	// before resolving a relative base directory.
	private String homeDirectory = ".";
	// Absolute path recorded by the last successful changeDirectory; resolveRemotePath asks the
	// channel with pwd instead of reading this field.
	private String currentDir = ".";
	private String baseDir;
	
	// Validates the arguments before any network work; an empty password is accepted, only null is
	// refused.
	protected void connect(String server, String user, String password) throws PluginException {
		if ((server == null) || (server.length() == 0)) {
			throw new PluginException(
				"No sftp server provided in the properties");
		}
		if (user == null) {
			throw new PluginException("No user name provided in the properties");
		}
		if (password == null) {
			throw new PluginException(
				"No password provided in the properties");
		}		
		
		jsch = new JSch();
		try{
			// Host keys are checked against the user's known_hosts file; together with promptYesNo
			// returning false, a host whose key JSch would have to ask about is answered no and
			// the connection fails.
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session = jsch.getSession(user, server, 22);				
			SFTP_UserInfo user_info = new SFTP_UserInfo(password);
			session.setUserInfo(user_info);
			session.connect();			
			// The sftp subsystem runs on a channel of the already authenticated session, so
			// session.connect must come first.
			Channel channel = session.openChannel("sftp");
			channel.connect();
			sftp_channel = (ChannelSftp)channel;
			homeDirectory = sftp_channel.pwd();
		}
		catch(JSchException je){
			if (session != null) {
				session.disconnect();
			}
			throw new PluginException("Could not connect to SFTP server "+je.getMessage());			
		}		
		catch(SftpException se){
			session.disconnect();
			throw new PluginException("Could not connect to SFTP server "+se.getMessage());
		}
	}
	
	// Answers JSch's authentication callbacks without a user: promptPassword returning true makes
	// JSch take the password from getPassword, and no passphrase is offered.
	private static class SFTP_UserInfo implements UserInfo 
	{
		private String password;
		public SFTP_UserInfo(String pwd){
			password = pwd;
		}
		
		public String getPassword() {
			return password;			
		}
		
		public boolean promptYesNo(String str){
			return false;
		}
			
		public String getPassphrase(){
			return null;			
		}
		
		public boolean promptPassphrase(String message){
			return true;			
		}
		
		public boolean promptPassword(String message) {
			return true;			
		}
		
		public void showMessage(String message){
			
		}
	}
	
	// Uploads a local file, or a local directory tree recursively, creating remote directories
	// first so the children have somewhere to land.
	public void put(FileInfo dest, FileInfo source) throws PluginException {
		if (source.isDirectory()) {			
			File dir = new File(source.getFileFullName());
			if (!dir.exists()) {
				throw new PluginException("Could not put resource "
					+ source.getFileFullName() + " to " + dest.getFileFullName()
					+ "; Resource not found.");
			}
			if (!directoryExists(dest.getFileFullName())) {
				create(dest);
			}
			File[] dirList = dir.listFiles();
			// Children are uploaded last-to-first; each child's FileInfo type follows whether the
			// local entry is a directory, so the recursion splits the same way.
			for (int i = dirList.length; --i >= 0;) {
				File childFile = dirList[i];
				put(
					new FileInfo(
						dest.getFileFullName(),
						childFile.getName(),
						getResourceType(childFile.isDirectory())),
					new FileInfo(
						source.getFileFullName(),
						childFile.getName(),
						getResourceType(childFile.isDirectory())));
			}			
		}
		else {
			try {				
				// OVERWRITE replaces any existing remote file of that name.
				sftp_channel.put(source.getFileFullName(), dest.getFileFullName(), ChannelSftp.OVERWRITE);
			}
			catch (SftpException e1) {
				throw new PluginException("Could not put resource "+source.getFileFullName()+" to "+dest.getFileFullName()+"; Resource not found.");
			}		
		}
	}
	
	// Downloads a remote file or tree; for a directory the local folder is made with mkdir, which
	// creates only the last level, so its parent must already exist.
	public void get(FileInfo remote, FileInfo local) throws PluginException {
		if (remote.isDirectory()) {			
			File dir = new File(local.getFileFullName());			
			if(!dir.exists()){
				dir.mkdir();
			}
			// Each listed entry carries the resolved remote directory as its path, so the
			// recursive call names the child remotely while the local side reuses the child's name
			// under the local folder.
			Collection files = listFiles(resolveRemotePath(remote.getFileFullName())); 
			for (Iterator it = files.iterator(); it.hasNext();) {
				FileInfo file = (FileInfo) it.next();
				get(file,new FileInfo(local.getFileFullName(),file.getFileName(),file.getType()));
			}		 
		}
		else {
			try {
		   		sftp_channel.get(remote.getFileFullName(), local.getFileFullName());
					
			} 
			catch (SftpException e) {
				throw new PluginException("Could not get remote resource [" + remote.getFileFullName() + "];"+e.getMessage());			
			}			
		}		
	}
	
	public void create(FileInfo file) throws PluginException {
		if (!file.isDirectory()) {
			createFile(file.getFileFullName());
		}
		else {			
			createDirectory(file.getFileFullName());
		}		
	}
	
	// Creates an empty remote file only when stat fails; an existing file is left as it is,
	// contents and mode untouched.
	private void createFile(String fileName) throws PluginException {		
		String remotePath = null;		
		try {
			remotePath = resolveRemotePath(fileName);
			sftp_channel.stat(remotePath); //does it exist
		}
		catch (SftpException e) {	
			try {				
				InputStream in = new ByteArrayInputStream(new byte[0]);				
				sftp_channel.put(in, remotePath);
				// With umask 0 this gives mode 0777; the put comes first because chmod needs the
				// file to exist.
				chmod(DEFAULT_PERMISSIONS ^ umask, remotePath);
				in.close();				
			}
			catch (SftpException e1) {				
				throw new PluginException("Could not create file " + remotePath + "; Exception: " +e1.getMessage());
			}
			catch (IOException e1) {
				//ignore this
			}					
		}		
	}
	
	// Resolves the path before chmod; an already absolute path passes through unchanged.
	private void chmod(int permissions, String remotePath) throws PluginException {
		String remotefile = resolveRemotePath(remotePath);
		try {
			sftp_channel.chmod(permissions, remotefile);
		}
		catch (SftpException e) {
			throw new PluginException("Error while excuting chmod");			
		}		
	}

	// Creates every missing level of the path in turn: "a/b/c" tries "a", then "a/b", then
	// "a/b/c", and a leading slash keeps each prefix absolute ("/a", "/a/b").
	private void createDirectory(String path) throws PluginException {	
		StringTokenizer st = new StringTokenizer(path, "/");			
		String last = path.startsWith("/") ? "/" : "";
		while (st.hasMoreElements()) {
			String part = last + (String) st.nextElement();
			try {
				String ancestor = resolveRemotePath(part);
				sftp_channel.stat(ancestor); //does it exist
			}
			catch (SftpException e) {	
				try {
					mkdir(part);
				} catch (PluginException pe) {
					// ignored or it exists but as a file
				}			
			} catch (PluginException e) {
				throw e;
			}
			last = part + "/";
		}
	}
	
	// Returns quietly when the folder already exists as a directory and refuses when a
	// non-directory has that name; the PluginException thrown in the try is not an SftpException,
	// so it leaves the method directly.
	private void mkdir(String folder) throws PluginException {		
		String remoteFolder = "";
		try{
			remoteFolder = resolveRemotePath(folder);
			SftpATTRS attrs = sftp_channel.stat(remoteFolder);
			if(attrs.isDir()){
				return;//already a folder create
			}
			else
			{				
				throw new PluginException("File already exists named "+folder);				
			}		
		} 
		catch (SftpException e){		    
		    try{			    			    			    
			    sftp_channel.mkdir(remoteFolder);
		    }
		    catch(SftpException e1){
		    	throw new PluginException("Error creating directory: " + folder);		    	
			}
		    // The new directory gets the default mode right after creation, as createFile does for
		    // files.
		    chmod(DEFAULT_PERMISSIONS ^ umask, remoteFolder);
		}
	}

	// Turns a relative name into an absolute one using the channel's working directory: with cwd
	// "/home/u", "docs/a.txt" becomes "/home/u/docs/a.txt", and with cwd "/" it becomes
	// "/docs/a.txt" without a doubled slash.
	private String resolveRemotePath(String file) throws PluginException { 
		if (!verifyConnection()) {
			throw new PluginException("Connection already closed.");
		}
		
		//if it is a relative path then create absolute path (assume initial path to be home dir)		
		String cwd = getCurrentDirectory();
		return !file.startsWith("/") ? 
				cwd + (cwd.endsWith("/") ? "" : "/") + file : file;
	}		
	
	// Returns true as soon as one entry other than "." or ".." is found; listFiles already leaves
	// those two out, so any listed entry counts.
	public boolean isNonEmptyDirectory(FileInfo dir) throws PluginException {
		Collection files = listFiles(dir.getFileFullName());
		if (files == null) {
			return false;
		}
		boolean nonempty = false;
		for (Iterator it = files.iterator(); it.hasNext();) {
			FileInfo file = (FileInfo)it.next();
			if (!".".equals(file.getFileName()) && !"..".equals(file.getFileName())) {
				nonempty = true;
				break;
			}
		}
		return nonempty;
	}
	
	// With deep=false a directory that has any child fails on the first child, before rmdir runs;
	// with deep=true children are removed depth-first so rmdir sees an empty directory.
	public void remove(FileInfo remote, boolean deep) throws PluginException {
		if (remote == null) {
			throw new PluginException("function call parameter [remote] is null");
		}
		try {
			String remoteFile = resolveRemotePath(remote.getFileFullName());
			// lstat describes the entry itself, so a symbolic link to a directory is removed with
			// rm and its target is not entered.
			SftpATTRS attrs = sftp_channel.lstat(remoteFile);			
			if (attrs.isDir()) {
				Collection files = listFiles(remote.getFileFullName());
				for (Iterator it = files.iterator(); it.hasNext();) {
					FileInfo f = (FileInfo) it.next();
					if(!".".equals(f.getFileName()) && !"..".equals(f.getFileName())){
						if (deep) {
							remove(f, deep);
						} else {
							throw new PluginException("Directory has contents, cannot delete without removeIfNotEmpty=true");
						}
					}
				}
				sftp_channel.rmdir(remoteFile);
			}
			else{
				sftp_channel.rm(remoteFile);
			}				
        } 
        catch (SftpException e) {
        	throw new PluginException("Could not delete resource: [" + remote + "]  ;" + e.getMessage());
        }			
	}

	// Copies within the server; a directory tree is recreated under dest and each file is copied
	// one by one through the same method.
	public void copy(FileInfo source, FileInfo dest) throws PluginException {
		if (source.isDirectory()) {			
			if (!directoryExists(source.getFileFullName())) {
				throw new PluginException("Could not put resource "
					+ source.getFileFullName() + " to " + dest.getFileFullName()
					+ "; Resource not found.");
			}
			if (!directoryExists(dest.getFileFullName())) {
				create(dest);
			}
			Collection files = listFiles(source.getFileFullName()); 
			for (Iterator it = files.iterator(); it.hasNext();) {
				FileInfo childFile = (FileInfo) it.next();
				copy(
					new FileInfo(
						source.getFileFullName(),						
						childFile.getFileName(),
						childFile.getType()),
					new FileInfo(						
						dest.getFileFullName(),
						childFile.getFileName(),
						childFile.getType()));
			}
		}
		else {			
			File tempFile = null;			
			try{				
				// Each remote file goes through a local temporary file: downloaded to it, then
				// uploaded to the destination.
				tempFile = File.createTempFile("nof","get");					
				sftp_channel.get(resolveRemotePath(source.getFileFullName()),tempFile.getAbsolutePath());
				sftp_channel.put(tempFile.getAbsolutePath(),resolveRemotePath(dest.getFileFullName()));
			}			
			catch (SftpException e) {
				throw new PluginException("Could not copy resource "
					+ source.getFileFullName() + " to " + dest.getFileFullName()
					+ "; Resource not found. "+e);
			} 
			catch (IOException e) {
				throw new PluginException("Error creating temporary resource for copying the file"
						+ dest.getFileFullName() + "; "+e);				
			}
			finally{
				// If createTempFile itself failed, tempFile is null; the NullPointerException from
				// delete is caught as a Throwable and the one from deleteOnExit by the inner
				// catch, so the original IOException still reaches the caller.
				try{
					tempFile.delete();
				}
				catch(Throwable te){
					try{
						tempFile.deleteOnExit();
					}
					catch(Exception e){
						//ignore
					}
				}
			}	
		}		
	}

	public void move(FileInfo source, FileInfo dest) throws PluginException {		
		rename(source, dest);
	}

	// Both paths are resolved against the same working directory before the server-side rename, so
	// moving uses this too.
	public void rename(FileInfo source, FileInfo dest) throws PluginException {
		try {
			String src = resolveRemotePath(source.getFileFullName());
			String dst = resolveRemotePath(dest.getFileFullName());
			sftp_channel.rename(src, dst);
		}
		catch (SftpException e) {
			throw new PluginException("Could not rename file " + source
				+ " to " + dest + "; " + e);
		}		
	}

	// Starts again from the login directory so a relative basedir is always taken under it and not
	// under an earlier base; a missing directory is created, entered, and its absolute path kept
	// in baseDir.
	public void setBaseDirectory(String basedir) throws PluginException {
		try {
			changeDirectory(homeDirectory);
			// A null or empty basedir leaves the session at the login directory and baseDir
			// unchanged.
			if (basedir != null && basedir.length() > 0) {
				if (!directoryExists(basedir)) {
					create(new FileInfo("", basedir, FileInfo.TYPE_DIRECTORY)); // directory
				}
				changeDirectory(basedir);
				baseDir = currentDir;				
			}
		} catch (Exception e) {
			throw new PluginException(
				"Error occured while setting base directory " + basedir + "; "+e+"; ");
		}
	}

	// Does nothing until setBaseDirectory has stored a non-empty base.
	public void gotoBaseDirectory() throws PluginException {
		if (baseDir != null && baseDir.length() > 0) {
			changeDirectory(baseDir);
		}
	}

	// An empty name is a no-op; otherwise the target must stat as a directory before the channel
	// changes into it.
	public void changeDirectory(String dir) throws PluginException {
		try {
			if (dir.equals("")) {
				return;
			}
			String remotePath = resolveRemotePath(dir);
			SftpATTRS attrs = sftp_channel.stat(remotePath);
			if(!attrs.isDir()){
				throw new PluginException(dir+" is not a directory");
			}
			currentDir = remotePath;				
			sftp_channel.cd(remotePath);
		}
		catch (SftpException e) {
			throw new PluginException("Could not change into working directory "
				+ dir + "; " + e);
		}
	}

	// ".." is resolved like any relative name, so from "/home/u" the target is "/home/u/..".
	public void changeToParentDirectory() throws PluginException {
		changeDirectory("..");
	}

	// Asks the server each time, so the answer follows the channel's own working directory.
	public String getCurrentDirectory() throws PluginException {		
		try {
			return sftp_channel.pwd();		
		}
		catch (SftpException e) {
			throw new PluginException("Could not get the working directory; " + e);
		}
	}

	// The path goes to stat and ls as given, unresolved; the result leaves out "." and "..", is
	// empty for an empty directory, and a non-directory raises PluginException.
	public Collection listFiles(String dir) throws PluginException {
		Collection fileInfos = new Vector();
		try {			
			SftpATTRS attrs = sftp_channel.stat(dir);
			if(!attrs.isDir()){
				throw new PluginException(dir+" is not a directory");
			}
			Vector files = sftp_channel.ls(dir);			
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					Object entry = files.elementAt(i);
					if (entry instanceof LsEntry) {
						if (!".".equals(((LsEntry)entry).getFilename()) && 
								!"..".equals(((LsEntry)entry).getFilename())) {							
							fileInfos.add(createFileInfo((LsEntry)entry, dir));
						}
					}
				}
			}
		}
		catch (SftpException e) {
			throw new PluginException("Could not list directory [" + dir + "]"+e.getMessage());
		}
		return fileInfos;
	}

	// Builds a FileInfo from one ls entry; the description holds the ls-style permission string
	// that setProperties can later turn back into a mode.
	private Object createFileInfo(LsEntry lse, String dir) {
		FileInfo f = new FileInfo();
		f.setDescription(lse.getAttrs().getPermissionsString());		
		f.setFileCreationTime(null);
		// The cast to long comes before multiplying: an mtime of 3,000,000 seconds gives
		// 3,000,000,000 ms, which is past the int maximum of 2,147,483,647.
		f.setFileModificationTime(new Date(((long)lse.getAttrs().getMTime())*1000));
		f.setFileName(lse.getFilename());
		// The path is the listed directory plus a slash, e.g. "/data" becomes "/data/".
		f.setFilePath(dir+"/");
		f.setFileSize(lse.getAttrs().getSize());
		f.setType(createFileType(lse));
		return f;
	}

	// 1 = directory, 3 = link, 2 = file
	private int createFileType(LsEntry lse) {
		if (lse.getAttrs().isDir()) {
			return FileInfo.TYPE_DIRECTORY;
		}
		if (lse.getAttrs().isLink()) {
			return FileInfo.TYPE_SYMBOLIC_LINK;
		}
		return FileInfo.TYPE_FILE;
	}

	public Collection listFiles() throws PluginException {
		return listFiles(getCurrentDirectory());
	}

	// Returns the channel's download stream for the resolved path; the caller reads and closes it.
	public InputStream getInputStream(String remoteFile) throws PluginException {		
		InputStream bis = null;
		try {
			bis = sftp_channel.get(resolveRemotePath(remoteFile));
		} 
		catch (SftpException e) {
			throw new PluginException("Error retrieving file content.");			
		}
		return bis;		
	}

	// Reads the whole file into memory and decodes it with the platform default charset, since new
	// String(byte[]) names none.
	public String getDataAsString(String remoteFilePath) throws PluginException {
		InputStream in = null;		
		ByteArrayOutputStream data = null;
		try {
			in = getInputStream(remoteFilePath);
			data = new ByteArrayOutputStream();
			byte[] chunk = new byte[BLOCKSIZE];
			int count = 0;
			// Only -1 ends the loop; a read of zero bytes just goes round again.
			while ((count = in.read(chunk)) != -1) {
				if (count > 0) {
					data.write(chunk, 0, count);
				}
			}
			return new String(data.toByteArray());
		}
		catch (Exception e) {
			throw new PluginException("Could not get inputstream for file "
				+ remoteFilePath + "; " + e);
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			}
			catch (Exception e) {
				//ignore
			}
			try {
				if (data != null) {
					data.close();
				}
			}
			catch (Exception e) {
				//ignore
			}
		}
	}

	// Downloads a single file into the JVM's working directory under its last path segment.
	public void getFile(String remoteFilePath) throws PluginException {
		if (remoteFilePath == null || remoteFilePath.length() == 0) {
			throw new PluginException(
				" null or empty function call parameters ");
		}
		String localFilePath = getName(remoteFilePath);
		get(
			new FileInfo("", remoteFilePath, FileInfo.TYPE_FILE),
			new FileInfo("", localFilePath, FileInfo.TYPE_FILE));
	}

	// Returns the part after the last slash: "/a/b/c.txt" gives "c.txt", "c.txt" stays "c.txt",
	// and "dir/" gives "".
	private static String getName(String filePath) {
		if ((filePath == null) || (filePath.length() == 0)) {
			return filePath;
		}
		int slashInd = filePath.lastIndexOf("/");
		int len = filePath.length();
		return slashInd >= 0 ? filePath.substring(slashInd + 1, len) : filePath;
	}

	public OutputStream getOutputStream(String remoteFilePath) throws PluginException {		
		return getOutputStream(remoteFilePath, false);
	}

	// The path is passed to the channel unresolved; the caller must close the stream to finish the
	// upload, and APPEND adds to an existing file while OVERWRITE replaces it.
	public OutputStream getOutputStream(String remoteFilePath, boolean append) throws PluginException {		
		OutputStream bos = null;
		int mode = append ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE; 
		try {		    
			bos = sftp_channel.put(remoteFilePath,mode);					
		}
		catch (SftpException e) {
			throw new PluginException(
				"Writing to the remote file:[ " + remoteFilePath
					+ "] failed; "+e);			
		}
		return bos;
	}

	public void putData(String remoteFilePath, byte[] data) throws PluginException {
		putData(remoteFilePath, new ByteArrayInputStream(data));
	}

	// Streams the input to the remote file in chunks, replacing any earlier content; the input
	// stream stays open for the caller to close.
	public void putData(String remoteFilePath, InputStream in) throws PluginException {
		OutputStream os = null;
		try {
			os = getOutputStream(remoteFilePath, false);
			byte[] chunk = new byte[BLOCKSIZE];
			int count = 0;
			while ((count = in.read(chunk)) > -1) {
				if (count > 0) {
					os.write(chunk, 0, count);
				}
			}			
			// Closing inside the try lets a failure on the final close surface as a
			// PluginException; the finally close covers the error path.
			os.close();
		} 
		catch (IOException e) {
			throw new PluginException(
				"Writing to the remote file:[ " + remoteFilePath
					+ "] failed; "+e);			
		}
		finally {
			try {
				if (os != null) {
					os.close();
				}
			}
			catch (Exception e) {
				//ignore
			}
		}
	}

	// No commands are offered, and executeCommand accepts any name and does nothing.
	public Collection getCommands() throws PluginException {
		return new Vector();// no commands for sftp at this time
	}

	public void executeCommand(String commandName, FileInfo file, String destfile) throws PluginException {
		// no commands for sftp at this time
	}

	// Expects an ls-style string such as "-rw-r-----"; when longer than nine characters the first
	// character is dropped, and each remaining position sets its bit only if it equals the
	// matching r, w or x.
	public void setProperties(FileInfo file) throws PluginException {
		String perms = file.getDescription();
		String permsMsk = "rwx";
		//remove the first char
		if (perms.length() > 9) {
			perms = perms.substring(1, perms.length());
		}		
		int currPerm = 0;
		try{			
			SftpATTRS attrs = sftp_channel.stat(file.getFileFullName());
			currPerm = attrs.getPermissions();
		}
		catch(SftpException e){
			currPerm = 0;			
		}		
		int _perm = 0;
		// ORs in every constant whose bits are all present, which rebuilds exactly the current
		// type bits plus setuid and setgid; if stat failed, only the permission bits below are
		// set.
		if (currPerm != 0) {
			_perm |= ((currPerm & S_IFMT) == S_IFMT) ? S_IFMT : 0;
			_perm |= ((currPerm & S_IFSOCK) == S_IFSOCK) ? S_IFSOCK : 0;
			_perm |= ((currPerm & S_IFLNK) == S_IFLNK) ? S_IFLNK : 0;
			_perm |= ((currPerm & S_IFREG) == S_IFREG) ? S_IFREG : 0;
			_perm |= ((currPerm & S_IFBLK) == S_IFBLK) ? S_IFBLK : 0;
			_perm |= ((currPerm & S_IFDIR) == S_IFDIR) ? S_IFDIR : 0;
			_perm |= ((currPerm & S_IFCHR) == S_IFCHR) ? S_IFCHR : 0;
			_perm |= ((currPerm & S_IFIFO) == S_IFIFO) ? S_IFIFO : 0;		
			_perm |= ((currPerm & S_ISUID) == S_ISUID) ? S_ISUID : 0;
			_perm |= ((currPerm & S_ISGID) == S_ISGID) ? S_ISGID : 0;		
		}		
		// Shorter strings set only their leading positions: "-rw-r-----" becomes "rw-r-----" and
		// gives 0640, so a file currently at mode 0100755 ends at 0100640.
		int len = perms.length();
		if (len >= 1) {
			_perm |= perms.charAt(0) == permsMsk.charAt(0) ? S_IRUSR : 0;
		}
		if (len >= 2) {
			_perm |= perms.charAt(1) == permsMsk.charAt(1) ? S_IWUSR : 0;
		}
		if (len >= 3) {
			_perm |= perms.charAt(2) == permsMsk.charAt(2) ? S_IXUSR : 0;
		}
		if (len >= 4) {
			_perm |= perms.charAt(3) == permsMsk.charAt(0) ? S_IRGRP : 0;
		}
		if (len >= 5) {
			_perm |= perms.charAt(4) == permsMsk.charAt(1) ? S_IWGRP : 0;
		}
		if (len >= 6) {
			_perm |= perms.charAt(5) == permsMsk.charAt(2) ? S_IXGRP : 0;
		}
		if (len >= 7) {
			_perm |= perms.charAt(6) == permsMsk.charAt(0) ? S_IROTH : 0;
		}
		if (len >= 8) {
			_perm |= perms.charAt(7) == permsMsk.charAt(1) ? S_IWOTH : 0;
		}
		if (len >= 9) {
			_perm |= perms.charAt(8) == permsMsk.charAt(2) ? S_IXOTH : 0;
		}
		try {
			sftp_channel.chmod(_perm, file.getFileFullName());
		}
		catch (SftpException e) {
			throw new PluginException("Could not change mode for "
				+ file.getFileFullName() + "; " + e);
		}		
	}

	// Connects using the uri, userName and password fields inherited from the superclass.
	public SFTPPlugin(Map properties) throws PluginException {
		super(properties);		
		connect(uri, userName, password);
	}

	public SFTPPlugin(String server, String user, String password) throws PluginException {
		super(server, user, password);
		connect(server, user, password);
	}

	// Quits the channel before disconnecting the session; afterwards resolveRemotePath refuses
	// with "Connection already closed."
	public void release() {
		sftp_channel.quit();
		session.disconnect();
	}

	// Uses isConnected, while the internal verifyConnection only checks that the channel is not
	// closed.
	public void checkConnected() throws PluginException {
		if (!sftp_channel.isConnected()) {
			throw new PluginException("Could not connect to the server; " + uri);
		}
	}

	private boolean verifyConnection(){
		return !sftp_channel.isClosed();
	}

	// Any failure, including a closed connection or a missing path, yields false rather than an
	// exception.
	protected boolean directoryExists(String dir) {
		try {
			String remotePath = resolveRemotePath(dir);
			SftpATTRS attrs = sftp_channel.stat(remotePath);
			return attrs.isDir();
		} 
		catch (Exception e) {
			return false;
		}
	}
	
	// True for any existing non-directory, symbolic links included.
	protected boolean fileExists(String dir) {
		try {
			String remotePath = resolveRemotePath(dir);
			SftpATTRS attrs = sftp_channel.stat(remotePath);
			return !attrs.isDir();
		}
		catch (Exception e) {
			return false;
		}
	}	

	// The server gives seconds; the long cast before multiplying by 1000 keeps large times from
	// overflowing int.
	protected long getLastModifiedTime(String filePath) throws IOException {
		try {
			return ((long)sftp_channel.stat(resolveRemotePath(filePath)).getMTime())*1000;
		}
		catch (Exception e) {
			throw new IOException("Could not get the modification time of " + filePath + "; " + e);
		}
	}

	/* the newer side's modification time is given to the other side */
	protected void synctime(FileInfo local, FileInfo remote) throws IOException {
		// Nothing is synchronised unless the local file exists; on equal times the remote side is
		// set from the local one.
		File file = new File(local.getFileFullName());
		if (file.exists()) {
			long remoteTime = getLastModifiedTime(remote.getFileFullName());
			if (remoteTime > file.lastModified()) {
				file.setLastModified(remoteTime);
			}
			else {
				try {
					// Local milliseconds are cut to whole seconds for the server: 1,234,567 ms
					// becomes 1,234 s.
					sftp_channel.setMtime(resolveRemotePath(remote.getFileFullName()), (int)(file.lastModified()/1000));
				}
				catch (Exception e) {
					throw new IOException("Could not set the modification time of " + remote.getFileFullName() + "; " + e);
				}
			}
		}
	}
}
