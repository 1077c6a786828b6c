/*
 * Presents a zip archive to an Eclipse import wizard with some path prefixes renamed.
 * addRenameEntry records each source prefix with its target in mRenameMap, and the reverse in
 * mReverseMap. getChildren rewrites every child name that starts with a recorded prefix and
 * remembers the renamed entry in mReverseMap. getContents, isFolder and later getChildren calls
 * map a renamed entry back to its original before asking the base provider, so renames must be
 * added before the tree is browsed.
 */
package org.welvelix.eclipse.core.filesprovider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider;

public class ZipFileWithRenameStructureProvider extends ZipFileStructureProvider
	implements IImportWithRenameStructureProvider
{
	
	public static final String CLASS_VERSION    = "$Id: ZipFileWithRenameStructureProvider.java,v 1.1 2004/04/19 03:45:47 devuser Exp $";
	
	/**
	 * Renamed entry name to the entry handed to the base provider; filled by addRenameEntry and by
	 * every rename in getReplacedEntry.
	 */
	private Map mReverseMap = new HashMap() ;
	
	/**
	 * Source name prefix to target prefix, both as path strings.
	 */
	private Map mRenameMap = new HashMap() ;
	
	/**
	 * Creates a new structure provider on the given zipfile.
	 * @param pSourceFile zip file to project onto
	 */
	public ZipFileWithRenameStructureProvider(ZipFile pSourceFile) {
		super(pSourceFile) ;
	}
	
	/**
	 * @see org.welvelix.eclipse.core.filesprovider.IImportWithRenameStructureProvider#addRenameEntry(org.eclipse.core.runtime.IPath, org.eclipse.core.runtime.IPath)
	 */
	public void addRenameEntry(IPath pRenameFrom, IPath pRenameTo) {
		// The ZipEntry objects only supply names; the target name is mapped to a fresh entry
		// carrying the source name.
		ZipEntry fromEntry = new ZipEntry(pRenameFrom.toString()) ;
		ZipEntry toEntry = new ZipEntry(pRenameTo.toString()) ;
		
		mRenameMap.put(fromEntry.getName(), toEntry.getName()) ;
		
		mReverseMap.put(toEntry.getName(), fromEntry) ;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.wizards.datatransfer.IImportStructureProvider#getChildren(java.lang.Object)
	 */
	public List getChildren(Object pElement) {
		// Lists the children of the original entry and then renames each one, so the tree shows
		// target names.
		ZipEntry element = (ZipEntry) pElement ;
		ZipEntry e = getOriginalEntry(element) ;
		List l = super.getChildren(e) ;
		return replaceList(l) ;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.wizards.datatransfer.IImportStructureProvider#getContents(java.lang.Object)
	 */
	public InputStream getContents(Object pElement) {
		// Reads the bytes of the original entry, so a renamed entry keeps its data.
		ZipEntry element = (ZipEntry) pElement ;
		ZipEntry e = getOriginalEntry(element) ;
		return super.getContents(e) ;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.wizards.datatransfer.IImportStructureProvider#getFullPath(java.lang.Object)
	 */
	public String getFullPath(Object pElement) {
		// Passes the element unchanged, so the reported path is the renamed one.
		return super.getFullPath(pElement) ;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.wizards.datatransfer.IImportStructureProvider#getLabel(java.lang.Object)
	 */
	public String getLabel(Object pElement) {
		return super.getLabel(pElement) ;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.wizards.datatransfer.IImportStructureProvider#isFolder(java.lang.Object)
	 */
	public boolean isFolder(Object pElement) {
		ZipEntry element = (ZipEntry) pElement ;
		ZipEntry e = getOriginalEntry(element) ;
		return super.isFolder(e) ;
	}
	
	/**
	 * An unchanged name returns the same entry object and adds nothing to the reverse map.
	 */
	private ZipEntry getReplacedEntry(ZipEntry pEntry) {
		String fixedName = replaceName(pEntry) ;
		
		ZipEntry fixedEntry = pEntry ;
		if (! fixedName.equals(pEntry.getName())) {
			fixedEntry = new ZipEntry(fixedName) ;
			mReverseMap.put(fixedName, pEntry) ;
		}
		
		return fixedEntry ;
	}
	
	/**
	 * Falls back to the entry itself when its name never came from a rename.
	 */
	private ZipEntry getOriginalEntry(ZipEntry pEntry) {
		ZipEntry original = (ZipEntry) mReverseMap.get(pEntry.getName()) ;
		ZipEntry originalEntry = pEntry ;
		if (original != null) {
			originalEntry = original ;
		}
		return originalEntry ;
	}
	
	private List replaceList(List pRawList) {
		List fixedList = new ArrayList() ;
		if (pRawList == null) {
			return fixedList ;
		}

		Iterator i = pRawList.iterator() ;
		ZipEntry ze ;
		ZipEntry rename ;
		while(i.hasNext()) {
			ze = (ZipEntry) i.next() ;
			rename = getReplacedEntry(ze) ;
			fixedList.add(rename) ;
		}
		return fixedList ;
	}
	
	/**
	 * Rewrites only the first matching key in the HashMap's iteration order, which is not fixed,
	 * so overlapping prefixes may match either way. Renaming "a/b/" to "x/" turns "a/b/c.txt" into
	 * "x/c.txt"; matching is plain string prefix, so a key "a/b" would also match "a/bc/".
	 */
	private String replaceName(ZipEntry pRawEntry) {
		String result = pRawEntry.getName() ;
		  
		  Set keys = mRenameMap.keySet() ;
		  Iterator i = keys.iterator() ;
		  String key ;
		  while(i.hasNext()) {
			  key = (String) i.next() ; 
			  if (result.startsWith(key)) {
				  result = result.substring(key.length()) ;
				  result = ((String) mRenameMap.get(key)) + result ;
				  break ;
			  }
		  }
		  
		  return result ;
	}
	
}
