package cydeLio.test.view;

import cydeLio.view.View;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Assert;
import org.junit.Test;

/**
 * The view as the user opens it in the workbench.
 */
public class TestView {

	private static void collectGroups(Control control, List<String> titles) {
		if (control instanceof Group) {
			titles.add(((Group) control).getText());
		}
		if (control instanceof Composite) {
			for (Control x : ((Composite) control).getChildren()) {
				collectGroups(x, titles);
			}
		}
	}

	@Test
	public void openView() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Assert.assertNotNull(page.showView(View.ID));
		List<String> titles = new ArrayList<String>();
		collectGroups(page.getWorkbenchWindow().getShell(), titles);
		Assert.assertTrue(titles.toString(), titles.containsAll(
				List.of("New project", "Old project", "Additional methods", "Options and Execution")));
	}
}
