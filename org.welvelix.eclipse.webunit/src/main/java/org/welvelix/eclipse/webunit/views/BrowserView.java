/*
 * Embeds an SWT Browser in a composite together with navigation buttons, a location field, a
 * scaled icon, a status line and a progress bar. The constructor loads the icon, creates the
 * widgets and attaches them to each other with FormData. Only when the native browser can be
 * created does it register the browser and button listeners and load the startup page. Those
 * listeners keep the location field, status text, progress bar, back and forward buttons and the
 * busy_ flag in step with the browser. The icon image is freed both by dispose and by a Dispose
 * listener.
 */
package org.welvelix.eclipse.webunit.views;

import java.io.InputStream;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A Browser widget that lets the user set the URL,
 * press the buttons Back, Forward, Stop, Refresh and Go,
 * and displays status changes in the browser.
 *
 * Composite with a navigation toolbar, location field, icon, embedded browser, status label and
 * progress bar, all laid out with FormLayout.
 */
public class BrowserView extends Composite {

  /**
   * One bundle is shared by all instances and supplies the button labels, the startup URL and the
   * messages; getString throws MissingResourceException for an absent key.
   */
  static ResourceBundle res_ = ResourceBundle
      .getBundle("org.welvelix.eclipse.webunit.resource");

  /**
   * Set to true on every location change and set to false when loading completes or progress
   * reaches its total.
   */
  private boolean busy_;

  /**
   * Created by initResources, stretched into the canvas when it paints, and released by
   * freeResources.
   */
  private Image browserIcon_;

  private Text location_;

  private final ToolItem backButton_;
  private final ToolItem forwardButton_;
  private final ToolItem stopButton_;
  private final ToolItem refreshButton_;
  private final ToolItem goButton_;
  private final Label status_;
  private final ProgressBar progressBar_;
  private Browser browser_;
  
  public BrowserView(Composite parent) {
    super(parent, SWT.NONE);
    // The icon has to be loaded here, because the canvas code below reads its bounds.
    initResources();
    // The icon is freed however the view goes, also when its parent is disposed.
    addListener(SWT.Dispose, new Listener() {
      public void handleEvent(Event e) {
        freeResources();
      }
    });

    FormLayout layout = new FormLayout();
    layout.spacing = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    setLayout(layout);

    ToolBar toolbar = new ToolBar(this, SWT.NONE);
    backButton_ = new ToolItem(toolbar, SWT.PUSH);
    backButton_.setText(res_.getString("Back"));
    forwardButton_ = new ToolItem(toolbar, SWT.PUSH);
    forwardButton_.setText(res_.getString("Forward"));
    stopButton_ = new ToolItem(toolbar, SWT.PUSH);
    stopButton_.setText(res_.getString("Stop"));
    refreshButton_ = new ToolItem(toolbar, SWT.PUSH);
    refreshButton_.setText(res_.getString("Refresh"));
    goButton_ = new ToolItem(toolbar, SWT.PUSH);
    goButton_.setText(res_.getString("Go"));

    location_ = new Text(this, SWT.BORDER);

    // With NO_BACKGROUND the canvas is not cleared before painting; the paint listener covers the
    // whole area by stretching the image to the canvas size.
    final Canvas canvas = new Canvas(this, SWT.NO_BACKGROUND);
    // The icon's full bounds are the source rectangle; the paint listener scales them to whatever
    // size the canvas has, 24 by 24 under its layout data.
    final Rectangle rect = browserIcon_.getBounds();
    canvas.addListener(SWT.Paint, new Listener() {
      public void handleEvent(Event e) {
        Point pt = canvas.getSize();
        e.gc.drawImage(browserIcon_, 0, 0, rect.width, rect.height, 0, 0,
                       pt.x, pt.y);
      }
    });

    status_ = new Label(this, SWT.NONE);

    progressBar_ = new ProgressBar(this, SWT.NONE);

    FormData data = new FormData();
    data.top = new FormAttachment(0, 5);
    toolbar.setLayoutData(data);

    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(canvas, 5, SWT.DEFAULT);
    // The browser area spans the full width, from 5 pixels below the canvas to 5 pixels above the
    // status label; the fallback label reuses the same data.
    data.bottom = new FormAttachment(status_, -5, SWT.DEFAULT);

    // SWTError is thrown when no native browser is available; browser_ then stays null and a
    // message label takes its place.
    try {
      browser_ = new MyBrowser(this, SWT.NONE);
      browser_.setLayoutData(data);
    } catch (SWTError e) {
      Label label = new Label(this, SWT.CENTER | SWT.WRAP);
      label.setText(res_.getString("BrowserNotCreated"));
      label.setLayoutData(data);
    }

    data = new FormData();
    // Fixed 24 by 24 pixels, pinned 5 pixels from the top and right edges.
    data.width = 24;
    data.height = 24;
    data.top = new FormAttachment(0, 5);
    data.right = new FormAttachment(100, -5);
    canvas.setLayoutData(data);

    data = new FormData();
    // Aligned with the toolbar's top edge, and stretching from 5 pixels right of the toolbar to 5
    // pixels left of the icon.
    data.top = new FormAttachment(toolbar, 0, SWT.TOP);
    data.left = new FormAttachment(toolbar, 5, SWT.RIGHT);
    data.right = new FormAttachment(canvas, -5, SWT.DEFAULT);
    location_.setLayoutData(data);

    data = new FormData();
    data.left = new FormAttachment(0, 5);
    // The status label fills the bottom row up to the progress bar's left edge.
    data.right = new FormAttachment(progressBar_, 0, SWT.DEFAULT);
    data.bottom = new FormAttachment(100, -5);
    status_.setLayoutData(data);

    data = new FormData();
    data.right = new FormAttachment(100, -5);
    data.bottom = new FormAttachment(100, -5);
    progressBar_.setLayoutData(data);

    // Without a browser no listeners are added, so the buttons stay inert.
    if (browser_ != null) {
      // The initial enablement is set from the empty history; later updates come from completed.
      backButton_.setEnabled(browser_.isBackEnabled());
      forwardButton_.setEnabled(browser_.isForwardEnabled());

      browser_.addLocationListener(new BrowserLocationListener());
      browser_.addProgressListener(new BrowserProgressListener());
      browser_.addStatusTextListener(new BrowserStatusTextListener());

      backButton_.addListener(SWT.Selection, new BackButtonListener());
      forwardButton_.addListener(SWT.Selection, new ForwardButtonListener());
      stopButton_.addListener(SWT.Selection, new StopButtonListener());
      refreshButton_.addListener(SWT.Selection, new RefreshButtonListener());
      goButton_.addListener(SWT.Selection, new GoButtonListener());

      // Example of using VisibilityWindowListener, and CloseWindowListener.
      browser_
          .addVisibilityWindowListener(new BrowserVisibilityWindowListener());
      browser_.addCloseWindowListener(new CloseBrowserWindowListener());
      // The first page is the startup URL taken from the resource bundle.
      browser_.setUrl(res_.getString("Startup"));
    }
  }
  
  /**
   * The icon is an Image the view creates itself and must dispose explicitly, before the widgets
   * are released.
   */
  public void dispose() {
    // freeResources clears the field, so the later Dispose event finds nothing left to free.
    freeResources();
    super.dispose();
  }

  private void initResources() {
    // Freeing first means a repeated call does not leave the previous image undisposed.
    freeResources();
    Class clazz = this.getClass();
    try {
      // The name is resolved relative to the package of the runtime class. A missing resource
      // gives a null stream, and ImageData then fails; every failure is rethrown as a
      // RuntimeException that aborts the constructor.
      InputStream stream = clazz.getResourceAsStream("browser-icon.bmp");
      try {
        ImageData source = new ImageData(stream);
        ImageData mask = source.getTransparencyMask();
        // A null device leaves SWT to choose the display, and the transparency mask keeps the
        // icon's transparent pixels.
        browserIcon_ = new Image(null, source, mask);
      } finally {
        // The stream is closed even when decoding throws.
        if (stream != null)
          stream.close();
      }
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  /**
   * Can be called repeatedly, because the null check and reset make every later call do nothing.
   */
  void freeResources() {
    if (browserIcon_ != null) {
      browserIcon_.dispose();
      browserIcon_ = null;
    }
  }
  
  public Browser getBrowser() {
    return this.browser_;
  }

  class BackButtonListener implements Listener {
    public void handleEvent(Event event) {
      // These listeners are registered only when browser_ was created, so it is not null here.
      browser_.back();
    }
  }

  class ForwardButtonListener implements Listener {
    public void handleEvent(Event event) {
      browser_.forward();
    }
  }

  class StopButtonListener implements Listener {
    public void handleEvent(Event event) {
      browser_.stop();
    }
  }

  class RefreshButtonListener implements Listener {
    public void handleEvent(Event event) {
      browser_.refresh();
    }
  }

  class GoButtonListener implements Listener {
    public void handleEvent(Event event) {
      // The typed text is passed to the browser unchanged.
      browser_.setUrl(location_.getText());
    }
  }

  class BrowserProgressListener implements ProgressListener {
    public void changed(ProgressEvent event) {
      // An event whose total is zero is ignored so the division below cannot divide by zero.
      if (event.total == 0)
        return;
      // Integer percentage: for example, current 30 of total 120 gives 3000 / 120 = 25.
      int ratio = event.current * 100 / event.total;
      progressBar_.setSelection(ratio);
      busy_ = (event.current != event.total);
    }

    public void completed(ProgressEvent event) {
      // The history can change with each finished load, so the button states are read again here.
      backButton_.setEnabled(browser_.isBackEnabled());
      forwardButton_.setEnabled(browser_.isForwardEnabled());
      progressBar_.setSelection(0);
      busy_ = false;
    }
  }

  class BrowserStatusTextListener implements StatusTextListener {
    public void changed(StatusTextEvent event) {
      status_.setText(event.text);
    }
  }

  class BrowserLocationListener implements LocationListener {
    public void changing(LocationEvent event) {
    }

    public void changed(LocationEvent event) {
      // Only a top-level frame change updates the location field; nested frames only mark the view
      // busy.
      busy_ = true;
      if (event.top) {
        location_.setText(event.location);
      }
    }
  }

  class BrowserTitleListener implements TitleListener {
    public void changed(TitleEvent event) {
      Shell shell = browser_.getShell();
      // The window text becomes the page title followed by the bundle's window.title text.
      shell.setText(event.title + " - " + res_.getString("window.title"));
    }
  }

  // This example of VisibilityWindowListener and CloseWindowListener is very
  // simple.
  // It does not implement all of the functions that would be needed by a web
  // browser
  // application such as support for JavaScript menu commands.

  class BrowserVisibilityWindowListener implements VisibilityWindowListener {
    public void hide(WindowEvent event) {
    }

    public void show(WindowEvent event) {
      // The event's widget is the browser asking to be shown; its shell gets any location and size
      // the page requested before it opens.
      Browser browser = (Browser) event.widget;
      Shell shell = browser.getShell();
      if (event.location != null) {
        shell.setLocation(event.location);
      }
      if (event.size != null) {
        Point size = event.size;
        // computeSize turns the requested content size into the size of the whole shell.
        shell.setSize(shell.computeSize(size.x, size.y));
      }
      shell.open();
    }
  }

  class CloseBrowserWindowListener implements CloseWindowListener {
    public void close(WindowEvent event) {
      Browser browser = (Browser) event.widget;
      Shell shell = browser.getShell();
      // Closing is handled by closing the shell that contains the requesting browser.
      shell.close();
    }
  }
  
  /**
   * Subclass of Browser that relaxes SWT's widget checks.
   */
  class MyBrowser extends Browser {
        public MyBrowser(Composite parent, int style) {
          super(parent, style) ;
        }
        // Only requires a display instead of the default thread and disposal checks
        protected void checkWidget() {
          
          Display display = getDisplay();
          if (display == null) throw new RuntimeException("display is null") ;
          
        }
        /**
         * Left empty because SWT's Browser otherwise rejects being subclassed.
         */
        protected void checkSubclass () {
        }
  }

}
