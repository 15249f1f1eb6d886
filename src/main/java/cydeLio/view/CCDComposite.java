/*
 * Builds the main view as a horizontal row of three panes: a column with the new-project and
 * old-project selection groups, then the additional-methods group, then the options panel. All
 * panes are built with one CalculateCodeParameter, so they read and write the same settings.
 */
package cydeLio.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

class CCDComposite extends Composite {

	private static final int THIS_SPACING = 10;

	private static final int PROJECT_SPACING = 10;

	/**
	 * Public so that the additional-methods job can reuse these texts in its message dialogs.
	 */
	public static final String INTERNAL_FAILURE_EXCEPTION_TITLE = "Internal failure";
	public static final String INTERNAL_FAILURE_EXCEPTION_TEXT = "It was thrown a internal failure.";

	public static final String BUTTON_CALCULATE_NO_JAVA_PROJECT_TITLE = "Info";
	public static final String BUTTON_CALCULATE_NO_JAVA_PROJECT_TEXT = "You have to select a nature Java project";

	private static final CalculateCodeParameter.ProjectType OLD = CalculateCodeParameter.ProjectType.OLD;
	private static final CalculateCodeParameter.ProjectType NEW = CalculateCodeParameter.ProjectType.NEW;

	/**
	 * One instance per composite, passed to every pane built in the constructor.
	 */
	private CalculateCodeParameter param = new CalculateCodeParameter();

	CCDComposite(Composite parent, int style) {
		super(parent, style);

		FillLayout thisLayout = new FillLayout();
		thisLayout.spacing = THIS_SPACING;
		this.setLayout(thisLayout);

		Composite projects = new Composite(this, SWT.NONE);
		FillLayout projectsLayout = new FillLayout(SWT.VERTICAL);
		projectsLayout.spacing = PROJECT_SPACING;
		projects.setLayout(projectsLayout);
		new ProjectSelectionGroup(projects, param, NEW);
		new ProjectSelectionGroup(projects, param, OLD);

		new AdditionalMethods(this, param);

		new Options(this, param);
	}

}
