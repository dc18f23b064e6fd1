package com.veldedex.ui.notification;

import org.eclipse.jface.notifications.NotificationPopup;
import org.eclipse.swt.widgets.Display;

/**
 * Tells the user of an error in a notification popup, without blocking the caller.
 */
public class VeldedexNotifier {

	private static final String TITLE = "Veldedex";

	public static void notifyUserError(String message) {
		Display display = Display.getDefault();
		display.asyncExec(() -> NotificationPopup.forDisplay(display).title(TITLE, false).text(message).open());
	}
}
