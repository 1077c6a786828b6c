/*
 * Collects validation problems for one resource in memory and then turns them into problem markers
 * of a single custom type on that resource. Callers queue entries with the add methods, each
 * holding a severity, a message, a line and a column. Then they call reportProblems, which creates
 * one marker per entry inside a single workspace runnable. deleteAllProblems removes earlier
 * markers of that type, so a caller usually clears the old markers before reporting new ones.
 */
package org.welvelix.eclipse.core.xmlvalidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.welvelix.eclipse.core.ExoCorePlugin;

public class PortletValidationProblemReporter {
    public static final String CLASS_VERSION = "$Id: PortletValidationProblemReporter.java,v 1.1 2004/04/19 03:45:50 devuser Exp $";
    
    private IResource mResource;
    /**
     * Entries are kept in the order they were added, and reportProblemEntries is the only code
     * that reads them.
     */
    private List mProblems = new ArrayList();

    public PortletValidationProblemReporter( IResource pResource) {
        mResource = pResource;    
    }

    public void addError( String pMessage, int pLineNumber, int pColumnNumber) {
        mProblems.add( new ProblemEntry( IMarker.SEVERITY_ERROR, pMessage, pLineNumber, pColumnNumber));
    }

    public void addWarning( String pMessage, int pLineNumber, int pColumnNumber) {
        mProblems.add( new ProblemEntry( IMarker.SEVERITY_WARNING, pMessage, pLineNumber, pColumnNumber));
    }

    /**
     * Fatal errors get the same error severity as addError, so the markers they produce cannot be
     * told apart from ordinary errors.
     */
    public void addFatalErrors( String pMessage, int pLineNumber, int pColumnNumber) {
        mProblems.add( new ProblemEntry( IMarker.SEVERITY_ERROR, pMessage, pLineNumber, pColumnNumber));
    }
    
    /**
     * Detail : to report an error when performing an operation on a portlet.
     *  
     * @param pMessage
     */
    public void addOperationError( String pMessage) {
        // Line and column of -1 mean there is no position, and createPortletMarker then leaves
        // both attributes out.
        mProblems.add( new ProblemEntry( IMarker.SEVERITY_ERROR, pMessage, -1, -1));        
    }
    
    public void reportProblems() {
        try {
        //  report as a workspace operation.
            IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
                public void run( IProgressMonitor pMonitor) throws CoreException {
                    reportProblemEntries();
                }
            };
            // Running the marker creation as one workspace operation batches the changes, so
            // resource listeners are notified once for the whole set rather than once per marker.
            ResourcesPlugin.getWorkspace().run( runnable, null);
        } catch ( CoreException ex) {
            ExoCorePlugin.logError( "Could not create portlet problem markers", ex);        
        }

    }

    /**
     * Detail : delete all problem markers.
     *  
     */
    public void deleteAllProblems( ) {
        // With no resource there is nothing to delete, and the runnable below would otherwise
        // dereference null.
        if( mResource == null) return;
        try {
        //  report as a workspace operation.
            IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
                public void run( IProgressMonitor pMonitor) throws CoreException {
                    // A false includeSubtypes flag and DEPTH_ZERO limit removal to markers of
                    // exactly this type on this resource, leaving its children untouched.
                    mResource.deleteMarkers( "org.welvelix.eclipse.core.portlet_problem", false, IResource.DEPTH_ZERO);
                }
            };
            mResource.getWorkspace().run( runnable, null);
        } catch ( CoreException ex) {
            ExoCorePlugin.logError( "Could not delete all portlet problem markers", ex);        
        }
    }
    
    public IResource getResource() {
        return mResource;
    }

    /**
     * Called only from the runnable in reportProblems, so every marker is created inside the same
     * workspace operation.
     */
    private void reportProblemEntries() {
        if( mProblems == null) return;
        Iterator iterator = mProblems.iterator();
        while( iterator.hasNext()) {
            ProblemEntry problem = ( ProblemEntry)iterator.next();
            createPortletMarker(
                problem.getSeverity(),
                problem.getMessage(), 
                problem.getLineNumber(), 
                problem.getColumnNumber());
        }
    }
    
    /**
     * Detail : create a portlet problem marker on the resource.
     *  
     * @param pSeverity
     * @param pMessage
     * @param pLineNumber
     * @param pColumnNumber
     */
    private void createPortletMarker( int pSeverity, String pMessage, int pLineNumber, int pColumnNumber) {        
        // Without a resource, every queued entry is dropped without a marker being made.
        if( mResource == null) {
            return;
        }
        try {
            IMarker marker = mResource.createMarker( "org.welvelix.eclipse.core.portlet_problem");
            Map map = new HashMap();
            map.put( IMarker.MESSAGE, pMessage);
            map.put( IMarker.SEVERITY, new Integer( pSeverity));
            if( pLineNumber >= 0) {
                map.put( IMarker.LINE_NUMBER, new Integer( pLineNumber));
            }
            if( pColumnNumber >= 0) {
                // The column is stored under a plain string key, because IMarker defines no column
                // constant.
                map.put( "column", new Integer( pColumnNumber));
            }
            marker.setAttributes( map);
        } catch ( CoreException ex) {
            // A failure here is logged, and reportProblemEntries goes on with the next entry, so
            // one bad marker does not stop the rest.
            ExoCorePlugin.logError( "Could not create a marker to indicate a portlet problem", ex);
        }        
    }
    
    /**
     * Detail : store the report problem for later processing.
     *  
     */
    class ProblemEntry {
        
        private String mMessage;
        private int mLineNumber;
        private int mColumnNumber;
        private int mSeverity;

        /**
         * Detail :
         *  
         * @param pSeverity
         * @param pMessage
         * @param pLineNumber
         * @param pColumnNumber
         */
        public ProblemEntry( int pSeverity, String pMessage, int pLineNumber, int pColumnNumber) {
            mSeverity = pSeverity;
            mMessage = pMessage;
            mLineNumber = pLineNumber;
            mColumnNumber = pColumnNumber;
        }

        /**
         * Detail :
         *  
         * @return Returns the column.
         */
        public int getColumnNumber() {
            return mColumnNumber;
        }

        /**
         * Detail :
         *  
         * @return Returns the lineNumber.
         */
        public int getLineNumber() {
            return mLineNumber;
        }

        /**
         * Detail :
         *  
         * @return Returns the message.
         */
        public String getMessage() {
            return mMessage;
        }

        /**
         * Detail :
         *  
         * @return Returns the severity.
         */
        public int getSeverity() {
            return mSeverity;
        }
    }// end of the ProblemEntry class.
}
