/*
 * Builds the Home tab of a launch configuration dialog: an eXo version drop-down and three
 * directory fields, each with a Browse button that opens a directory chooser. initializeFrom fills
 * the widgets from the stored configuration attributes, and performApply writes them back, mapping
 * the version's display name to a provider id and empty text to a removed attribute. Edits to the
 * text fields run validation and then ask the dialog to refresh its message and buttons. Only the
 * Tomcat installation directory is required. createControl must run before initializeFrom or
 * performApply, since both use the widgets it creates.
 */
package org.welvelix.eclipse.internal.ui.launching;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.welvelix.eclipse.core.launching.ExoLaunching;
import org.welvelix.eclipse.core.launching.IExoLaunchingConfigurationConstants;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfigurationProvider;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.ExoUIPluginImages;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * This tab is used to set the eXo Platform version, the Tomcat installation and
 * source directories and the eXo Platform source directory.
 */
public class ExoTomcatHomeTab extends AbstractLaunchConfigurationTab
{
	//----------------------------------------------------------
	// Class attributes.

	/** Id string. */
	public static final String CLASS_VERSION = "$Id: ExoTomcatHomeTab.java,v 1.1 2004/09/20 01:42:56 developer Exp $"; //$NON-NLS-1$

	/** Tab name. */
	public static final String TAB_NAME = "&Home"; //$NON-NLS-1$

	/** Equivalent to tabs in text. */
	private static final int TEXTUNIT = 1;

	//----------------------------------------------------------
	// Instance attributes.

	/** Tab's image. */
	private Image mTabImage;

	/** Version of eXo concerned. */
	private Combo mExoVersion;

	/** Home of the tomcat to use. */
	private Text mTomcatInstallationDirText;

	/** Home of the tomcat to use. */
	private Button mTomcatInstallationDirBrowseButton;

	/** Location of the source files of tomcat to use. */
	private Text mTomcatSrcDirText;

	/** Location of the source files of tomcat to use. */
	private Button mTomcatSrcDirBrowseButton;

	/** Location of the root of the exo project to monitor. */
	private Text mExoSrcDirText;

	/** Location of the root of the exo project to monitor. */
	private Button mExoSrcDirBrowseButton;

	//----------------------------------------------------------
	// Listener.

	/** Listens to changes made to the values of fields. */
	private Listener mTextModifyListener = new Listener()
	{
		// Attached to all three directory fields in createTomcatGroup and createExoGroup; the
		// version combo uses its own listener that only refreshes the dialog.
		public void handleEvent(Event pEvent)
		{
			// isValid runs first so the error message it sets is already current when updateDialog
			// asks the dialog to redisplay it.
			isValid();
			updateDialog();
		}
	};

	//----------------------------------------------------------

	public void createControl(Composite pParent)
	{
		Composite mainComposite = UICompositeUtil.createFillBothComposite(pParent, 1, 1);
		// The empty label acts as a spacer above the three groups, which appear in the order they
		// are created below.
		UICompositeUtil.addLabel(mainComposite, "", 1); //$NON-NLS-1$
		createExoVersionGroup(mainComposite);
		createTomcatGroup(mainComposite);
		createExoGroup(mainComposite);
		// setControl hands the composite to the dialog as this tab's top-level control; the widget
		// fields are set only once this method has run.
		setControl(mainComposite);
	}

	/**
	 * Ignores the passed configuration and checks the current widget contents instead, so the
	 * answer reflects unsaved edits.
	 */
	public boolean isValid(ILaunchConfiguration pConfig)
	{
		return isValid();
	}

	public boolean isValid()
	{
		// Both messages are cleared first so that an earlier error disappears once the field is
		// filled in. Only the installation directory is then checked, which leaves the two source
		// directories optional.
		setMessage(null);
		setErrorMessage(null);

		return validateTomcatInstallationDir();
	}

	private boolean validateTomcatInstallationDir()
	{
		boolean result = true;
		// The null and disposed checks let validation run before createControl or after the
		// widgets are gone; in that case the field counts as valid. Only emptiness is tested, so a
		// path that does not exist, e.g. "/no/such/dir", still passes.
		if (mTomcatInstallationDirText != null && !mTomcatInstallationDirText.isDisposed())
		{
			String text = mTomcatInstallationDirText.getText();
			if (text == null || text.length() < 1)
			{
				setErrorMessage("You must specify a Tomcat installation directory");
				result = false;
			}
		}

		return result;
	}

	/**
	 * No attribute is written here, so a new configuration has none of this tab's attributes;
	 * initializeFrom then preselects the default provider's version and leaves the directories
	 * empty.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
	}

	public void initializeFrom(ILaunchConfiguration pConfiguration)
	{
		// The four steps share one try block, so a CoreException while reading one attribute is
		// logged and the fields after it keep whatever they showed before.
		try
		{
			initializeExoVersionsFrom(pConfiguration);
			initializeTomcatInstallationDirFrom(pConfiguration);
			initializeTomcatSrcDirFrom(pConfiguration);
			initializeExoSrcDirFrom(pConfiguration);
		}
		catch (CoreException e)
		{
			ExoUIPlugin.logError(e);
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
		// Each save reads one widget and writes one attribute, so the order of these calls has no
		// effect.
		saveExoVersionsToConfig(pWorkingCopy);
		saveTomcatInstallationDirToConfig(pWorkingCopy);
		saveTomcatSrcDirToConfig(pWorkingCopy);
		saveExoSrcDirToConfig(pWorkingCopy);
	}

	private void saveExoVersionsToConfig(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
		// An empty selection, or a name with no provider, returns without touching the working
		// copy, so any provider id it already holds is kept.
		String selectedVersion = mExoVersion.getText();
		if (selectedVersion == null || selectedVersion.length() < 1)
		{
			return;
		}

		// The combo holds display names, so the name is mapped back to its provider here and the
		// provider's configuration id is stored; initializeExoVersionsFrom maps that id back to a
		// name.
		IExoTomcatRuntimeConfigurationProvider provider =
			ExoLaunching.getExoTomcatRuntimeConfigurationProviderWithName(selectedVersion);
		if (provider == null)
		{
			return;
		}

		pWorkingCopy.setAttribute(
			IExoLaunchingConfigurationConstants.ATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID,
			provider.getConfigurationId());
	}

	private void saveTomcatInstallationDirToConfig(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
		String selectedDir = mTomcatInstallationDirText.getText();
		// Empty text becomes null, and a null string attribute is removed from the working copy,
		// so clearing the field leaves no attribute rather than an empty one;
		// initializeTomcatInstallationDirFrom treats both as unset.
		if (selectedDir != null && selectedDir.length() < 1)
		{
			selectedDir = null;
		}

		pWorkingCopy.setAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_INSTALLATION_DIR, selectedDir);
	}

	private void saveTomcatSrcDirToConfig(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
		String selectedDir = mTomcatSrcDirText.getText();
		// Same empty-to-null rule: "" is stored as no attribute, while " " is kept as a one-space
		// path because only length zero is tested.
		if (selectedDir != null && selectedDir.length() < 1)
		{
			selectedDir = null;
		}

		pWorkingCopy.setAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_SOURCE_DIR, selectedDir);
	}

	private void saveExoSrcDirToConfig(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
		// Same mapping for the eXo source directory, which initializeExoSrcDirFrom reads back.
		String selectedDir = mExoSrcDirText.getText();
		if (selectedDir != null && selectedDir.length() < 1)
		{
			selectedDir = null;
		}

		pWorkingCopy.setAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SOURCE_DIR, selectedDir);
	}

	private void initializeExoVersionsFrom(ILaunchConfiguration pConfig) throws CoreException
	{
		// The list is rebuilt from the registered providers on every call, so entries never pile
		// up across repeated initializeFrom calls.
		mExoVersion.removeAll();

		IExoTomcatRuntimeConfigurationProvider[] providers = ExoLaunching.getExoTomcatRuntimeConfigurationProviders();
		if (providers == null)
		{
			return;
		}

		int sizei = providers.length;
		for (int i = 0; i < sizei; i++)
		{
			mExoVersion.add(providers[i].getConfigurationName());
		}

		// A stored id selects its provider's name, and with no stored id the default provider is
		// preselected. If the stored id resolves to no provider, no version is selected.
		String providerId =
			pConfig.getAttribute(
				IExoLaunchingConfigurationConstants.ATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID,
				(String)null);

		if (providerId != null)
		{
			IExoTomcatRuntimeConfigurationProvider provider =
				ExoLaunching.getExoTomcatRuntimeConfigurationProvider(providerId);
			if (provider != null)
			{
				mExoVersion.setText(provider.getConfigurationName());
			}
		}
		else
		{
			IExoTomcatRuntimeConfigurationProvider provider =
				ExoLaunching.getDefaultExoTomcatRuntimeConfigurationProvider();
			if (provider != null)
			{
				mExoVersion.setText(provider.getConfigurationName());
			}
		}
	}

	private void initializeTomcatInstallationDirFrom(ILaunchConfiguration pConfig) throws CoreException
	{
		// The field is cleared before reading so a missing or empty attribute shows as blank
		// instead of the previous configuration's path. setText also fires the modify listener,
		// which revalidates.
		mTomcatInstallationDirText.setText(""); //$NON-NLS-1$

		String location =
			pConfig.getAttribute(
				IExoLaunchingConfigurationConstants.ATTR_TOMCAT_INSTALLATION_DIR,
				(String)null);

		if (location == null || location.length() < 1)
		{
			return;
		}

		mTomcatInstallationDirText.setText(location);
	}

	private void initializeTomcatSrcDirFrom(ILaunchConfiguration pConfig) throws CoreException
	{
		mTomcatSrcDirText.setText(""); //$NON-NLS-1$

		String location = pConfig.getAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_SOURCE_DIR, (String)null);

		if (location == null || location.length() < 1)
		{
			return;
		}

		mTomcatSrcDirText.setText(location);
	}

	private void initializeExoSrcDirFrom(ILaunchConfiguration pConfig) throws CoreException
	{
		mExoSrcDirText.setText(""); //$NON-NLS-1$

		String location = pConfig.getAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SOURCE_DIR, (String)null);

		if (location == null || location.length() < 1)
		{
			return;
		}

		mExoSrcDirText.setText(location);
	}

	private void createExoVersionGroup(Composite pParent)
	{
		Font font = pParent.getFont();

		Composite group =
			UICompositeUtil.createGroupWithNoGrapping(
				pParent,
				"eXo Platform Version",
				2,
				TEXTUNIT); //$NON-NLS-1$

		UICompositeUtil.addLabelWithWrapping(
			group,
			"Select the appropriate eXo Platform version from the supported list : ",
			2); //$NON-NLS-1$

		// READ_ONLY limits the text to the listed provider names, the same names
		// saveExoVersionsToConfig looks up.
		mExoVersion = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		mExoVersion.setLayoutData(gridData);
		mExoVersion.setFont(font);
		// A version change only refreshes the dialog and does not call isValid, since the version
		// takes no part in validation.
		mExoVersion.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent pEvent)
			{
				updateDialog();
			}
		});
	}

	private void createTomcatGroup(Composite pParent)
	{
		Font font = pParent.getFont();

		Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "Tomcat", 2, TEXTUNIT);

		UICompositeUtil.addLabelWithWrapping(group, "Installation directory (eXo Tomcat) :", 2);

		// Each directory row has the text field in the first column and its Browse button in the
		// second.
		mTomcatInstallationDirText = UICompositeUtil.addText(group, "", 1);
		UICompositeUtil.setWidthHint(mTomcatInstallationDirText, 1);

		//- - - - - - - - - - - - - - - - - - - - - - - - - - - -

		mTomcatInstallationDirBrowseButton = new Button(group, SWT.PUSH);
		// The ampersand marks the mnemonic; the three Browse buttons use different letters (o, w,
		// s) so each one has its own key.
		mTomcatInstallationDirBrowseButton.setText("Br&owse..");
		mTomcatInstallationDirBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			// A cancelled dialog returns null, which leaves the field unchanged; a chosen
			// directory replaces the text and fires the modify listener.
			public void widgetSelected(SelectionEvent pEvent)
			{
				String loc = ""; //$NON-NLS-1$

				if (mTomcatInstallationDirText != null)
				{
					loc = mTomcatInstallationDirText.getText();
				}
				loc = handleLocationBrowseButtonPressed(loc, "Please choose Tomcat installation directory");
				if (loc != null)
				{
					mTomcatInstallationDirText.setText(loc);
				}
			}
		});
		mTomcatInstallationDirBrowseButton.setEnabled(true);
		mTomcatInstallationDirBrowseButton.setFont(font);
		UICompositeUtil.setButtonLayoutData(mTomcatInstallationDirBrowseButton);

		// - - - - - - - - - - - - - - - - - - - - - - - - - - -

		mTomcatInstallationDirText.addListener(SWT.Modify, mTextModifyListener);

		// - - - - - - - - - - - - - - - - - - - - - - - - - - -

		UICompositeUtil.addLabelWithWrapping(group, "Source code directory :", 2);

		mTomcatSrcDirText = UICompositeUtil.addText(group, "", 1);
		UICompositeUtil.setWidthHint(mTomcatSrcDirText, 1);

		//- - - - - - - - - - - - - - - - - - - - - - - - - - - -

		mTomcatSrcDirBrowseButton = new Button(group, SWT.PUSH);
		mTomcatSrcDirBrowseButton.setText("Bro&wse..");
		mTomcatSrcDirBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent pEvent)
			{
				String loc = ""; //$NON-NLS-1$
				if (mTomcatSrcDirText != null)
				{
					loc = mTomcatSrcDirText.getText();
				}
				loc = handleLocationBrowseButtonPressed(loc, "Please choose Tomcat source directory");
				if (loc != null)
				{
					mTomcatSrcDirText.setText(loc);
				}
			}
		});
		mTomcatSrcDirBrowseButton.setEnabled(true);
		mTomcatSrcDirBrowseButton.setFont(font);
		UICompositeUtil.setButtonLayoutData(mTomcatSrcDirBrowseButton);

		// - - - - - - - - - - - - - - - - - - - - - - - - - - -

		mTomcatSrcDirText.addListener(SWT.Modify, mTextModifyListener);
	}

	/**
	 * Same row layout as the Tomcat group, for the single eXo source directory.
	 */
	private void createExoGroup(Composite pParent)
	{
		Font font = pParent.getFont();

		Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "eXo Platform", 2, TEXTUNIT);

		UICompositeUtil.addLabelWithWrapping(group, "Source code directory  :", 2);

		mExoSrcDirText = UICompositeUtil.addText(group, "", 1);
		UICompositeUtil.setWidthHint(mExoSrcDirText, 1);

		//- - - - - - - - - - - - - - - - - - - - - - - - - - - -

		mExoSrcDirBrowseButton = new Button(group, SWT.PUSH);
		mExoSrcDirBrowseButton.setText("Brow&se..");
		mExoSrcDirBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent pEvent)
			{
				String loc = ""; //$NON-NLS-1$
				if (mExoSrcDirText != null)
				{
					loc = mExoSrcDirText.getText();
				}
				loc = handleLocationBrowseButtonPressed(loc, "Please choose eXo Platform source directory");
				if (loc != null)
				{
					mExoSrcDirText.setText(loc);
				}
			}
		});
		mExoSrcDirBrowseButton.setEnabled(true);
		mExoSrcDirBrowseButton.setFont(font);
		UICompositeUtil.setButtonLayoutData(mExoSrcDirBrowseButton);

		// - - - - - - - - - - - - - - - - - - - - - - - - - - -

		mExoSrcDirText.addListener(SWT.Modify, mTextModifyListener);
	}

	/**
	 * Opens a directory chooser titled with the given message and returns the chosen path, or null
	 * when the user cancels.
	 */
	private String handleLocationBrowseButtonPressed(String pInitialLocation, String pDialogMessage)
	{
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage(pDialogMessage);

		String dirName = pInitialLocation;
		// The current text becomes the starting folder only if it names an existing path; e.g. a
		// half-typed "C:/tom" that does not exist leaves the dialog at its default location.
		// Path.toOSString converts the separators to the platform's form.
		if (dirName != null && !dirName.equals("")) //$NON-NLS-1$
		{
			File path = new File(dirName);
			if (path.exists())
			{
				dialog.setFilterPath(new Path(dirName).toOSString());
			}
		}

		return dialog.open();
	}

	private void updateDialog()
	{
		// Before the tab is attached to a dialog there is nothing to refresh, so the calls are
		// skipped. updateMessage shows the error set by isValid, and updateButtons refreshes the
		// dialog's button states.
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
		// The image is created on first request and owned by this tab, which is why dispose
		// releases it.
		if (mTabImage == null)
		{
			mTabImage = ExoUIPluginImages.DESC_OBJ_TOMCAT_HOME.createImage();
		}

		return mTabImage;
	}

	public void dispose()
	{
		super.dispose();

		// Nulling the field after disposal lets a later getImage create a fresh image instead of
		// returning a disposed one.
		if (mTabImage != null && !mTabImage.isDisposed())
		{
			mTabImage.dispose();
			mTabImage = null;
		}
	}

	/**
	 * Both hooks are empty, so switching tabs neither reloads nor saves this tab's values.
	 */
	public void activated(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
	}

	public void deactivated(ILaunchConfigurationWorkingCopy pWorkingCopy)
	{
	}
}
