package com.garbenor.waiqing;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): runs the program under Robolectric the way its host does and walks it as a new
 * user would (StartRun). Account: -Dwaiqing.company, -Dwaiqing.user, -Dwaiqing.pwd.
 */
public final class StartMain {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(StartRun.class);
		for (Failure f : r.getFailures()) {
			System.out.println("FAILED: " + f.getMessage());
			System.out.println(f.getTrace());
		}
		// Robolectric leaves a non-daemon main thread running: end the JVM here.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
