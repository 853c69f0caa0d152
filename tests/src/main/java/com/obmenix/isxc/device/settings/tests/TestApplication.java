/*
 * Runs as an Equinox application: it starts the workbench, and once postStartup fires it runs the
 * JUnit tests on a separate thread so the UI thread keeps serving the events that the tests post
 * through Ui. The tests thread records the outcome in a volatile flag and always asks the
 * workbench to close, which ends createAndRunWorkbench on the UI thread. Test classes are found by
 * scanning the bundle for *Test.class entries, optionally filtered by the TESTS variable, and run
 * in name order with a listener that prints progress and failures.
 */
package com.obmenix.isxc.device.settings.tests;

import host.stub.HostAdvisor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the host's workbench and, once it is up, every *Test class of this bundle (or those the
 * TESTS environment variable names, comma separated) in a thread of their own, then closes the
 * workbench. The exit code is 0 when every test passed.
 */
public class TestApplication implements IApplication {
	/**
	 * Written by the tests thread and read on the UI thread after the workbench closes; it stays
	 * false if runTests throws.
	 */
	private volatile boolean passed;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new HostAdvisor() {
			@Override
			public void postStartup() {
				// The tests must not run on the UI thread: Ui.sync waits on syncExec, which needs
				// this thread's event loop to keep running.
				Thread runner = new Thread(() -> {
					try {
						passed = runTests();
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// Closing is posted even when the tests throw, so the workbench loop
						// always ends and start can return.
						display.asyncExec(() -> PlatformUI.getWorkbench().close());
					}
				}, "tests");
				runner.start();
			}
		});
		display.dispose();
		// Any outcome other than a full pass, including an exception in runTests, gives exit code
		// 1.
		return passed ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private static boolean runTests() throws ClassNotFoundException {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		String only = System.getenv("TESTS");
		// The search is recursive from the bundle root; Ui.class and TestApplication.class do not
		// match the pattern.
		Enumeration<URL> entries = FrameworkUtil.getBundle(TestApplication.class).findEntries("/", "*Test.class", true);
		for (URL entry : Collections.list(entries)) {
			// A path such as /a/b/XTest.class becomes a.b.XTest: the leading slash is dropped and
			// slashes become dots.
			String name = entry.getPath().substring(1).replace(".class", "").replace('/', '.');
			String simple = name.substring(name.lastIndexOf('.') + 1);
			// Names with $ are nested or anonymous classes and are skipped. The filter is wrapped
			// in commas so whole names match: TESTS=SmsWizardTest,X gives ",SmsWizardTest,X,",
			// which contains ",SmsWizardTest," but not ",WizardTest,".
			if (!name.contains("$") && (only == null || only.isEmpty() || ("," + only + ",").contains("," + simple + ","))) {
				classes.add(Class.forName(name));
			}
		}
		// Sorting by name gives a fixed run order whatever order the bundle entries come in.
		classes.sort((a, b) -> a.getName().compareTo(b.getName()));
		JUnitCore junit = new JUnitCore();
		junit.addListener(new RunListener() {
			@Override
			public void testStarted(Description description) {
				System.out.println("Running " + description.getClassName() + "." + description.getMethodName());
			}

			@Override
			public void testFailure(Failure failure) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getMessage());
				System.out.println(failure.getTrace());
			}
		});
		Result result = junit.run(classes.toArray(new Class<?>[0]));
		int failed = result.getFailureCount();
		System.out.println();
		// Errors is printed as 0 because JUnit's failure count already includes tests that threw.
		System.out.println("Tests run: " + result.getRunCount() + ", Failures: " + failed + ", Errors: 0, Skipped: " + result.getIgnoreCount());
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		// A run with no tests counts as a failure, so a misspelt TESTS name cannot pass.
		return result.wasSuccessful() && result.getRunCount() > 0;
	}

	@Override
	public void stop() {
	}
}
