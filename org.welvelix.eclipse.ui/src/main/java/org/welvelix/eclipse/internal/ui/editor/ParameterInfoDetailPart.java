package org.welvelix.eclipse.internal.ui.editor;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.portal.IPortalSettingsConfigurationChangedListener;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.common.PortalConfigurationContentProvider;
import org.welvelix.eclipse.ui.common.PortalConfigurationLabelProvider;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * This is the abstract details page for portal configuration parameters.
 * A details page changes when the user selection changes.  The page displays details about the selected parameter.
 */

public abstract class ParameterInfoDetailPart
   extends AbstractFormPart
   implements IDetailsPage, IPortalSettingsConfigurationChangedListener
{
   /** Selected parameter. */
   protected Parameter mParameter = null;
   
   /** Portal settings. */
   protected PortalSettings mPortalSettings = null;
   
   /** Viewer height. */
   protected int mViewerHeight = 0;
   
   /** Viewer. */
   protected StructuredViewer mViewer = null;
   
   /** Section title. */
   private String mSectionTitle = "Section";
   
   /** Section description. */
   private String mSectionDesc = "";
   
   /** Dynamic type title such as Property, Function or ObjectParameter. */
   private String mTypeTitle = "";
   
   /** Description. */
   private Text mDesc = null;
   
   /** Name. */
   private Text mName = null;
   
   /** Appears In Parameters. */
   private Text mAppearIn = null;
   
   /** Appears in label. */
   private Label mAppearInLabel = null;
   
   /**
    * Constructor for ParametersDetailPart.
    * @param pPortalSettings PortalSettings
    * @param pTypeTitle String
    * @param pSectionTitle String
    * @param pSectionDesc String
    */
   public ParameterInfoDetailPart( PortalSettings pPortalSettings,
                                   String pTypeTitle, 
                                   String pSectionTitle,
                                   String pSectionDesc)
   {
      // The settings are needed later by selectionChanged and dispose to move this part's listener
      // between configurations.
      mPortalSettings = pPortalSettings;
      mTypeTitle = pTypeTitle;
      mSectionTitle = pSectionTitle;
      mSectionDesc = pSectionDesc;
      // This is the fixed height hint in pixels for the values viewer.
      mViewerHeight = 100;
   }
   
   /**
    * Populate the section title.
    * @param pSection Section
    */
   protected void populateSectionTitle(Section pSection)
   {
       pSection.setText(mSectionTitle);
       pSection.setDescription(mSectionDesc);
   }
   
   /**
    * {@inheritDoc}
    */
   public void createContents(Composite pParent)
   {
      // Layout the parent composite
      GridLayout layout = new GridLayout();
      // This relies on the managed form having been set before contents are created.
      FormToolkit toolkit = getManagedForm().getToolkit();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      pParent.setLayout(layout);
      
      // Section
      Section section = toolkit.createSection(pParent, ExpandableComposite.TITLE_BAR |
                                                       Section.DESCRIPTION |
                                                       ExpandableComposite.TWISTIE |
                                                       ExpandableComposite.EXPANDED);
      section.clientVerticalSpacing = 4;
      section.marginHeight = 5;
      section.marginWidth = 5;      
      // May be overridden by subclasses
      populateSectionTitle(section);
      // The section grows in both directions to fill the details area.
      GridData td = new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
      section.setLayoutData(td);
      
      // Section client
      Composite client = toolkit.createComposite(section);
      layout = new GridLayout();
      layout.marginHeight = 2;
      layout.marginWidth = 2;
      // The client grid has two columns; full-width rows span 2 and label/field pairs use one cell
      // each.
      layout.numColumns = 2;
      client.setLayout(layout);
      td = new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
      client.setLayoutData(td);
      
      // Children must exist before paintBordersFor, or they get no form borders.
      populateClientContent(client, toolkit);
      
      toolkit.paintBordersFor(client);
      section.setClient(client);
   }
   
   /**
    * Populate the client with the type title, description and name fields followed by
    * any extra and values content.
    * @param pClient Composite
    * @param pToolkit FormToolkit
    */
   protected void populateClientContent(Composite pClient, FormToolkit pToolkit)
   {
      // Type title.
      Label label = pToolkit.createLabel(pClient, mTypeTitle);
      label.setForeground(pToolkit.getColors().getColor(IFormColors.TITLE));
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      // The title spans both columns so the name row below starts in the first column.
      gd.horizontalSpan = 2;
      label.setLayoutData(gd);
      
      // Description title
      label = pToolkit.createLabel(pClient, "Description:");
      label.setForeground(pToolkit.getColors().getColor(IFormColors.TITLE));
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      label.setLayoutData(gd);
      
      // Description field
      mDesc = pToolkit.createText(pClient, "", SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.LEFT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      mDesc.setLayoutData(gd);
      // This gives room for about two lines of description text.
      UICompositeUtil.setHeightHint(mDesc, 30);

      UICompositeUtil.createFormGridSpacer(pToolkit, pClient, 2);
      
      // Name title and field
      label = pToolkit.createLabel(pClient, "Name:");
      label.setForeground(pToolkit.getColors().getColor(IFormColors.TITLE));
      mName = pToolkit.createText(pClient, "", SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.LEFT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 1;
      // The name field fills the second cell beside its label, so extra content starts on a new
      // row.
      mName.setLayoutData(gd);      
      
      // Add any extra content in addition to what has been provided already
      addExtraContent(pClient, pToolkit);
      
      // Add values related content and need implement by subclasses
      addValuesContent(pClient, pToolkit);
   }
   
   /**
    * Add values related content.  Typically for more info, there will be values section.  
    * Left this abstract so each model object has total freedom to construct it as needed.  
    * @param pClient Composite
    * @param pToolkit FormToolkit
    */
   protected abstract void addValuesContent( Composite pClient,
                                             FormToolkit pToolkit );
   
   /**
    * Add any extra content in addition to what has been provided already.
    * Subclasses need to implement if necessary.
    * @param pClient Composite
    * @param pToolkit FormToolkit
    */
   protected void addExtraContent(Composite pClient, FormToolkit pToolkit)
   {
      //Do nothing by default.
   }
      
   /**
    * Add values content by using default created tree viewer.
    * @param pClient Composite
    * @param pToolkit FormToolkit
    */
   protected void addTreeValuesContent(Composite pClient, FormToolkit pToolkit)
   {
      // Values
      createLabel("Values:",
                  pClient, 
                  pToolkit);
      
      // Add viewer that displays parameters.
      mViewer = createTreeViewer(pClient, pToolkit);
      // The viewer starts with whatever parameter is selected now, which may be null.
      populateViewer(mViewer, mParameter);
   }
   
   /**
    * Add values content by using default created table viewer.
    * @param pClient Composite
    * @param pToolkit FormToolkit
    */
   protected void addTableValuesContent(Composite pClient, FormToolkit pToolkit)
   {
      // Values
      createLabel("Values:",
                  pClient, 
                  pToolkit);
      
      // Add viewer that displays parameters.
      mViewer = createTableViewer(pClient, pToolkit);
      populateViewer(mViewer, mParameter);
   }
   
   /**
    * Add appears in optional content.
    * @param pClient Composite
    * @param pToolkit FormToolkit
    */
   protected void addAppearInContent(Composite pClient, FormToolkit pToolkit)
   {
      UICompositeUtil.createFormGridSpacer(pToolkit, pClient, 2);
      
      // Appear in title
      mAppearInLabel = pToolkit.createLabel(pClient, "This parameter originally appeared in: ");
      mAppearInLabel.setForeground(pToolkit.getColors().getColor(IFormColors.TITLE));
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      mAppearInLabel.setLayoutData(gd);
      
      // Appear in
      mAppearIn = pToolkit.createText(pClient, "", SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.LEFT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      mAppearIn.setLayoutData(gd);
      UICompositeUtil.setHeightHint(mAppearIn, 30);
      
      // Default not visible
      mAppearIn.setVisible(false);
      mAppearInLabel.setVisible(false);
   }
   
   /**
    * Helper to create label.
    * @param pLabel String
    * @param pClient Composite
    * @param pToolkit FormToolkit
    * @return Label
    */
   protected Label createLabel( String pLabel,
                                Composite pClient, 
                                FormToolkit pToolkit )
   {
      // Values
      Label label = pToolkit.createLabel(pClient, pLabel);
      label.setForeground(pToolkit.getColors().getColor(IFormColors.TITLE));
      GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
      gd.horizontalSpan = 1;
      label.setLayoutData(gd);
      
      return label;
   }
   
   /**
    * Create the tree viewer and prepare for its use: layout and border style.
    * @param pParent Composite
    * @param pToolkit FormToolkit
    * @return StructuredViewer
    */
   private StructuredViewer createTreeViewer(Composite pParent, FormToolkit pToolkit)
   {
     final int style = SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION |
     (pToolkit == null? SWT.BORDER: pToolkit.getBorderStyle()); 

      TreeViewer treeViewer = new TreeViewer(pParent, style);
      final Control tree = treeViewer.getControl();
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalSpan = 1;
      tree.setLayoutData(gridData);
      // A width of -1 leaves the width free; only the height is fixed, to mViewerHeight.
      UICompositeUtil.setWidthHeight(tree, SWT.DEFAULT, mViewerHeight);

      return treeViewer;
   }
   
   /**
    * Create the table viewer and prepare for its use: layout and border style.
    * @param pParent Composite
    * @param pToolkit FormToolkit
    * @return StructuredViewer
    */
   private StructuredViewer createTableViewer(Composite pParent, FormToolkit pToolkit)
   {
     final int style = SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION |
     (pToolkit == null? SWT.BORDER: pToolkit.getBorderStyle()); 

      TableViewer tableViewer = new TableViewer(pParent, style);
      final Control table = tableViewer.getControl();
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalSpan = 1;
      table.setLayoutData(gridData);
      UICompositeUtil.setWidthHeight(table, SWT.DEFAULT, mViewerHeight);

      return tableViewer;
   }
   
   /**
    * Populate the given viewer by providing the content, label and input.
    * @param pViewer StructuredViewer
    * @param pInput Object
    */
   private void populateViewer( StructuredViewer pViewer,
                                Object pInput )
   {      
      // Provide label and content providers
      pViewer.setContentProvider( new PortalConfigurationContentProvider() );
      pViewer.setLabelProvider( new PortalConfigurationLabelProvider() );
      pViewer.setInput(pInput);
   }
   
   /**
    * This is responsible for registering itself with the portal settings as a configuration changed 
    * listener.  Also maintain the selected element.
    * @see IDetailsPage#selectionChanged(IFormPart, ISelection)
    */
   public void selectionChanged(IFormPart part, ISelection pSelection)
   {
      if (pSelection instanceof IStructuredSelection)
      {
         IStructuredSelection ssel = (IStructuredSelection) pSelection;
         if (ssel.size() == 1)
         {
            // This cast assumes the master list holds only Parameter objects.
            Parameter newParameter = (Parameter)ssel.getFirstElement();
            
            // The listener is moved only when the selection changes, so reselecting the same
            // parameter does not register twice.
            if (newParameter != mParameter)
            {
                // The old registration is removed first, so this part only listens to the
                // configuration of the current parameter.
                mPortalSettings.removeConfigurationChangedListener(this);
                Configuration config = PortalSettings.findConfiguration(newParameter);
                mPortalSettings.addConfigurationChangedListener(config, this);
            }
            
            // Set the input to be the first element of the selection
            mParameter = newParameter;
         }
         else
         {
            // Selecting none or several items clears the page and stops listening to configuration
            // changes.
            mParameter = null;
            mPortalSettings.removeConfigurationChangedListener(this);
         }
      }
      else
      {
         mParameter = null;
         mPortalSettings.removeConfigurationChangedListener(this);
      }
      // The fields always reflect the new selection, including clearing them.
      update();
   }
   
   /**
    * {@inheritDoc}
    */
   public void dispose()
   {
      super.dispose();
      if (mPortalSettings != null)
      {
         // This guard keeps dispose from failing when the part was built with no settings.
         mPortalSettings.removeConfigurationChangedListener(this);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public void refresh()
   {
      super.refresh();
      update();
   }
   
   /**
    * {@inheritDoc}
    */
   public void ConfigurationElementRemoved(Object pParent, Object pChild)
   {
      // Changes only mark the part stale; the form calls refresh later, which repopulates the
      // fields.
      markStale();
   }
   
   /**
    * {@inheritDoc}
    */
   public void ConfigurationElementAdded(Object pChild)
   {
      markStale();
   }
   
   /**
    * {@inheritDoc}
    */
   public void ConfigurationElementUpdated(Object pElement)
   {
      markStale();
   }
   
   /**
    * General purpose update method for re-setting the UI field values.
    */
   protected void update()
   {
      // This assumes createContents has run; mDesc and mName are null before that.
      if (mParameter == null)
      {
         mDesc.setText("");
         mName.setText("");
         
         // Subclasses that add no viewer or appear-in block leave these null, so both are guarded.
         if (mViewer != null)
         {
            mViewer.setInput(null);
         }
         
         if (mAppearIn != null)
         {
            mAppearIn.setText("");
            mAppearIn.setVisible(false);
            mAppearInLabel.setVisible(false);
         }
      }
      else
      {
         mDesc.setText( UICompositeUtil.emptyIfNull(mParameter.getDescription()) );
         mName.setText( UICompositeUtil.emptyIfNull(mParameter.getName()) );
         
         if (mViewer != null)
         {
            mViewer.setInput(mParameter);
            // Setting the same input again may not redraw changed children, so refresh forces it.
            mViewer.refresh();
         }
         
         if (mAppearIn != null)
         {
             String appearIn = UICompositeUtil.emptyIfNull(getAppearInValue());
             mAppearIn.setText(appearIn);
             // The label and the text are shown only when there is something to show.
             boolean visibility = ( appearIn.length() > 0 );
             mAppearIn.setVisible(visibility);
             mAppearInLabel.setVisible(visibility);
         }
      }
   }
   
   /**
    * Return the values for appears in parameters.
    * @return String
    */
   protected String getAppearInValue()
   {
       //Subclasses need to implement this if necessary.
       return null;
   }
}
