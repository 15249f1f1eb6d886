/*
 * Builds a group of add, remove and clear buttons beside a list that shows the extra methods
 * chosen in the shared CalculateCodeParameter, and keeps that list and the parameter's method list
 * in step. Adding runs a background Job. If the new project is selected and no graph is cached,
 * the job loads the project, builds a JavaInterclassGraph and stores it in the parameter. Back on
 * the UI thread, it then offers the graph's found methods in a filterable selection dialog. Remove
 * and clear work directly on the UI thread. Each action disables all three buttons at its start
 * and enables them again when it ends.
 */
package cydeLio.view;

import cydeLio.ast.CCDASTRequestor;
import cydeLio.helper.exception.InternalFailureException;
import cydeLio.helper.exception.NoProjectSelectedException;
import cydeLio.jig.JavaInterclassGraph;
import cydeLio.jig.MethodPair;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

class AdditionalMethods {

	/**
	 * Vertical gap in pixels between the stacked buttons.
	 */
	private static final int OPTIONS_SPACING = 10;

	private static final String GROUP_TITLE = "Additional methods";

	private static final String BUTTON_ADD_TEXT = "add";
	private static final String BUTTON_ADD_SELECT_DIALOG_TITLE = "Select an additional method";

	private static final String BUTTON_REMOVE_TEXT = "remove";

	private static final String BUTTON_CLEAR_TEXT = "clear";

	private static final String BUTTON_ADD_NO_SELECTED_PROJECT_TITLE = "Info";
	private static final String BUTTON_ADD_NO_SELECTED_PROJECT_TEXT = "The new project has to be selcted at first.";

	private static final String BUTTON_REMOVE_NO_SELECTED_METHOD_TITLE = "Info";
	private static final String BUTTON_REMOVE_NO_SELECTED_METHOD_TEXT = "No method selected to remove.";

	private static final String FILTER_MESSAGE = "Select a String (* = any string, ? = any char):";
	/**
	 * Preset text placed in the selection dialog's filter field, which the user can edit.
	 */
	private static final String FILTER_PATTERN = "*.";

	/**
	 * The same instance is given to the other panes of CCDComposite; it holds the cached graph and
	 * the method list this group edits.
	 */
	private CalculateCodeParameter param;

	private Group group;

	/**
	 * Shows the toString text of each chosen MethodPair in sorted order; remove finds the matching
	 * entries in param by this text.
	 */
	private List selectedMethods;

	private Button addMethod;
	private Button removeMethod;
	private Button clearMethods;

	/**
	 * Lays out a two-column grid: a column of buttons stretched to equal width on the left, and on
	 * the right the method list, which takes all spare width and height. Each handler reads the
	 * parent's shell at click time so that any dialog it opens has an owner.
	 */
	AdditionalMethods(Composite parent, CalculateCodeParameter param) {
		this.param = param;

		group = new Group(parent, SWT.NONE);
		group.setText(GROUP_TITLE);
		GridLayout thisLayout = new GridLayout(2, false);
		thisLayout.horizontalSpacing = 4;
		group.setLayout(thisLayout);

		final Composite options = new Composite(group, SWT.NONE);
		RowLayout optionsLayout = new RowLayout(SWT.VERTICAL);
		optionsLayout.fill = true;
		optionsLayout.spacing = OPTIONS_SPACING;
		options.setLayout(optionsLayout);

		addMethod = new Button(options, SWT.PUSH);
		addMethod.setText(BUTTON_ADD_TEXT);
		addMethod.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Shell shell = parent.getShell();
				addMethod(shell);
			}
		});

		removeMethod = new Button(options, SWT.PUSH);
		removeMethod.setText(BUTTON_REMOVE_TEXT);
		removeMethod.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Shell shell = parent.getShell();
				removeMethod(shell);
			}
		});

		clearMethods = new Button(options, SWT.PUSH);
		clearMethods.setText(BUTTON_CLEAR_TEXT);
		clearMethods.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Shell shell = parent.getShell();
				clearMethods(shell);
			}
		});

		selectedMethods = new List(group, SWT.NONE);
		GridData selctedMethodsData = new GridData();
		selctedMethodsData.horizontalAlignment = GridData.FILL;
		selctedMethodsData.grabExcessHorizontalSpace = true;
		selctedMethodsData.verticalAlignment = GridData.FILL;
		selctedMethodsData.grabExcessVerticalSpace = true;
		selectedMethods.setLayoutData(selctedMethodsData);
	}

	/**
	 * Switches all three buttons together, so no second action can be started from this group
	 * while one is running.
	 */
	private void enabled(boolean enabled) {
		this.addMethod.setEnabled(enabled);
		this.removeMethod.setEnabled(enabled);
		this.clearMethods.setEnabled(enabled);
	}

	private static final String BUTTON_ADD_MONITOR_MAIN_MESSAGE = "Calculating code difference...";
	/**
	 * Work units for the monitor: loading counts 250 and building the graph counts 200, which
	 * together make the total of 450.
	 */
	private static final int BUTTON_ADD_MONITOR_TOTAL = 450;
	private static final String BUTTON_ADD_MONITOR_LOAD_NEW_MESSAGE = "Loading new project... (1/2)";
	private static final int BUTTON_ADD_MONITOR_LOAD = 250;
	private static final String BUTTON_ADD_MONITOR_JIG_NEW_MESSAGE = "Create JIG for new project... (2/2)";
	private static final int BUTTON_ADD_MONITOR_JIG = 200;

	/**
	 * Returns as soon as the job is scheduled. The buttons stay disabled until the job's finally
	 * block enables them again on the UI thread. The graph is built only while param holds none;
	 * later adds reuse the cached graph and go straight to the dialog.
	 */
	private void addMethod(final Shell shell) {
		enabled(false);

		Job job = new Job("Calculating code difference") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(BUTTON_ADD_MONITOR_MAIN_MESSAGE, BUTTON_ADD_MONITOR_TOTAL);

					// When no new project is selected, the job ends as cancelled after an info
					// message. The finally block still runs, so the buttons come back, and the
					// dialog still opens if a graph was cached earlier.
					if (!param.getProject(CalculateCodeParameter.ProjectType.NEW).isSelected()) {
						monitor.setCanceled(true);
						noProjectSelectedMessage(shell);
						return Status.CANCEL_STATUS;
					}

					if (param.getNewJIG() == null) {
						CCDASTRequestor newRequestorTemp;
						try {
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							monitor.subTask(BUTTON_ADD_MONITOR_LOAD_NEW_MESSAGE);
							newRequestorTemp = param.getProject(CalculateCodeParameter.ProjectType.NEW).loadProject(monitor);
							// The same monitor was passed to the loader, so the main task is begun
							// again before the loading share is counted against it.
							monitor.beginTask(BUTTON_ADD_MONITOR_MAIN_MESSAGE, BUTTON_ADD_MONITOR_TOTAL);
							monitor.worked(BUTTON_ADD_MONITOR_LOAD);
							monitor.subTask(BUTTON_ADD_MONITOR_JIG_NEW_MESSAGE);
							JavaInterclassGraph newJIG = new JavaInterclassGraph(newRequestorTemp);
							newJIG.calculate();
							param.setNewJIG(newJIG);
							monitor.worked(BUTTON_ADD_MONITOR_JIG);
						} catch (NoProjectSelectedException e) {
							noProjectMessage(shell);
							return Status.CANCEL_STATUS;
						} catch (InternalFailureException e) {
							internalFailureMessage(shell, e);
							return Status.CANCEL_STATUS;
						}
					}
					return Status.OK_STATUS;
				} finally {
					monitor.done();
					// Widgets and dialogs may only be used on the UI thread, so the job blocks
					// here until the runnable has run there.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if (param.getNewJIG() != null) {
								ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider());
								dialog.setElements(param.getNewJIG().getFoundMethods());
								dialog.setTitle(BUTTON_ADD_SELECT_DIALOG_TITLE);
								dialog.setMessage(FILTER_MESSAGE);
								dialog.setFilter(FILTER_PATTERN);
								if (dialog.open() == ElementListSelectionDialog.OK) {
									Object[] result = dialog.getResult();
									if (result != null) {
										for (Object x : result) {
											MethodPair mp = ((MethodPair) x);
											// A pair that param already holds, judged by equals,
											// is skipped, so picking a listed method changes
											// nothing. After each addition the items are sorted
											// again by their text, so the list stays alphabetical.
											if (param.addOnceAdditionalMethod(mp)) {
												selectedMethods.add(mp.toString());
												String[] items = selectedMethods.getItems();
												Arrays.sort(items);
												selectedMethods.setItems(items);
											}
										}
									}
								}
							}
							// Reached after every outcome, including cancel and failure, because
							// it runs inside the finally block.
							enabled(true);
						}
					});
				}
			}

			private void noProjectSelectedMessage(final Shell shell) {
				// Called from the job thread, so the message is shown through a synchronous call
				// on the UI thread.
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog.openInformation(shell, BUTTON_ADD_NO_SELECTED_PROJECT_TITLE, BUTTON_ADD_NO_SELECTED_PROJECT_TEXT);
					}
				});
			}

			private void noProjectMessage(final Shell shell) {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog.openInformation(shell, CCDComposite.BUTTON_CALCULATE_NO_JAVA_PROJECT_TITLE, CCDComposite.BUTTON_CALCULATE_NO_JAVA_PROJECT_TEXT);
					}
				});
			}

			private void internalFailureMessage(final Shell shell, final InternalFailureException e) {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog.openInformation(shell, CCDComposite.INTERNAL_FAILURE_EXCEPTION_TITLE, CCDComposite.INTERNAL_FAILURE_EXCEPTION_TEXT + e.getOutputMessage());
					}
				});
			}
		};
		// Marks the job as started by the user, so the platform shows its progress; schedule
		// returns at once.
		job.setUser(true);
		job.schedule();
	}

	private void removeMethod(Shell shell) {
		enabled(false);

		if (selectedMethods.getSelectionCount() > 0) {
			// read the selected texts before the items are removed from the list
			String[] selectionStr = selectedMethods.getSelection();
			int[] selection = selectedMethods.getSelectionIndices();
			selectedMethods.remove(selection);
			// Each selected text removes every entry in param whose toString equals it; if two
			// pairs share a text, both are removed.
			for (int i = 0; i < selectionStr.length; ++i) {
				Iterator<MethodPair> it = param.getAdditionalMethod().iterator();
				while (it.hasNext()) {
					if (it.next().toString().equals(selectionStr[i])) {
						it.remove();
					}
				}
			}
		} else {
			// With nothing selected, only a message appears and neither list changes.
			MessageDialog.openInformation(shell, BUTTON_REMOVE_NO_SELECTED_METHOD_TITLE, BUTTON_REMOVE_NO_SELECTED_METHOD_TEXT);
		}
		enabled(true);
	}

	private void clearMethods(Shell shell) {
		enabled(false);

		// The widget and param's list are emptied together so that they still match; the cached
		// graph in param is kept.
		selectedMethods.removeAll();
		param.getAdditionalMethod().clear();

		enabled(true);
	}

}
