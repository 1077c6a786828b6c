/*
 * Builds the control panel of the web-unit view as a tab folder with three tabs. The Test tab
 * steps through or plays the player's suites, the Load Test tab starts and monitors a
 * WebLoadRunner, and the Config tab writes settings into the player's ExoWebClient. Every action
 * needs a UnitTestPlayer, which exists only after setTestSuites. Before that, the run actions
 * report an error through the enclosing ViewController, and stop, reset and save do nothing.
 * canRunTest refuses a new run while a play thread or a load run is active. Results and status go
 * to the sibling views reached through the ViewController.
 */
package org.welvelix.eclipse.webunit.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.welvelix.eclipse.webunit.widgets.ExoText;
import org.welvelix.test.web.ExoWebClient;
import org.welvelix.test.web.TestSuites;
import org.welvelix.test.web.WebLoadRunner;

public class UnitTestControllerView extends Composite {
  private TabFolder    tabFolder_;

  private Text         numberOfSessions_;

  private Text         numberOfUsers_;

  private Text         loadTestStatus_;

  private Text         unitTestDescription_;

  private Text         url_;

  private Text         validateUnit_;

  private Text         validateXHTML_;

  private Text         interval_;

  private TestSuites   suites_;

  /**
   * Created by setTestSuites and null until then; it owns the suites position, the web client and
   * the settings saved from the Config tab.
   */
  private UnitTestPlayer    unitTestPlayer_;

  /**
   * Runner of the last load test, kept after it ends so canRunTest and the Stop button can still
   * query or stop it.
   */
  private WebLoadRunner     unitTestLoadRunner_;

  /**
   * Background thread for "play"; kept after stop or reset interrupts it, so no new run starts
   * while it is still ending.
   */
  private Thread            unitTestThread_;

  /**
   * Builds all three tabs up front. The text fields are only read when Run or Save is pressed, so
   * their starting values take effect only through those buttons.
   */
  public UnitTestControllerView(Composite parent) {
    super(parent, SWT.NONE);

    // parent form
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.horizontalSpacing = 0;
    setLayout(gridLayout);

    GridData gridData = new GridData(GridData.FILL_BOTH);

    tabFolder_ = new TabFolder(this, SWT.NONE);

    tabFolder_.setLayoutData(gridData);

    // Unit test

    TabItem testTab = new TabItem(tabFolder_, SWT.NONE);
    testTab.setText("Test");
    Composite testControl = new Composite(tabFolder_, SWT.NONE);
    gridLayout = new GridLayout();
    // Four columns put the four buttons in one row, with the description below spanning all of
    // them.
    gridLayout.numColumns = 4;
    testControl.setLayout(gridLayout);
    gridData = new GridData(GridData.FILL_BOTH);
    testControl.setLayoutData(gridData);

    // reset | next | play | stop buttons
    Button reset = new Button(testControl, SWT.PUSH);
    reset.setText("reset");
    reset.addSelectionListener(new ResetSelectionListener());

    Button playNext = new Button(testControl, SWT.PUSH);
    playNext.setText(">>");
    playNext.addSelectionListener(new PlayNextSelectionListener());

    Button playButton = new Button(testControl, SWT.PUSH);
    playButton.setText("play");
    playButton.addSelectionListener(new PlaySelectionListener());

    Button stopButton = new Button(testControl, SWT.PUSH);
    stopButton.setText("stop");
    stopButton.addSelectionListener(new StopSelectionListener());

    // Description

    unitTestDescription_ = new ExoText(testControl, SWT.WRAP | SWT.MULTI);
    unitTestDescription_.setEditable(false);
    unitTestDescription_.setText("");
    gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = 4;
    unitTestDescription_.setLayoutData(gridData);
    testTab.setControl(testControl);

    // Load test
    TabItem loadTestTab = new TabItem(tabFolder_, SWT.NONE);
    loadTestTab.setText("Load Test");

    Composite loadTestControl = new Composite(tabFolder_, SWT.NONE);
    gridLayout = new GridLayout();
    // Two columns pair each label with its field, while the button row and the status text span
    // both columns.
    gridLayout.numColumns = 2;
    loadTestControl.setLayout(gridLayout);
    gridData = new GridData(GridData.FILL_BOTH);
    loadTestControl.setLayoutData(gridData);

    Label taskLabel = new Label(loadTestControl, SWT.NONE);
    taskLabel.setText("N# Of Sessions");
    numberOfSessions_ = new Text(loadTestControl, SWT.SINGLE );
    numberOfSessions_.setEditable(true);
    numberOfSessions_.setText("1");
    numberOfSessions_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label userLabel = new Label(loadTestControl, SWT.NONE);
    userLabel.setText("N# Of Users");
    numberOfUsers_ = new Text(loadTestControl, SWT.SINGLE );
    numberOfUsers_.setEditable(true);
    numberOfUsers_.setText("1");
    numberOfUsers_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Composite buttonRow = new Composite(loadTestControl, SWT.NONE);

    gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    gridData.horizontalSpan = 2;
    buttonRow.setLayoutData(gridData);

    buttonRow.setLayout(new RowLayout());

    Button runButton = new Button(buttonRow, SWT.PUSH);
    runButton.setText("Run");
    runButton.addSelectionListener(new RunLoadTestSelectionListener());

    Button cancelButton = new Button(buttonRow, SWT.PUSH);
    cancelButton.setText("Stop");
    cancelButton.addSelectionListener(new StopLoadTestSelectionListener());

    // bottom

    gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    gridData.horizontalSpan = 2;
    loadTestStatus_ = new Text(loadTestControl, SWT.WRAP | SWT.MULTI);
    loadTestStatus_.setEditable(false);
    loadTestStatus_.setText("Done");
    gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = 2;
    loadTestStatus_.setLayoutData(gridData);

    loadTestTab.setControl(loadTestControl);

    // Config
    TabItem configTab = new TabItem(tabFolder_, SWT.NONE);
    configTab.setText("Config");
    Composite configControl = new Composite(tabFolder_, SWT.NONE);
    gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    configControl.setLayout(gridLayout);
    gridData = new GridData(GridData.FILL_BOTH);
    configControl.setLayoutData(gridData);

    Label urlLabel = new Label(configControl, SWT.NONE);
    urlLabel.setText("URL");
    url_ = new Text(configControl, SWT.SINGLE );
    url_.setEditable(true);
    url_.setText("http://localhost:8080/portal");
    url_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label validateUnitLabel = new Label(configControl, SWT.NONE);
    validateUnitLabel.setText("Validate Unit");
    validateUnit_ = new Text(configControl, SWT.SINGLE );
    validateUnit_.setEditable(true);
    validateUnit_.setText("true");
    validateUnit_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label validateXhtmlLabel = new Label(configControl, SWT.NONE);
    validateXhtmlLabel.setText("Validate XHTML");
    validateXHTML_ = new Text(configControl, SWT.SINGLE );
    validateXHTML_.setEditable(true);
    validateXHTML_.setText("true");
    validateXHTML_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label intervalLabel = new Label(configControl, SWT.NONE);
    intervalLabel.setText("Interval");
    interval_ = new Text(configControl, SWT.SINGLE );
    interval_.setEditable(true);
    interval_.setText("1000");
    interval_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Button saveConfigButton = new Button(configControl, SWT.PUSH);
    saveConfigButton.setText("Save");
    saveConfigButton.addSelectionListener(new SaveConfigSelectionListener());
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    gridData.horizontalSpan = 2;
    saveConfigButton.setLayoutData(gridData);

    configTab.setControl(configControl);
  }

  public Text getUnitTestDescriptionWidget() {
    return this.unitTestDescription_;
  }

  public TestSuites getTestSuites() {
    return suites_;
  }

  /**
   * Replacing the suites builds a new player, whose web client starts from the player's own
   * defaults, so settings saved earlier through Config are not carried over.
   */
  public void setTestSuites(TestSuites suites) {
    this.suites_ = suites;
    ViewController controller = ViewController.findController(this);
    unitTestPlayer_ = new UnitTestPlayer(controller, suites);
  }

  /**
   * Guards every start action and reports the first reason it finds. It returns false if there is
   * no player yet, if the play thread is still alive (including one interrupted but not yet
   * finished) or if the load runner reports it is running.
   */
  private boolean canRunTest() {
    if (unitTestPlayer_ == null) {
      ViewController controller = ViewController.findController(this.getParent());
      controller.showError(null, "The test suites is not initialized");
      return false;
    }

    if ((unitTestThread_ != null) && (unitTestThread_.isAlive())) {
      ViewController controller = ViewController.findController(this.getParent());
      controller.showError(null, "Test is running ...................");
      return false;
    }

    if ((unitTestLoadRunner_ != null) && (unitTestLoadRunner_.isRunning())) {
      ViewController controller = ViewController.findController(this.getParent());
      controller.showError(null, "Load test is running ...................");
      return false;
    }

    return true;

  }

  class PlaySelectionListener extends SelectionAdapter {

    public void widgetSelected(SelectionEvent evt) {
      if (! canRunTest()) {
        return;
      }
      // reset label of unit Tree
      ViewController controller = ViewController.findController(UnitTestControllerView.this.getParent());
      controller.getUnitTestView().clearUnitTreeLabelStatus();

      // run test in the background
      unitTestThread_ = new Thread(unitTestPlayer_);
      unitTestThread_.start();
    }
  }

  /**
   * Acts only on a live play thread. Interrupting only asks the thread to end, so it may still be
   * inside its current unit or pause when the tree is updated and the suites are reset below.
   */
  class StopSelectionListener extends SelectionAdapter {

    public void widgetSelected(SelectionEvent evt) {
      if (unitTestPlayer_ == null) {
        return;
      }

      if ((unitTestThread_ == null) || (! unitTestThread_.isAlive())) {
        return;
      }

      unitTestThread_.interrupt();
      // update the UnitTest tree  status
      ViewController controller = ViewController.findController(UnitTestControllerView.this.getParent());
      controller.getUnitTestView().updateUnitTreeLabelStatus();

      // reset the unit test state
      unitTestPlayer_.reset();
    }
  }

  /**
   * Unlike stop, reset also works when no thread is running. It interrupts any live play thread,
   * rewinds the suites and clears the tree labels, the HTML source and the error text.
   */
  class ResetSelectionListener extends SelectionAdapter {
    public void widgetSelected(SelectionEvent evt) {
      if (unitTestPlayer_ == null) {
        return;
      }

      if ((unitTestThread_ != null) && (unitTestThread_.isAlive())) {
        unitTestThread_.interrupt();
      }

      // reset the suites
      unitTestPlayer_.reset();
      // clear tree
      ViewController controller = ViewController.findController(UnitTestControllerView.this.getParent());
      controller.getUnitTestView().clearUnitTreeLabelStatus();
      // clear result
      controller.getResultView().getHtmlEditorView().setText("");
      controller.getResultView().getErrorView().setText("");
    }
  }

  /**
   * Runs one unit on the UI thread, so the UI waits while that unit executes. The suites position
   * is shared with play and reset, so each click advances from the current unit.
   */
  class PlayNextSelectionListener extends SelectionAdapter {

    public void widgetSelected(SelectionEvent evt) {
      if (! canRunTest()) {
        return;
      }
      unitTestPlayer_.runNextUnit();
      // Once nextUnit reports no more units, runNextUnit changes nothing and this shows the
      // player's Done text.
      unitTestDescription_.setText(unitTestPlayer_.getCurrentUnitTestDescription());
      ViewController controller = ViewController.findController(UnitTestControllerView.this.getParent());
      // update unit test tree status
      controller.getUnitTestView().updateUnitTreeLabelStatus();
      // update the html source
      controller.getResultView().getHtmlEditorView().setText(unitTestPlayer_.getCurrentResponseText());
    }
  }

  /**
   * Rewinds the suites, then starts a load run on the player's web client with user and session
   * counts read from the fields.
   */
  class RunLoadTestSelectionListener extends SelectionAdapter {

    public void widgetSelected(SelectionEvent evt) {
      if (! canRunTest()) {
        return;
      }

      unitTestPlayer_.reset();
      ExoWebClient webClient = unitTestPlayer_.getWebClient();
      // A count that fails to parse keeps the default of 1 and writes 1 back into the field; for
      // example "abc" gives 1 user and the field then shows 1. Numbers that parse, including 0 or
      // negatives, are passed on unchanged.
      int user = 1;
      try {
        user = Integer.parseInt(numberOfUsers_.getText());
      } catch (Exception ex) {
        numberOfUsers_.setText("1");
      }

      int task = 1;
      try {
        task = Integer.parseInt(numberOfSessions_.getText());
        } catch (Exception ex) {
          numberOfSessions_.setText("1");
        }

      // The user count is passed first and the session count second.
      unitTestLoadRunner_ = new WebLoadRunner(user, task);
      unitTestLoadRunner_.run(webClient);

      Display display = getDisplay();
      // The monitor is queued to the UI thread because it sets widget text; it queues itself again
      // while the runner runs, so the UI thread is never blocked.
      display.asyncExec(new UpdateLoadTestStatus(unitTestLoadRunner_));
    }
  }

  /**
   * Stops the last runner even if it has already finished, then refreshes the tree status. If the
   * runner then reports that it is not running, the monitor's next poll writes the done text.
   */
  class StopLoadTestSelectionListener extends SelectionAdapter {
    public void widgetSelected(SelectionEvent evt) {
      if (unitTestPlayer_ == null) {
        return;
      }
      if (unitTestLoadRunner_ != null) {
        unitTestLoadRunner_.stop();
        ViewController controller = ViewController.findController(UnitTestControllerView.this.getParent());
        // update unit test status
        controller.getUnitTestView().updateUnitTreeLabelStatus();
      }
    }
  }

  /**
   * Status monitor run on the UI thread. It keeps its own runner reference, so a later Run that
   * replaces unitTestLoadRunner_ does not redirect an earlier monitor.
   */
  class UpdateLoadTestStatus implements Runnable {
    private WebLoadRunner    runner_;

    public UpdateLoadTestStatus(WebLoadRunner runner) {
      this.runner_ = runner;
    }

    public void run() {
      // The view was closed while the load test ran.
      if (loadTestStatus_.isDisposed()) {
        return;
      }
      try {
        // Polls every 1.5 s until the runner stops, through a display timer, so the display thread
        // handles its events between polls.
        if (runner_.isRunning()) {
          // For example, with 3 unfinished tasks the status reads "There are 3 unfinished tasks"
          // and the next poll comes 1500 ms later.
          int taskLeft = runner_.getUnfinishedTaskCounter();
          loadTestStatus_.setText("There are " + taskLeft + " unfinished tasks");
          getDisplay().timerExec(1500, this);
          return;
        }
      } catch (Exception ex) {
        // A failure while polling ends the polling: the error is shown and control falls through
        // to the done text below.
        ViewController controller = ViewController.findController(UnitTestControllerView.this.getParent());
        controller.showError(ex, "Error in the monitor load test thread");
      }
      // Reached once the runner is no longer running or a poll failed; no further timer is
      // scheduled after this.
      loadTestStatus_.setText("Done..............");
    }

  }

  /**
   * Writes the Config fields into the player's web client. Without a player nothing is saved and
   * the fields keep their text.
   */
  class SaveConfigSelectionListener extends SelectionAdapter {

    public void widgetSelected(SelectionEvent evt) {
      if (unitTestPlayer_ == null)
        return;
      ExoWebClient webClient = unitTestPlayer_.getWebClient();
      webClient.setHomePageURL(url_.getText());
      // Case is ignored, so "TRUE" turns validation on and any other text, such as "yes", turns it
      // off.
      webClient.setValidateWebUnit("true".equals(validateUnit_.getText().toLowerCase()));
      webClient.setValidateWellFormedXhtml("true".equals(validateXHTML_.getText().toLowerCase()));
      // An interval that fails to parse falls back to 1000 and the field is reset to show it. A
      // parsed value is passed on without a range check, and with 0 or below the player skips its
      // UI updates and pauses.
      long interval = 1000;
      try {
        interval = Long.parseLong(interval_.getText());
      } catch (Exception ex) {
        interval_.setText("1000");
      }
      webClient.setInterval(interval);
    }
  }
}
