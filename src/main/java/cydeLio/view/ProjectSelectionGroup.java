/*
 * Builds the selection group for one project role, old or new, and records the chosen project in
 * the shared CalculateCodeParameter. Choosing the internal radio button opens a workspace tree
 * dialog, and the old role also gets an external radio button that opens a directory dialog. A
 * confirmed choice updates the label, stores the project for this role and resets the additional
 * methods. A cancelled dialog resets the stored project, unchecks the radio button and restores
 * the initial label.
 */
package cydeLio.view;

import cydeLio.view.CalculateCodeParameter.ProjectType;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The Groups for the selection of the projects-to-compare
 * where the CalculateCodeParameter represents the old and the new one
 * 
 * these groups give the possibility to select the internal or external projects
 */

class ProjectSelectionGroup {
	
	//CONSTANTS
	private static final int THIS_SPACING=10;
	private static final int THIS_MARGIN_WIDTH=10;
	private static final String LABEL_INITIAL="no project selected\t\t\t\t\t\t\t\t\t\t";
	private static final String LABEL_START="Selected project: ";
	private static final String GROUP_TITLE_NEW="New project";
	private static final String GROUP_TITLE_OLD="Old project";
	private static final String INTERNAL_RADIOBUTTON_TEXT="internal project";
	private static final String EXTERNAL_RADIOBUTTON_TEXT="external project";
	
	//VARIABLES
	private ProjectType type;
	private CalculateCodeParameter param;
	private Group group;
	private Label label;

	/**
	 * The role decides the group title and whether the external option exists: only the old
	 * project may be an external directory.
	 */
	ProjectSelectionGroup(final Composite parent,final CalculateCodeParameter param, ProjectType type){
		
		this.type=type;
		this.param=param;
		
		this.group = new Group(parent,SWT.NONE);
		if(ProjectType.NEW.equals(this.type))group.setText(GROUP_TITLE_NEW);
		else group.setText(GROUP_TITLE_OLD);
		FillLayout thisLayout = new FillLayout(SWT.VERTICAL);
		thisLayout.spacing=THIS_SPACING;
		thisLayout.marginWidth=THIS_MARGIN_WIDTH;
		group.setLayout(thisLayout);
		
		Composite radioButtons = new Composite(group, SWT.NONE);
		radioButtons.setLayout(new FillLayout());
		
		final Button internalRadioButton = new Button(radioButtons,SWT.RADIO);
		internalRadioButton.setText(INTERNAL_RADIOBUTTON_TEXT);
		// SWT also fires a selection event on the radio button that loses selection, so the dialog
		// opens only when this button is the one now selected.
		internalRadioButton.addSelectionListener(new SelectionAdapter(){@Override public void widgetSelected(SelectionEvent e){if(internalRadioButton.getSelection()){Shell shell = parent.getShell();openInternalProjectDialog(internalRadioButton,shell);}}});
		if(ProjectType.OLD.equals(type)){
			final Button externalRadioButton = new Button(radioButtons,SWT.RADIO);
			externalRadioButton.setText(EXTERNAL_RADIOBUTTON_TEXT);
			externalRadioButton.addSelectionListener(new SelectionAdapter(){@Override public void widgetSelected(SelectionEvent e){if(externalRadioButton.getSelection()){Shell shell = parent.getShell();openExternalProjectDialog(externalRadioButton,shell);}}});
		}
		
		label = new Label(group,SWT.NONE);
		label.setText(LABEL_INITIAL);
	}
	
	private void openInternalProjectDialog(Button internalRadioButton, final Shell shell) {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setAllowMultiple(false);
		dialog.setDoubleClickSelects(true);
		if(dialog.open() == Window.OK){
			// Any resource may be picked in the tree, and its enclosing project is what gets
			// stored, so picking a file inside a project selects that project.
			IResource resource = (IResource)dialog.getFirstResult();
			label.setText(LABEL_START+resource.getProject().getName());
			param.getProject(type).set(resource.getProject());
			param.resetAdditionalMethods();
		}
		else{
			param.getProject(type).reset();
			internalRadioButton.setSelection(false);
			label.setText(LABEL_INITIAL);
		}
	}
	
	private void openExternalProjectDialog(Button externalRadioButton, Shell shell){
		DirectoryDialog dirDialog = new DirectoryDialog(shell);
		dirDialog.setText("Select your project directory");
		// A directory chosen earlier for this role becomes the dialog's starting folder.
		String path=param.getProject(type).getExternalPath();
		if(path!=null) dirDialog.setFilterPath(path);
		// DirectoryDialog.open returns null when the user cancels, which leads to the reset
		// branch.
		String selectedDir = dirDialog.open();
		if(selectedDir!=null){
			label.setText(LABEL_START+selectedDir);
			param.getProject(type).set(selectedDir);
			param.resetAdditionalMethods();
		}
		else{
			param.getProject(type).reset();
			externalRadioButton.setSelection(false);
			label.setText(LABEL_INITIAL);
		}
	}
}
