/*
 * Provides the option checkboxes and the calculate button, and runs the code-difference
 * calculation as a background Eclipse job. Each checkbox writes its flag into the shared
 * CalculateCodeParameter, which the job later reads to configure the Comparator. The job loads
 * both selected projects, builds an interclass graph for each, compares them on the UI thread and
 * prints the big changes. For the new project it reuses a graph already stored in the parameter.
 * Its finally block clears the stored graph and requestors on every exit, then on the UI thread
 * shows the success dialog if the run got that far and re-enables every control.
 */
package cydeLio.view;

import cydeLio.ast.CCDASTRequestor;
import cydeLio.compareJIG.Comparator;
import cydeLio.helper.exception.InternalFailureException;
import cydeLio.helper.exception.NoProjectSelectedException;
import cydeLio.jig.JavaInterclassGraph;
import cydeLio.view.CalculateCodeParameter.ProjectType;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * This group holds some options for the settings on the calculation of the code difference and a button
 * to start this calculation.
 * 
 */
class Options {

	// CONSTANTS
	private static final int THIS_SPACING=10;
	private static final int THIS_MARGIN_WIDTH=10;
	
	/* Text */

	private static final String GROUP_TITLE="Options and Execution";
	private static final String BUTTON_DISABLEMAIN_TEXT="disable calculation for main-methods";
	private static final String BUTTON_DISABLEECN_TEXT="disable calculation for external code node";
	private static final String BUTTON_DISABLESTATIC_TEXT="disable calculation for static initialization";
	private static final String BUTTON_DISABLEMARKBLOCK_TEXT="mark only Javadoc";
	private static final String BUTTON_CALCULATE_TEXT="calculate";
	private static final String BUTTON_CALCULATE_SUCCESS_TITLE="Calculation complete";
	private static final String BUTTON_CALCULATE_SUCCESS_TEXT="The Code Difference was successfully calculated.";	

	/* Calculate Progress */

	private static final String BUTTON_CALCULATE_MONITOR_MAIN_MESSAGE="Calculating code difference...";
	/**
	 * Total work units of the progress task. The step shares add up to it: 2×250 for loading,
	 * 2×200 for the graphs and 100 for the comparison give 1000.
	 */
	private static final int BUTTON_CALCULATE_MONITOR_TOTAL=1000;

	private static final String BUTTON_CALCULATE_MONITOR_LOAD_OLD_MESSAGE="Loading old project... (1/5)";
	private static final String BUTTON_CALCULATE_MONITOR_LOAD_NEW_MESSAGE="Loading new project... (2/5)";
	private static final int BUTTON_CALCULATE_MONITOR_LOAD=250;

	private static final String BUTTON_CALCULATE_MONITOR_JIG_OLD_MESSAGE="Create JIG for old project... (3/5)";
	private static final String BUTTON_CALCULATE_MONITOR_JIG_NEW_MESSAGE="Create JIG for new project... (4/5)";
	/**
	 * Credited once for each graph, even when the new graph is reused and not rebuilt.
	 */
	private static final int BUTTON_CALCULATE_MONITOR_JIG=200;

	private static final String BUTTON_CALCULATE_MONITOR_COMPARE_MESSAGE="Comparing projects... (5/5)";
	private static final int BUTTON_CALCULATE_MONITOR_COMPARE=100;

	private static final String BUTTON_CALCULATE_CONSOLE_MESSAGE="\nCode Difference: complete\n";
	private static final String BUTTON_CALCULATE_CONSOLE_ADDITIONALINFOS="\tAdditional Infos:";
	/**
	 * Prefix of each big-change line, indenting it one level deeper than the additional-infos
	 * heading.
	 */
	private static final String BUTTON_CALCULATE_CONSOLE_TAB="\t\t";
	
	private static final ProjectType OLD=ProjectType.OLD;
	private static final ProjectType NEW=ProjectType.NEW;

	/* Variables */
	
	private CalculateCodeParameter param;
	private Group group;
	
	private Button disableMain;
	private Button disableECN;
	private Button disableStatic;
	private Button disableMarkBlocks;
	private Button calculate;

	/**
	 * Stacks four checkboxes and the push button vertically. Each listener looks up the parent's
	 * shell when the event fires and passes it, with the button's current selection, to the
	 * matching handler.
	 */
	Options(Composite parent, CalculateCodeParameter param){
		this.param=param;

		this.group = new Group(parent,SWT.NONE);
		group.setText(GROUP_TITLE);
		RowLayout thisLayout = new RowLayout(SWT.VERTICAL);
		thisLayout.spacing=THIS_SPACING;
		thisLayout.marginWidth=THIS_MARGIN_WIDTH;
		group.setLayout(thisLayout);

		disableMain=new Button(group, SWT.CHECK);
		disableMain.setText(BUTTON_DISABLEMAIN_TEXT);
		disableMain.addSelectionListener(new SelectionAdapter(){public void widgetSelected(SelectionEvent event){Shell shell = parent.getShell (); disableMain(shell,disableMain.getSelection());}});

		disableECN=new Button(group, SWT.CHECK);
		disableECN.setText(BUTTON_DISABLEECN_TEXT);
		disableECN.addSelectionListener(new SelectionAdapter(){public void widgetSelected(SelectionEvent event){Shell shell = parent.getShell (); disableECN(shell,disableECN.getSelection());}});

		disableStatic=new Button(group, SWT.CHECK);
		disableStatic.setText(BUTTON_DISABLESTATIC_TEXT);
		disableStatic.addSelectionListener(new SelectionAdapter(){public void widgetSelected(SelectionEvent event){Shell shell = parent.getShell (); disableStatic(shell,disableStatic.getSelection());}});

		disableMarkBlocks=new Button(group, SWT.CHECK);
		disableMarkBlocks.setText(BUTTON_DISABLEMARKBLOCK_TEXT);
		disableMarkBlocks.addSelectionListener(new SelectionAdapter(){public void widgetSelected(SelectionEvent event){Shell shell = parent.getShell (); disableMarkBlocks(shell,disableMarkBlocks.getSelection());}});

		calculate=new Button(group, SWT.PUSH);
		calculate.setText(BUTTON_CALCULATE_TEXT);
		calculate.addSelectionListener(new SelectionAdapter(){public void widgetSelected(SelectionEvent event){Shell shell = parent.getShell (); calculate(shell);}});

	}

	/**
	 * Switches all five controls on or off together. The option handlers use it, and so does the
	 * job's finally block to unlock the controls after a run.
	 */
	private void enabled(boolean enabled){
		disableMain.setEnabled(enabled);
		disableECN.setEnabled(enabled);
		disableStatic.setEnabled(enabled);
		disableMarkBlocks.setEnabled(enabled);
		calculate.setEnabled(enabled);
	}

	private void calculate(final Shell shell){

		// All controls stay locked until the job's finally block calls enabled(true), so no option
		// can change and no second run can start while this one is active.
		disableMain.setEnabled(false);
		disableECN.setEnabled(false);
		disableStatic.setEnabled(false);
		disableMarkBlocks.setEnabled(false);
		calculate.setEnabled(false);
		
		Job job = new Job("Calculating code difference") {
			// Set only after the comparison and the console output succeed. The finally block
			// reads it, so cancel and failure paths show only their own messages.
			private boolean showConfirmationMessage;
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					monitor.beginTask(BUTTON_CALCULATE_MONITOR_MAIN_MESSAGE, BUTTON_CALCULATE_MONITOR_TOTAL);
					
					// Both the old and the new project must be selected. Otherwise the user is
					// told and the job ends as canceled, still passing through the finally
					// cleanup.
					if(!(param.getProject(OLD).isSelected()&&param.getProject(NEW).isSelected())){
						monitor.setCanceled(true);
						noProjectMessage(shell);
						return Status.CANCEL_STATUS;
					}

					CCDASTRequestor oldRequestor,newRequestor;
					try {
						if(monitor.isCanceled()) return Status.CANCEL_STATUS;						
						monitor.subTask(BUTTON_CALCULATE_MONITOR_LOAD_OLD_MESSAGE);
						oldRequestor = param.getProject(OLD).loadProject(monitor);
						monitor.subTask(BUTTON_CALCULATE_MONITOR_LOAD_NEW_MESSAGE);
						newRequestor = param.getProject(NEW).loadProject(monitor);
						// Both loads receive the monitor, so the main task is begun again
						// afterwards and the whole loading share of 2×250 = 500 units is credited
						// in one step.
						monitor.beginTask(BUTTON_CALCULATE_MONITOR_MAIN_MESSAGE, BUTTON_CALCULATE_MONITOR_TOTAL);
						monitor.worked(2*BUTTON_CALCULATE_MONITOR_LOAD);
						
						monitor.subTask(BUTTON_CALCULATE_MONITOR_JIG_OLD_MESSAGE);
						JavaInterclassGraph oldJIG = new JavaInterclassGraph(oldRequestor);
						oldJIG.calculate();
						monitor.worked(BUTTON_CALCULATE_MONITOR_JIG);

						if(monitor.isCanceled()) return Status.CANCEL_STATUS;

						// A graph already stored in the parameter for the new project is reused.
						// Only when none is stored is one built from the new requestor.
						JavaInterclassGraph newJIG = param.getNewJIG();
						if(newJIG==null) {
							monitor.subTask(BUTTON_CALCULATE_MONITOR_JIG_NEW_MESSAGE);
							newJIG = new JavaInterclassGraph(newRequestor);
							newJIG.calculate();
						}
						monitor.worked(BUTTON_CALCULATE_MONITOR_JIG);

						Comparator comparator = new Comparator(oldJIG,newJIG);
						// All options are applied before compareAndModify runs, each read from the
						// flags the checkboxes wrote into the parameter.
						comparator.setAdditionalMethods(param.getAdditionalMethod());
						if(param.areMainMethodsDisabled()) comparator.disableMainMethods();
						if(param.isECNDisabled()) comparator.disableECN();
						if(param.areStaticInitializersDisabled()) comparator.disableStaticInitializer();
						if(param.isMarkBlocksDisabled()) comparator.disableMarkBlocks();

						if(monitor.isCanceled()) return Status.CANCEL_STATUS;
						monitor.subTask(BUTTON_CALCULATE_MONITOR_COMPARE_MESSAGE);
						// The comparison runs synchronously on the UI thread. A failure cannot
						// leave run(), so it is reported inside the runnable and the monitor is
						// marked canceled, which ends the job before the summary.
						Display.getDefault().syncExec(new Runnable(){
							@Override
							public void run() {
								try {
									comparator.compareAndModify();
								} catch (InternalFailureException e) {
									internalFailureMessage(shell, e);
									monitor.setCanceled(true);
								}
							}
						});
						// The runnable marks the monitor canceled on failure, so this check stops
						// the job before progress and console output.
						if(monitor.isCanceled()) return Status.CANCEL_STATUS;
						monitor.worked(BUTTON_CALCULATE_MONITOR_COMPARE);

						OutputHandler.getInstance().println(BUTTON_CALCULATE_CONSOLE_MESSAGE);
						// The heading is printed only when there is at least one big change, and
						// each change then goes on its own indented line.
						if(!comparator.getBigChanges().isEmpty()){
							OutputHandler.getInstance().println(BUTTON_CALCULATE_CONSOLE_ADDITIONALINFOS);
							for(String x:comparator.getBigChanges()) OutputHandler.getInstance().println(BUTTON_CALCULATE_CONSOLE_TAB+x);
						}
						
						
						showConfirmationMessage=true;
					} catch (NoProjectSelectedException e) { // shouldn't be thrown, just to be sure...
						noProjectMessage(shell);
						return Status.CANCEL_STATUS;
					}
					catch (InternalFailureException e) {
						internalFailureMessage(shell, e);
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				} finally{
					// Runs on every exit, including early returns. Clearing the stored graph means
					// the next run builds a fresh one, and the requestors and the graph's static
					// state are released.
					param.setNewJIG(null); // delete JIG from newProject
					
					param.getProject(OLD).deleteRequestor();
					param.getProject(NEW).deleteRequestor();
					JavaInterclassGraph.clean();
					monitor.done();
					// Dialog and widget calls must run on the UI thread, so the success message
					// and the re-enabling of the controls are posted there with syncExec.
					Display.getDefault().syncExec(
							new Runnable() {
								@Override
								public void run() {
									if(showConfirmationMessage){
										MessageDialog.openInformation(shell,BUTTON_CALCULATE_SUCCESS_TITLE,BUTTON_CALCULATE_SUCCESS_TEXT);
									}
									enabled(true);
								}
							});
				}
			}
	
			// Both message helpers open their dialog on the UI thread through syncExec, because
			// run() executes on a job worker thread.
			private void internalFailureMessage(final Shell shell, final InternalFailureException e) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openInformation(shell, "Internal failure", "It was thrown a internal failure."+e.getOutputMessage());
					}
				});
			}
	
			private void noProjectMessage(final Shell shell){
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openInformation(shell, "Info", "You have to select a nature Java project");
					}
				});
			}
		};
		// Marks the job as user-initiated so Eclipse shows its progress. schedule starts it in the
		// background, and calculate returns at once.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Each option handler locks the controls, writes one flag into the shared parameter and
	 * unlocks them again.
	 */
	private void disableMain(final Shell shell, boolean disableMain){
		enabled(false);
		param.setMainMethodsDisabled(disableMain);
		enabled(true);
	}

	protected void disableECN(Shell shell, boolean disableECN) {
		enabled(false);
		param.setECNDisabled(disableECN);
		enabled(true);
	}

	private void disableStatic(Shell shell, boolean disableStatic) {
		enabled(false);
		param.setStaticInitializersDisabled(disableStatic);		
		enabled(true);
	}

	private void disableMarkBlocks(Shell shell, boolean disableMarkBlocks) {
		enabled(false);
		param.setMarkBlocksDisabled(disableMarkBlocks);		
		enabled(true);
	}

}
