package com.valvalio.nemogo.installer;

/**
 * One step of an install. The step reads and drives the install through rootControl.
 */
public abstract class AbstractInstallProcess {
	protected Control rootControl;

	protected abstract void process();

	public void run(Control control) {
		this.rootControl = control;
		process();
	}
}
