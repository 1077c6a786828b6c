package org.welvelix.eclipse.internal.ui.library;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;
import org.welvelix.eclipse.core.library.ExoLibraryCenter;
import org.welvelix.eclipse.core.library.ExoPortletLibraryContainer;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * Edit page for adding an eXo portlet library to the build path of a
 * project.
 */
public class ExoPortletLibraryPage extends WizardPage implements IClasspathContainerPage
{

	public static final String CLASS_VERSION = "$Id: ExoPortletLibraryPage.java,v 1.1 2004/04/19 03:37:23 devuser Exp $"; //$NON-NLS-1$

	/** Current classpath selection. */
	private IClasspathEntry mCurrentSelection = null;

	/**
	 * Creates the page with its title, description and image.
	 */
	public ExoPortletLibraryPage()
	{
		super("ExoPortletLibraryPage"); //$NON-NLS-1$
		setTitle("eXo Portlet Library");
		setDescription("Select Finish to accept this library.");
		setImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_ADD_PORTLET_LIBRARY);
	}

	/**
	 * Creates the control for this page.
	 * 
	 * @param pParent
	 *            The parent control.
	 */
	public void createControl(Composite pParent)
	{
		// Create the main composite
		Composite mainComposite = createMainComposite(pParent);
		// The control is registered before the content is added, so the page has a control even
		// when the early return below skips the lists.
		setControl(mainComposite);

		// Bind help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pParent, "org.welvelix.eclipse.ui.add_portlet_library_context"); //$NON-NLS-1$

		// Focus goes to the parent, not to a control on this page, since the page has no input
		// widgets.
		pParent.setFocus();

		// Title
		addLabel(mainComposite, "eXo Portlet Library");

		// Blank line
		createVerticalSpacer(mainComposite, 1);

		// Items title
		addLabel(mainComposite, "The library includes the following entries :");

		// Determine selected library
		IPath currentPath = new Path("org.welvelix.eclipse.core.EXO_PORTLET_LIBRARY"); //$NON-NLS-1$
		// Without a prior selection, the default container path is looked up; an existing entry
		// from setSelection takes precedence.
		if (mCurrentSelection != null)
			currentPath = mCurrentSelection.getPath();
		ExoPortletLibraryContainer container = ExoLibraryCenter.getPortletLibrary(currentPath);

		// Unable to recognize any portlet library
		if (container == null)
		{
			// Blank line
			createVerticalSpacer(mainComposite, 1);

			// Unknown portlet library
			addLabel(mainComposite, "Sorry, unable to recognize any eXo portlet libraries");
			// Returning here leaves mCurrentSelection unchanged, so getSelection may still return
			// null when no library was recognised and the page had no prior entry.
			return;
		}
		// Set current selection
		mCurrentSelection = JavaCore.newContainerEntry(currentPath);

		// JAR file list
		List entryList = new List(mainComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		entryList.setLayoutData(gd);
		IClasspathEntry[] classpathEntries = container.getClasspathEntries();
		// Entries are added in reverse order, so the last classpath entry of the container appears
		// first in the list.
		for (int i = classpathEntries.length - 1; i >= 0; i--)
		{
			entryList.add(classpathEntries[i].getPath().toString());
		}

		// Blank line
		createVerticalSpacer(mainComposite, 1);

		// Version matching title
		addLabel(mainComposite, "The library matches the eXo platform binary distribution version:");

		// Version list
		List versionList = new List(mainComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		versionList.setLayoutData(gd);
		String version = container.getVersion();
		// The version list always holds exactly one row, the version reported by the container.
		versionList.add(version);
	}

	/**
	 * Creates the main client composite for this page.
	 * 
	 * @param pParent
	 *            The parent composite.
	 * @return The main composite.
	 */
	private Composite createMainComposite(Composite pParent)
	{
		Composite mainComposite = new Composite(pParent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Margins of 5 pixels on every side of the main composite.
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;

		mainComposite.setLayout(layout);
		mainComposite.setLayoutData(data);

		// Use the parent's font
		mainComposite.setFont(pParent.getFont());
		return mainComposite;
	}

	/**
	 * Adds a label control to a parent.
	 * 
	 * @param pComp
	 *            The parent composite.
	 * @param pText
	 *            The text for the label.
	 */
	private void addLabel(Composite pComp, String pText)
	{
		Label label = new Label(pComp, SWT.NONE);
		label.setText(pText);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		label.setLayoutData(gd);
	}

	/**
	 * Creates a vertical spacer.
	 * 
	 * @param pComp
	 *            The parent composite.
	 * @param pColSpan
	 *            Number of horizontal columns to span.
	 */
	private void createVerticalSpacer(Composite pComp, int pColSpan)
	{
		Label label = new Label(pComp, SWT.NONE);
		GridData gd = new GridData();
		// An empty label takes one grid row, so the spacer adds a blank line of label height.
		gd.horizontalSpan = pColSpan;
		label.setLayoutData(gd);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#finish()
	 */
	public boolean finish()
	{
		// Nothing needs committing here; the result is taken from getSelection.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#getSelection()
	 */
	public IClasspathEntry getSelection()
	{
		return mCurrentSelection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#setSelection(org.eclipse.jdt.core.IClasspathEntry)
	 */
	public void setSelection(IClasspathEntry pContainerEntry)
	{
		mCurrentSelection = pContainerEntry;
	}
}
