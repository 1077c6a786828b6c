package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * A wizard page that shows a "Did you know?" text below the content its subclass creates.
 */
public abstract class DidYouKnowPage extends WizardPage {

  /** The text, in FormText paragraph markup; null or empty shows no "Did you know?" part */
  private String mDidYouKnow;

  /** Created only with the "Did you know?" part, and disposed with the page */
  private FormToolkit mToolkit;

  /**
   * A null or empty text means the page shows no "Did you know?" part and creates no toolkit.
   */
  public DidYouKnowPage(String pPageName, String pDidYouKnow) {
    super(pPageName);
    mDidYouKnow = pDidYouKnow;
  }

  /**
   * Creates the controls of the page in the given parent, which has a one-column GridLayout.
   * 
   * @param pParent
   *          the parent composite
   */
  public abstract void createActualContent(Composite pParent);

  /**
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
   */
  public void createControl(Composite pParent) {
    // This one-column GridLayout is the layout that createActualContent is documented to receive.
    Composite container = new Composite(pParent, SWT.NONE);
    container.setLayout(new GridLayout());
    container.setFont(pParent.getFont());

    // The subclass content is created first, so the "Did you know?" part always sits below it.
    createActualContent(container);
    if (mDidYouKnow != null && mDidYouKnow.length() > 0) {
      createDidYouKnowContent(container);
    }
    // setControl comes last, once both parts exist inside the container.
    setControl(container);
  }

  /**
   * The text is put in an expandable part under the content. Its width hint is small so a long text
   * wraps to the width of the page instead of widening the wizard.
   */
  private void createDidYouKnowContent(final Composite pParent) {
    // The toolkit is created only here, which is why dispose checks it for null.
    mToolkit = new FormToolkit(pParent.getDisplay());
    Composite client = mToolkit.createComposite(pParent);
    client.setLayout(new TableWrapLayout());
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint = 300;
    client.setLayoutData(gd);

    // The text is placed as it is inside a single paragraph, so it may hold paragraph markup but
    // not its own form element.
    ExpandableComposite expandable =
        UICompositeUtil.createFormattedTextExpandable(client, mToolkit, "<form><p>" + mDidYouKnow + "</p></form>");
    expandable.setText("Did you know?");
    expandable.addExpansionListener(new ExpansionAdapter() {

      public void expansionStateChanged(ExpansionEvent pEvent) {
        // Lays out the parent and all its descendants again, so the page grows or shrinks with the
        // expanded text.
        pParent.layout(true, true);
      }
    });
  }

  public void dispose() {
    // The toolkit is disposed after the page's own resources and only when it was created.
    super.dispose();
    if (mToolkit != null) {
      mToolkit.dispose();
    }
  }
}
