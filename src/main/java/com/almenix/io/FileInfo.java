package com.almenix.io;

import java.util.Date;

/**
 * Name/path pair plus metadata. Its full name is built with its own separator, so one class serves
 * both local and remote paths.
 */
public class FileInfo {
    /**
     * Unknown file type
     */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * File of type directory
     */
    public static final int TYPE_DIRECTORY = 1;
    /**
     * File of type file
     */
    public static final int TYPE_FILE = 2;
    /**
     * File of type symbolic link
     */
    public static final int TYPE_SYMBOLIC_LINK = 3;
    /**
     * Unix file separator
     */
    public static final String FILE_SEPARATOR = "/";

    /**
     * A new instance starts with type TYPE_UNKNOWN (0), size 0 and null times, unless a
     * constructor sets them.
     */
    private String name;
    private String path;
    private String description;
    private long size;
    private Date creationTime;
    private Date modificationTime;
    private int type;
    private String propertiesType;
    private String separator;

    /**
     * FileInfo constructor with the default separator seted like "/"
     */
    public FileInfo () {
        separator = FILE_SEPARATOR;
    }

    /**
     * FileInfo parametric constructor.
     *
     * @param filePath File path.
     * @param fileName File name.
     * @param fileType File type.
     */
    public FileInfo (String filePath, String fileName, int fileType) {
        this(filePath, fileName, fileType, FILE_SEPARATOR);
    }

    /**
     * FileInfo parametric constructor.
     *
     * @param filePath File path.
     * @param fileName File name.
     * @param fileType File type.
     * @param fileSeparator File separator.
     */
    public FileInfo (String filePath, String fileName, int fileType, String fileSeparator) {
        path = filePath;
        name = fileName;
        type = fileType;
        separator = fileSeparator;
    }

    /**
     * FileInfo parametric constructor.
     *
     * @param filePath File path.
     * @param fileName File name.
     * @param directory Directory.
     */
    public FileInfo(String filePath, String fileName, boolean directory) {
        this(filePath, fileName, directory, FILE_SEPARATOR);
    }

    /**
     * FileInfo parametric constructor
     *
     * @param filePath File path.
     * @param fileName File name.
     * @param directory Directory.
     * @param fileSeparator File separator.
     */
    public FileInfo(String filePath, String fileName, boolean directory, String fileSeparator) {
        path = filePath;
        name = fileName;
        type = directory?TYPE_DIRECTORY:TYPE_FILE;
        separator = fileSeparator;
    }

    /**
     * Returns the File Info full name
     *
     * @return The File Info full name
     */
    public String getFileFullName () {
        // Path "/a" with name "b" gives "/a/b". Path "/a/" gives "/a/b", with no doubled
        // separator. A null or empty path gives just "b". The separator must be non-null when the
        // path is non-empty.
        if (path != null && path.length () > 0) {
            if (path.endsWith (separator)) {
                return path.concat (name);
            } else {
                return path.concat (separator.concat (name));
            }
        } else {
            return name;
        }
    }

    /**
     * Returns the file full name
     *
     * @return The File Info full name
     */
    public String toString() {
        // Exception messages that print a collection of FileInfo show these full names.
        return getFileFullName();
    }

    /**
     * Returns true if the file is a file
     *
     * @return true if the file is a file
     */
    public boolean isFile () {
        return type == TYPE_FILE;
    }

    /**
     * Returns true if the file is a directory
     *
     * @return true if the file is a directory
     */
    public boolean isDirectory () {
        // Symbolic links and unknown types are not directories, so the recursive operations treat
        // them as plain files.
        return type == TYPE_DIRECTORY;
    }

    /**
     * Returns true if the file is a symbolic link
     *
     * @return ture if the file is a symbolic link
     */
    public boolean isSymbolicLink () {
        return type == TYPE_SYMBOLIC_LINK;
    }

    /**
     * Returns true if the file is unknown
     *
     * @return true if the file type is unknown
     */
    public boolean isUnknown () {
        // Also true for an instance made with the no-argument constructor whose type was never
        // set.
        return type == TYPE_UNKNOWN;
    }

    /**
     * Returns the file information description
     *
     * @return The file information description
     */
    public String getDescription () {
        return description;
    }

    /**
     * Sets the file info description
     *
     * @param description The file info description
     */
    public void setDescription (String description) {
        this.description = description;
    }

    /**
     * Returns the file info creation time
     *
     * @return The file info creation time
     */
    public Date getFileCreationTime () {
        return creationTime;
    }

    /**
     * Sets the file creation time
     *
     * @param creationTime the file creation time
     */
    public void setFileCreationTime (Date creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * Returns the file info modification time
     *
     * @return the file modification time
     */
    public Date getFileModificationTime () {
        // The download methods read this value and need it set for every remote file they
        // consider.
        return modificationTime;
    }

    /**
     * Sets the file info modification time
     *
     * @param modificationTime the file modification time
     */
    public void setFileModificationTime (Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * Returns the file info name
     *
     * @return the file info name
     */
    public String getFileName () {
        return name;
    }

    /**
     * Sets the file info name
     *
     * @param fileName the file info name
     */
    public void setFileName (String fileName) {
        this.name = fileName;
    }

    /**
     * Returns the file info path
     *
     * @return the file info path
     */
    public String getFilePath () {
        return path;
    }

    /**
     * Sets the file path
     *
     * @param filePath the file path
     */
    public void setFilePath (String filePath) {
        this.path = filePath;
    }

    /**
     * Returns the file separator
     *
     * @return the file separator
     */
    public String getFileSeparator () {
        return separator;
    }

    /**
     * Sets the file separator
     *
     * @param fileSeparator the file separator
     */
    public void setFileSeparator (String fileSeparator) {
        // Only later getFileFullName calls use the new separator. Nothing already built is
        // rewritten.
        this.separator = fileSeparator;
    }

    /**
     * Returns the file size
     *
     * @return the file size
     */
    public long getFileSize () {
        return size;
    }

    /**
     * Sets the file size
     *
     * @param fileSize the file size
     */
    public void setFileSize (long fileSize) {
        this.size = fileSize;
    }
     /**
     * Returns the file properties type
     *
     * @return The file properties type
     */
    public String getPropertiesType () {
        return propertiesType;
    }

    /**
     * Sets the file properties type
     *
     * @param propertiesType The file properties type
     */
    public void setPropertiesType (String propertiesType) {
        this.propertiesType = propertiesType;
    }

    /**
     * Returns the file info type
     *
     * @return the file info type
     */
    public int getType () {
        return type;
    }

    /**
     * Set the file info type
     *
     * @param fileType the file info type
     */
    public void setType (int fileType) {
        this.type = fileType;
    }

    /**
     * Sets the file info type like directory if true is passed
     *
     * @param directory true for a directory, false for a file
     */
    public void setDirectory (boolean directory) {
        // Only ever yields TYPE_DIRECTORY or TYPE_FILE; setType is needed for a symbolic link or
        // unknown type.
        this.type = directory ? TYPE_DIRECTORY : TYPE_FILE;
    }
}
