package org.welvelix.eclipse.ui.action;

import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Specialized selection provider reserved for internal use.
 */
public class SimpleSelectionProvider implements ISelectionProvider
{
   /**
    * This provider holds a fixed selection; listeners are never stored or notified because the
    * selection never changes.
    */
   public static final String CLASS_VERSION = "$Id: SimpleSelectionProvider.java,v 1.1 2004/04/19 03:37:26 devuser Exp $";
   
   private ISelection mSelection;

   /**
    * Constructor.
    * 
    * @param pCollection
    *           the collection of objects to include in the selection
    */
   public SimpleSelectionProvider(Collection pCollection)
   {
      // A collection is copied to an array, so later changes to the collection do not change the
      // selection.
      this(pCollection.toArray());
   }

   /**
    * Constructor.
    * 
    * @param pElements
    *           the elements that make up the selection
    */
   public SimpleSelectionProvider(Object[] pElements)
   {
      mSelection = new StructuredSelection(pElements);
   }

   /**
    * Constructor.
    * 
    * @param pElement
    *           the single element that make up the selection
    */
   public SimpleSelectionProvider(Object pElement)
   {
      // One element gives a single-item structured selection; this overload is used for the one
      // project passed to the property dialog.
      mSelection = new StructuredSelection(pElement);
   }

   /**
    * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
    */
   public void addSelectionChangedListener(ISelectionChangedListener pListener)
   {
      ;
   }

   /**
    * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
    */
   public ISelection getSelection()
   {
      return mSelection;
   }

   /**
    * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
    */
   public void removeSelectionChangedListener(ISelectionChangedListener pListener)
   {
      ;
   }

   /**
    * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
    */
   public void setSelection(ISelection selection)
   {
      // Ignored on purpose: the selection set in the constructor is the only one ever returned.
      ;
   }
}
