/*
 * Eclipse view whose content is a single CCDComposite created in the given parent, and whose focus
 * requests do nothing.
 */
package cydeLio.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class View extends ViewPart{
	
	public static final String ID = "cydeLio.view.View";

	@Override
	public void createPartControl(Composite parent) {
		new CCDComposite(parent,SWT.NONE);
	}

	@Override
	public void setFocus() {}

}
