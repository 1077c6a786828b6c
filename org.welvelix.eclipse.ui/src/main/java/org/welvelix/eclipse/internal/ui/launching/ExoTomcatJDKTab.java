/*
 * Builds the JDK tab of a launch configuration dialog: a read-only drop-down listing the names of
 * every installed Java runtime, plus a note group. initializeFrom fills the list and selects the
 * runtime named in the stored configuration. performApply finds the selected name among the
 * installs and stores that install's type id and name as the standard Java launch attributes. Any
 * change in the drop-down revalidates and refreshes the dialog, and validation fails while no
 * runtime is selected.
 */
package org.welvelix.eclipse.internal.ui.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.ExoUIPluginImages;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * This tab is used to set the JRE used by launch.
 */
public class ExoTomcatJDKTab extends AbstractLaunchConfigurationTab
{
	//----------------------------------------------------------
	// Class attributes.

	/** Id string. */
	public static final String CLASS_VERSION = "$Id: ExoTomcatJDKTab.java,v 1.1 2004/09/20 01:42:56 developer Exp $";

	/** Tab name. */
	public static final String TAB_NAME = "&JDK";

	//----------------------------------------------------------
	// Instance attributes.

	/** Tab's image. */
	private Image mTabImage;

	/** Combo for listing the available JDKs. */
	private Combo mJDKCombo;

	//----------------------------------------------------------

	public void createControl(Composite pParent)
	{
		Composite mainComposite = UICompositeUtil.createFillBothComposite(pParent, 1, 1);
		UICompositeUtil.addLabel(mainComposite, "", 1);
		createJDKGroup(mainComposite);
		createNoteGroup(mainComposite);
		setControl(mainComposite);
	}

	public boolean isValid(ILaunchConfiguration pConfig)
	{
		return isValid();
	}

	public boolean isValid()
	{
		setMessage(null);
		setErrorMessage(null);

		// Selecting a runtime is the only requirement this tab checks; a disposed or not yet
		// created combo counts as valid.
		return validateThereIsJRE();
	}

	private boolean validateThereIsJRE()
	{
		boolean result = true;
		if (mJDKCombo != null && !mJDKCombo.isDisposed())
		{
			String text = mJDKCombo.getText();
			if (text == null || text.length() < 1)
			{
				setErrorMessage("You must specify a JRE");
				result = false;
			}
		}

		return result;
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
	}

	public void initializeFrom(ILaunchConfiguration pConfiguration)
	{
		try
		{
			initializeJDKComboFrom(pConfiguration);
		}
		catch (CoreException e)
		{
			ExoUIPlugin.logError(e);
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
		saveJDKComboToConfig(pWorkingCopy);
	}

	private void initializeJDKComboFrom(ILaunchConfiguration pConfig) throws CoreException
	{
		// Names from all install types go into one flat list, so runtimes of different types that
		// share a name appear as duplicate entries.
		mJDKCombo.removeAll();

		IVMInstallType[] vmtypes = JavaRuntime.getVMInstallTypes();
		if (vmtypes == null)
		{
			return;
		}

		int sizei = vmtypes.length;
		for (int i = 0; i < sizei; i++)
		{
			IVMInstall[] vminstalls = vmtypes[i].getVMInstalls();
			if (vminstalls != null)
			{
				int sizej = vminstalls.length;
				for (int j = 0; j < sizej; j++)
				{
					mJDKCombo.add(vminstalls[j].getName());
				}
			}
		}

		String vmTypeID =
			pConfig.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_TYPE, (String)null);
		String vmName = pConfig.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_NAME, (String)null);

		// A runtime is selected only when both the type id and a non-empty name are stored; the
		// type id is checked for presence only and is not used to choose the entry.
		if (vmTypeID == null || vmName == null || vmName.length() < 1)
		{
			return;
		}

		mJDKCombo.setText(vmName);
	}

	private void saveJDKComboToConfig(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
		String vmTypeId = null;
		String vmName = null;

		// An empty selection, or a name no longer installed, leaves both values null, which
		// removes both attributes.
		String selectedVMName = mJDKCombo.getText();
		if (selectedVMName != null && selectedVMName.length() > 0)
		{
			IVMInstallType[] vmtypes = JavaRuntime.getVMInstallTypes();
			if (vmtypes != null)
			{
				int sizei = vmtypes.length;
				// The labeled break stops both loops at the first match, so with duplicate names
				// the type listed first wins; e.g. if types A and B each have an install named
				// "jdk", A's id is saved.
				loop : for (int i = 0; i < sizei; i++)
				{
					IVMInstall[] vminstalls = vmtypes[i].getVMInstalls();
					if (vminstalls != null)
					{
						int sizej = vminstalls.length;
						for (int j = 0; j < sizej; j++)
						{
							if (vminstalls[j].getName().equals(selectedVMName))
							{
								vmTypeId = vmtypes[i].getId();
								vmName = selectedVMName;
								break loop;
							}
						}
					}
				}
			}
		}

		// Type id and name come from the same match, so they describe the same install or are both
		// absent.
		pWorkingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_TYPE, vmTypeId);
		pWorkingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_NAME, vmName);
	}

	private void createJDKGroup(Composite pParent)
	{
		Font font = pParent.getFont();

		Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "Runtime JRE", 1, 1);

		mJDKCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		mJDKCombo.setLayoutData(gridData);
		mJDKCombo.setFont(font);
		// Unlike the Home tab's combo, this listener also validates, because this tab's
		// updateDialog calls isValid first.
		mJDKCombo.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent pEvent)
			{
				updateDialog();
			}
		});
	}

	private void createNoteGroup(Composite pParent)
	{
		Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "Note", 1, 1);

		UICompositeUtil.addLabelWithWrapping(
			group,
			"Please select a JRE that is part of a JDK installation.  Certain versions of Tomcat require the use of tools.jar which is part of a JDK installation and not a JRE installation.",
			1);
	}

	private void updateDialog()
	{
		// isValid runs before the refresh so the dialog shows the current error message.
		isValid();
		ILaunchConfigurationDialog dialog = getLaunchConfigurationDialog();
		if (dialog != null)
		{
			dialog.updateMessage();
			dialog.updateButtons();
		}
	}

	public String getName()
	{
		return TAB_NAME;
	}

	public Image getImage()
	{
		// Created on first request and released in dispose, which resets the field so a later call
		// makes a new image.
		if (mTabImage == null)
		{
			mTabImage = ExoUIPluginImages.DESC_OBJ_JDK_HOME.createImage();
		}

		return mTabImage;
	}

	public void dispose()
	{
		super.dispose();

		if (mTabImage != null && !mTabImage.isDisposed())
		{
			mTabImage.dispose();
			mTabImage = null;
		}
	}

	public void activated(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
	}

	public void deactivated(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
	}

}
