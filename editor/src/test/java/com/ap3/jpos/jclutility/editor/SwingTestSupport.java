package com.ap3.jpos.jclutility.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Finds the dialogs' buttons by their text, and closes the message box that a test opens.
 */
final class SwingTestSupport {
	private SwingTestSupport() {
	}

	static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && text.equals(((AbstractButton) component).getText()))
				return type.cast(component);
			if (component instanceof Container) {
				T found = button((Container) component, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Closes the next message box to open within five seconds, and gives its text.
	 */
	static StringBuilder closeMessageBox() {
		StringBuilder message = new StringBuilder();
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponentCount() > 0
							&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
						message.append(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
						window.dispose();
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
		return message;
	}
}
