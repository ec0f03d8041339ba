/*
 * Main window of the jpos.xml editor: a list of logical device names from the shared
 * ConfigurationManager, an information line for the current device, and a column of buttons.
 * Selecting a name makes it the manager's current device. Add and Modify open a Device
 * Configuration dialog that reports back through portConfigurationSaved, which stores the entry in
 * the manager and reselects it by name. Remove, Save As and Communication act directly or open
 * their own dialogs. Errors the manager throws as IllegalStateException are shown in a message
 * box, and the list is refreshed anyway.
 */
package com.ap3.jpos.jclutility.editor;

import com.ap3.jpos.jclutility.editor.event.PortConfigurationSavedEvent;
import com.ap3.jpos.jclutility.editor.event.PortConfigurationSavedEventListener;
import com.ap3.jpos.jclutility.editor.xml.JposEntry;
import com.ap3.jpos.prop.PropUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The program's main window: the logical devices of the jpos.xml being edited, the selected
 * device's information line, and the buttons that open the dialogs.
 */
public class ConfigurationUtilityMain extends JFrame
		implements ActionListener, ListSelectionListener, PortConfigurationSavedEventListener {

	private static final long serialVersionUID = 1L;
	private static final String[] CATEGORIES = { "POSPrinter", "MSR", "CashDrawer" };
	private static final String TITLE = "JavaPOS Configuration";

	/**
	 * Each label is also the button's action command, which actionPerformed compares against.
	 */
	final String ACTIONCMD_ADD = "Add";
	final String ACTIONCMD_MODIFY = "Modify";
	final String ACTIONCMD_REMOVE = "Remove";
	final String ACTIONCMD_SAVEAS = "Save As";
	final String ACTIONCMD_COMMUNICATION = "Communication";

	private final ConfigurationManager manager = ConfigurationManager.getInstance();
	private final JList<String> deviceList = new JList<String>();
	private final JLabel lblDeviceInformation = new JLabel();

	/**
	 * Edits ConfigurationManager.xmlFileName: the first argument, else jpos.xml in the working
	 * directory.
	 */
	public static void main(String[] args) {
		// The file name is set before the registry is reloaded and before the window, whose title
		// shows it, is built on the event thread.
		ConfigurationManager.xmlFileName = args.length > 0 ? args[0] : ConfigurationManager.DEFAULT_XML_FILE_NAME;
		ConfigurationManager.getInstance().reloadEntryRegistry();
		SwingUtilities.invokeLater(() -> new ConfigurationUtilityMain().setVisible(true));
	}

	public ConfigurationUtilityMain() {
		setTitle(TITLE + " - " + ConfigurationManager.xmlFileName);
		setResizable(false);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setBounds(100, 100, 476, 330);
		getContentPane().setLayout(null);

		JScrollPane scrollPane = new JScrollPane(deviceList);
		scrollPane.setBounds(12, 12, 280, 240);
		getContentPane().add(scrollPane);
		deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		deviceList.addListSelectionListener(this);

		lblDeviceInformation.setBounds(12, 262, 448, 21);
		getContentPane().add(lblDeviceInformation);

		String[] commands = { ACTIONCMD_ADD, ACTIONCMD_MODIFY, ACTIONCMD_REMOVE, ACTIONCMD_SAVEAS, ACTIONCMD_COMMUNICATION };
		for (int i = 0; i < commands.length; i++) {
			JButton button = new JButton(commands[i]);
			// Buttons stack 35 pixels apart from y=12, so the fifth, Communication, sits at y=152.
			button.setBounds(304, 12 + 35 * i, 156, 25);
			button.addActionListener(this);
			getContentPane().add(button);
		}
		refreshDeviceList(null);
	}

	/**
	 * Lists the registry's devices again and selects the named one, which makes it current.
	 */
	private void refreshDeviceList(String selectedName) {
		deviceList.setListData(manager.getDeviceList());
		deviceList.setSelectedValue(selectedName, true);
		showDeviceInformation();
	}

	private void showDeviceInformation() {
		String[] info = manager.getCurrentDeviceDisplayInformation();
		// A null first field means there is no current device and leaves the line empty; otherwise
		// the four fields are joined by " | ".
		lblDeviceInformation.setText(info[0] == null ? "" : info[0] + " | " + info[1] + " | " + info[2] + " | " + info[3]);
	}

	public void valueChanged(ListSelectionEvent e) {
		manager.setCurrentDevice(deviceList.getSelectedValue());
		showDeviceInformation();
	}

	public void portConfigurationSaved(PortConfigurationSavedEvent event) {
		try {
			// Any mode other than 1 is treated as an edit of a stored entry.
			if (event.getMode() == 1)
				manager.addDevice(event.getJposEntry());
			else
				manager.modifyDevice(event.getJposEntry());
		} catch (IllegalStateException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		// This runs even after an error, so the list matches the manager and the saved entry is
		// selected by its logical name.
		refreshDeviceList(event.getJposEntry().getLogicalDeviceName());
	}

	/**
	 * A new dialog for each device, so that its advanced dialogs start unsaved.
	 */
	private void showDeviceConfigurationDialog(int mode, JposEntry entry) {
		DeviceConfigurationDialog dialog = new DeviceConfigurationDialog();
		dialog.addListener(this);
		dialog.setMode(mode);
		dialog.setJposEntry(entry, manager.getDeviceList());
		dialog.setVisible(true);
	}

	private void addDevice() {
		Object category = JOptionPane.showInputDialog(this, "Device category", ACTIONCMD_ADD,
				JOptionPane.QUESTION_MESSAGE, null, CATEGORIES, CATEGORIES[0]);
		if (category == null)
			return;
		// MODELS is a comma-separated value in the classpath resource
		// com/ap3/jpos/device/prop/<category>.properties; a missing file or key gives "", which
		// splits into one empty model.
		String[] models = PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", category.toString(), "MODELS", "")
				.split(",");
		Object model = JOptionPane.showInputDialog(this, "Model", ACTIONCMD_ADD, JOptionPane.QUESTION_MESSAGE, null, models,
				models[0]);
		if (model == null)
			return;
		// The third argument joins "default" to the category, e.g. "defaultMSR"; a null result
		// means no entry was made.
		JposEntry entry = manager.creataeNewJposEntry(category.toString(), model.toString(), "default" + category);
		if (entry == null) {
			JOptionPane.showMessageDialog(this, "The device entry could not be created.");
			return;
		}
		showDeviceConfigurationDialog(1, entry);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// The selection is read before dispatch; Add, Save As and Communication are tested before
		// the null check because they need no selection.
		String selectedName = deviceList.getSelectedValue();
		if (command.equals(ACTIONCMD_ADD)) {
			addDevice();
		} else if (command.equals(ACTIONCMD_SAVEAS)) {
			// getAbsoluteFile gives a bare name such as jpos.xml a parent folder, so the chooser
			// opens where the file is.
			JFileChooser chooser = new JFileChooser(new File(ConfigurationManager.xmlFileName).getAbsoluteFile().getParentFile());
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					manager.saveFile(chooser.getSelectedFile().getPath());
				} catch (IllegalStateException ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage());
				}
				setTitle(TITLE + " - " + ConfigurationManager.xmlFileName);
			}
		} else if (command.equals(ACTIONCMD_COMMUNICATION)) {
			CommSelectDialog dialog = new CommSelectDialog();
			dialog.init();
			dialog.setVisible(true);
		} else if (selectedName == null) {
			JOptionPane.showMessageDialog(this, "Select a device first.");
		} else if (command.equals(ACTIONCMD_MODIFY)) {
			// The device is made current again so that getCurrentEntry returns the selected entry.
			manager.setCurrentDevice(selectedName);
			showDeviceConfigurationDialog(2, manager.getCurrentEntry());
		} else if (command.equals(ACTIONCMD_REMOVE)) {
			try {
				manager.removeDevice(selectedName);
			} catch (IllegalStateException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
			// The list is refreshed with no selection, whether or not removal threw.
			refreshDeviceList(null);
		}
	}
}
