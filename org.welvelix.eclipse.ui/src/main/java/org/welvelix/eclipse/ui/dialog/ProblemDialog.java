/*
 * Opens a JFace error dialog whose icon follows the severity of the status shown. The static open
 * methods pick a system image from the parent's display: the error icon for ERROR, the warning
 * icon for WARNING, and the information icon otherwise. They build the dialog with that image, and
 * createDialogArea then puts it on the label in the dialog area that already carries an image.
 */
package org.welvelix.eclipse.ui.dialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.welvelix.eclipse.ui.ExoUIPlugin;

/** 
 * A ErrorDialog that can take different icons like Dialog.open.
 */
public class ProblemDialog extends ErrorDialog
{
    /**
     * Image chosen by open; when null, createDialogArea keeps the icon ErrorDialog set and skips
     * the font step.
     */
    private Image fImage = null ;
    
    protected ProblemDialog(Shell parent, String title, String message, Image image, IStatus status, int displayMask)
    {
        super(parent, title, message, status, displayMask) ;
        fImage = image ;
    }
    
    protected Control createDialogArea(Composite parent) {
		Composite composite= (Composite) super.createDialogArea(parent);
		if (fImage == null)
			return composite;
		
		// Looks for the first child Label that already shows an image and treats it as the icon
		// label; Labels without an image are passed over.
		Control[] kids= composite.getChildren();
		int childCount= kids.length;
		Label label= null;
		int i= 0;
		while (i < childCount) {
			if (kids[i] instanceof Label) {
				label= (Label)kids[i];
				if (label.getImage() != null)
					break;
			}
			i++;
		}
		// i stays below childCount only when the loop broke on such a label, so if none is found
		// nothing is replaced.
		if (i < childCount && label != null)
		    label.setImage(fImage);
		applyDialogFont(composite);

		return composite;		
	}

    public static int open(Shell parent, String title, String message, IStatus status)
    {
        // The default mask lets child statuses of OK, INFO, WARNING and ERROR severity show in the
        // details.
        return open(parent, title, message, status, 
            IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
    }
    
    public static int open(Shell parent, String title, String message, IStatus status, int displayMask)
    {
        Display display = parent.getDisplay() ;
        Image image ;
        if (status != null) {
            // matches tests severity bits, so ERROR is checked before WARNING; OK, INFO and CANCEL
            // all get the information icon.
            if (status.matches(IStatus.ERROR))
                image = display.getSystemImage(SWT.ICON_ERROR) ;
            else if (status.matches(IStatus.WARNING))
                image = display.getSystemImage(SWT.ICON_WARNING) ;
            else
                image = display.getSystemImage(SWT.ICON_INFORMATION) ;
        } else {
            // A null status still opens the dialog, shown with the error icon and an empty error
            // status.
            image = display.getSystemImage(SWT.ICON_ERROR) ;
            status = ExoUIPlugin.createErrorStatus("", null) ;
        }
        
        ErrorDialog dialog = new ProblemDialog(parent, title, message, image, status, displayMask) ;
        return dialog.open() ;
    }
}
