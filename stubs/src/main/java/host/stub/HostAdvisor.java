/* Stand-in for the host client's workbench advisor: one window, one perspective, a main menu bar; dialogs with the help button. */
package host.stub;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class HostAdvisor extends WorkbenchAdvisor {
	public static final String PERSPECTIVE_ID = "host.stub.perspective";

	/** Dialogs show the help button ("?"), as in the client. */
	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		TrayDialog.setDialogHelpAvailable(true);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
				return new MenuBar(actionBars);
			}

			@Override
			public void preWindowOpen() {
				getWindowConfigurer().setInitialSize(new Point(1100, 700));
				getWindowConfigurer().setShowStatusLine(false);
				getWindowConfigurer().setTitle("Management client");
			}
		};
	}

	/** The main menu bar: File with Exit, then the additions group that plug-ins contribute to. */
	private static class MenuBar extends ActionBarAdvisor {
		MenuBar(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
			file.add(ActionFactory.QUIT.create(getActionBarConfigurer().getWindowConfigurer().getWindow()));
			menuBar.add(file);
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		}
	}

	/** The one perspective: the device view alone. */
	public static class Perspective implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
			layout.addStandaloneView(DeviceView.ID, false, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
		}
	}
}
