/*
 * Opens the plug-in's View before each test and closes it after, then works it as a user would. It
 * finds SWT controls by their text in the workbench shell and fires Selection events on them. A
 * display timer polls the open shells and answers dialogs while the test thread runs the event
 * loop. The fixture projects are imported once for the class under names of their own.
 */
package cydeLio.test.view;

import cydeLio.test.compare.TestCalculate;
import cydeLio.view.View;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The view as the user works it in the workbench: its buttons are pressed and the dialogs they open
 * are answered.
 */
public class TestView {

	/**
	 * Milliseconds pressAndAnswer waits for an answered dialog and the button enabled again.
	 */
	private static final long TIMEOUT = 60000;

	private IWorkbenchPage page;
	private IViewPart view;

	/**
	 * Kept so calculateFailureIsNoSuccess can make a file in this copy read-only.
	 */
	private static Path readOnlyCopy;

	@BeforeClass
	public static void setUpProject() throws Exception {
		// Imported once for the class, because the projects stay in the workspace between tests.
		TestCalculate.internalCopy("calcNew", "calcNewView");
		TestCalculate.internalCopy("calcOld", "calcOldView");
		readOnlyCopy = TestCalculate.internalCopy("calcNew", "calcNewReadOnly");
	}

	@Before
	public void openView() throws Exception {
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		view = page.showView(View.ID);
	}

	@After
	public void closeView() {
		// A view opened anew starts with a new, empty state.
		page.hideView(view);
	}

	/**
	 * Depth-first, parents before children, and the root itself counts when it has the type.
	 */
	private static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control x : ((Composite) root).getChildren()) {
				found.addAll(find(x, type));
			}
		}
		return found;
	}

	private Group group(String title) {
		// Searches the whole workbench window, so the first group with the title wins.
		for (Group x : find(page.getWorkbenchWindow().getShell(), Group.class)) {
			if (x.getText().equals(title)) {
				return x;
			}
		}
		throw new AssertionError("no group " + title);
	}

	private static Button button(Control root, String text) {
		for (Button x : find(root, Button.class)) {
			if (x.getText().equals(text)) {
				return x;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static String labelText(Group group) {
		// The first label found depth-first, which these groups use for their status text.
		return find(group, Label.class).get(0).getText();
	}

	private static void press(Button button) {
		// notifyListeners does not change a button's state, so a radio button is selected first
		// and its handler sees it checked.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Predicate<Shell> holding(Class<? extends Control> type) {
		return shell -> !find(shell, type).isEmpty();
	}

	private static Predicate<Shell> saying(String text) {
		// A dialog matches on its title or on any label text.
		return shell -> shell.getText().equals(text)
				|| find(shell, Label.class).stream().anyMatch(x -> x.getText().equals(text));
	}

	/**
	 * Presses the button and answers each dialog that opens, until the button is enabled again.
	 */
	private void pressAndAnswer(Button button, Predicate<Shell> dialog, Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		Shell workbench = page.getWorkbenchWindow().getShell();
		// One-element arrays give the anonymous Runnable state it can change.
		boolean[] answered = { false };
		boolean[] done = { false };
		// A timer can answer a dialog that blocks inside press in its own event loop, and one that
		// opens later while the loop below dispatches.
		Runnable poll = new Runnable() {
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				for (Shell x : display.getShells()) {
					// The workbench shell is skipped; every other visible shell that matches is
					// answered on each tick.
					if (x != workbench && x.isVisible() && dialog.test(x)) {
						answer.accept(x);
						answered[0] = true;
					}
				}
				// Reschedules itself every 100 ms until done is set.
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, poll);
		press(button);
		long end = System.currentTimeMillis() + TIMEOUT;
		// Waits for an answer and for the button to be enabled again, as calculate is while its
		// job runs, but gives up after TIMEOUT.
		while ((!answered[0] || !button.isEnabled()) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Assert.fail("interrupted");
				}
			}
		}
		// Stops the poll from scheduling itself again.
		done[0] = true;
		Assert.assertTrue("no dialog opened", answered[0]);
	}

	private void pressAndExpectMessage(Button button, String message) {
		pressAndAnswer(button, saying(message), Shell::close);
	}

	private static void pressOK(Shell shell) {
		button(shell, "OK").notifyListeners(SWT.Selection, new Event());
	}

	private void chooseProject(String group, String name) {
		// The dialog holding a tree is the project chooser; the Selection event carries the item
		// as a user's click would, then OK is pressed.
		pressAndAnswer(button(group(group), "internal project"), holding(Tree.class), shell -> {
			Tree tree = find(shell, Tree.class).get(0);
			for (TreeItem x : tree.getItems()) {
				if (x.getText().equals(name)) {
					tree.setSelection(x);
					Event event = new Event();
					event.item = x;
					tree.notifyListeners(SWT.Selection, event);
				}
			}
			pressOK(shell);
		});
	}

	private void addMethod(String method) {
		// Answers only once the dialog both shows its prompt and has rows to choose from.
		pressAndAnswer(button(group("Additional methods"), "add"), saying("Select an additional method").and(
				// the list of methods is filled after the dialog opens
				shell -> find(shell, Table.class).get(0).getItemCount() > 0), shell -> {
			Table table = find(shell, Table.class).get(0);
			for (TableItem x : table.getItems()) {
				if (x.getText().equals(method)) {
					table.setSelection(x);
					table.notifyListeners(SWT.Selection, new Event());
				}
			}
			pressOK(shell);
		});
	}

	private List<String> chosenMethods() {
		// Qualified because java.util.List is imported.
		return Arrays.asList(find(group("Additional methods"), org.eclipse.swt.widgets.List.class).get(0).getItems());
	}

	@Test
	public void viewHoldsItsGroups() {
		List<String> titles = new ArrayList<String>();
		for (Group x : find(page.getWorkbenchWindow().getShell(), Group.class)) {
			titles.add(x.getText());
		}
		Assert.assertTrue(titles.toString(), titles.containsAll(
				List.of("New project", "Old project", "Additional methods", "Options and Execution")));
	}

	@Test
	public void selectAndCancelProject() {
		chooseProject("New project", "calcNewView");
		Assert.assertEquals("Selected project: calcNewView", labelText(group("New project")));

		Button internal = button(group("New project"), "internal project");
		// Cleared so that press selects it again; closing the chooser without choosing must reset
		// both the label and the button.
		internal.setSelection(false);
		pressAndAnswer(internal, holding(Tree.class), Shell::close);
		Assert.assertTrue(labelText(group("New project")).startsWith("no project selected"));
		Assert.assertFalse(internal.getSelection());
	}

	@Test
	public void calculateWithoutProjects() {
		pressAndExpectMessage(button(group("Options and Execution"), "calculate"),
				"You have to select a nature Java project");
	}

	/**
	 * A file that cannot be written makes the comparison fail; the job reports the failure and no
	 * success.
	 */
	@Test
	public void calculateFailureIsNoSuccess() {
		// setReadOnly returns false when it cannot set the flag, so the test would otherwise fail
		// for another reason.
		Assert.assertTrue(readOnlyCopy.resolve("src/app/Calc.java").toFile().setReadOnly());
		chooseProject("New project", "calcNewReadOnly");
		chooseProject("Old project", "calcOldView");
		List<String> dialogs = new ArrayList<String>();
		pressAndAnswer(button(group("Options and Execution"), "calculate"),
				saying("Internal failure").or(saying("Calculation complete")), shell -> {
					dialogs.add(shell.getText());
					shell.close();
				});
		Assert.assertEquals(List.of("Internal failure"), dialogs);
	}

	@Test
	public void addWithoutNewProject() {
		pressAndExpectMessage(button(group("Additional methods"), "add"), "The new project has to be selcted at first.");
	}

	@Test
	public void addRemoveAndClearMethods() {
		chooseProject("New project", "calcNewView");
		addMethod("app.Extra.helper()");
		// Added twice to check the list keeps it once.
		addMethod("app.Extra.helper()");
		addMethod("app.Calc.compute()");
		// added once each, sorted
		Assert.assertEquals(List.of("app.Calc.compute()", "app.Extra.helper()"), chosenMethods());

		// With nothing selected, remove only shows a message.
		pressAndExpectMessage(button(group("Additional methods"), "remove"), "No method selected to remove.");
		org.eclipse.swt.widgets.List list = find(group("Additional methods"), org.eclipse.swt.widgets.List.class).get(0);
		// Index 0 is app.Calc.compute(), since the list is sorted.
		list.setSelection(0);
		press(button(group("Additional methods"), "remove"));
		Assert.assertEquals(List.of("app.Extra.helper()"), chosenMethods());

		press(button(group("Additional methods"), "clear"));
		Assert.assertEquals(List.of(), chosenMethods());
	}
}
