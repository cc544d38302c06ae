/*
 * Describes one archive file and is built from its path alone. The constructor derives a display
 * name, a creation time and the size from the path and the file on disk, and attaches an empty
 * Cellar. The creation time comes from a numeric suffix in the file name when there is one, and
 * otherwise from the file's modified time. Archives sort by creation time, then count, then size.
 */
package de.obvolio.android;

import android.net.Uri;

import de.obvolio.android.model.Cellar;

import java.io.File;
import java.util.Date;

public class ArchiveInfo implements Comparable<ArchiveInfo> {
	private Date created;
	private String name;
	private String path;
	private int count;
	private long fileSize;
	private Uri uri;
	private Cellar cellar;
		
	/**
	 * Strips the directories and the last extension: /a/b/cellar.xml gives cellar, while
	 * /a/b.c/file gives file because its dot lies before the last separator. A name with no
	 * separator is kept whole, extension included, and null leaves the name unchanged.
	 */
	public void setName(String name) {
		if(name != null) {
			int sepindex = name.lastIndexOf(File.separatorChar);
			int extindex = name.lastIndexOf('.');
			
			if(sepindex != -1 && extindex > sepindex) {
				this.name = name.substring(sepindex+1, extindex);
			} else if (sepindex != -1) {
				this.name = name.substring(sepindex+1);
			} else {
				this.name = name;
			}
		}
	}
	
	public String getName() {
		return name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	public void setCreated(Date created) {
		this.created = created;
	}
	
	public Date getCreated() {
		return created;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}

	public void setFileSize(long filesize) {
		this.fileSize = filesize;
	}

	public long getFileSize() {
		return fileSize;
	}
	
	public Cellar getCellar() {
		return cellar;
	}

	/**
	 * Null is ignored, so once the cellar is set it stays non-null, which toString depends on.
	 */
	public void setCellar(Cellar cellar) {
		if (cellar != null) {
			this.cellar = cellar;
		}
	}

	@Override
	public String toString() {
		return new String("Archive: " + cellar.getName() + " Path: "  + path + " Count: " + count + " Size: " + fileSize);
	}
	
	/* 
	 * if the last '-' and the following '.' on path are found and between
	 * is only digits, we assume its from currentTimeMillis.
     * As fallback we take the "modified" attribute from the file.
	 */
	public long getTimeFromPath() {
		// With no '-' start becomes 0, and with no '.' end is -1 and substring throws; that
		// exception is caught below and the modified time stands. For example, /x/cellar-12345.xml
		// yields 12345.
		int start  = path.lastIndexOf('-') + 1;
		int end    = path.lastIndexOf('.');
		// File.lastModified returns 0 when the file is missing or unreadable, so the fallback can
		// be 0.
		long time = new File(path).lastModified();
		try {
			if (path.substring(start, end).matches("[0-9]+")) {
				long l = Long.parseLong(path.substring(start, end));
				// A parsed value of 0 keeps the fallback, and a number too large for a long throws
				// NumberFormatException, which is caught.
				if (l > 0) {
					time = l;
				}
			}
		} catch (StringIndexOutOfBoundsException e) {
		} catch (NumberFormatException nfe) {
		}

		return time;
	}

	public ArchiveInfo(String path) {
			// Only the path is given; the rest is derived from it
			setPath(path);
			setUri(null);
			setName(path);
			// Must run after setPath, because getTimeFromPath reads the path.
			setCreated(new Date(getTimeFromPath()));
			setCount(0);
			// File.length returns 0 when the file does not exist.
			setFileSize(new File(path).length());
			setCellar(new Cellar());
	}
	
	public ArchiveInfo(File file) {
		this(file.getAbsolutePath());
	}
		
	@Override
    public int compareTo(ArchiveInfo info) {
		int result = 0;
		// Only the sign of the time difference is returned, so older archives sort first.
		long timeDiff = getCreated().getTime() - info.getCreated().getTime();

        if(timeDiff == 0) {
        	// When the times are equal, count decides, and when the counts are also equal, file
        	// size decides.
        	result = getCount() - info.getCount();
        	if(result == 0) {
        		result = (int)(getFileSize() - info.getFileSize());
        	}
        } else {
            if(timeDiff < 0) {
            	result = -1;
            } else {
            	result = 1;
            }
        }
        return result;
    }
}
