package com.ap3.jpos.jclutility.editor;

import com.ap3.jpos.jclutility.editor.xml.JposEntry;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The advanced options of one device category: a check box for each option whose default is
 * true or false, a text field for the others. The options show the entry's values where it has
 * them, else the defaults. Save writes them all into the entry; Close writes nothing.
 */
abstract class AdvancedOptionDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private final String[] keys;
	private final String[] defaults;
	final JComponent[] fields;
	private JposEntry jposEntry;
	private boolean saveAdvOption = false;

	AdvancedOptionDialog(String title, String[] keys, String[] defaults) {
		this.keys = keys;
		this.defaults = defaults;
		setTitle(title);
		setResizable(false);
		setBounds(100, 100, 280, 25 * keys.length + 90);
		getContentPane().setLayout(null);

		fields = new JComponent[keys.length];
		for (int i = 0; i < keys.length; i++) {
			if (defaults[i].equals("true") || defaults[i].equals("false")) {
				fields[i] = new JCheckBox(keys[i]);
				fields[i].setBounds(8, 10 + 25 * i, 250, 21);
			} else {
				JLabel label = new JLabel(keys[i]);
				label.setFont(new Font("Dialog", Font.PLAIN, 12));
				label.setBounds(12, 13 + 25 * i, 120, 15);
				getContentPane().add(label);
				fields[i] = new JTextField();
				fields[i].setBounds(140, 10 + 25 * i, 120, 21);
			}
			getContentPane().add(fields[i]);
		}

		JButton saveButton = new JButton("Save");
		saveButton.setBounds(40, 20 + 25 * keys.length, 90, 25);
		saveButton.addActionListener(this);
		getContentPane().add(saveButton);
		getRootPane().setDefaultButton(saveButton);

		JButton closeButton = new JButton("Close");
		closeButton.setBounds(142, 20 + 25 * keys.length, 90, 25);
		closeButton.addActionListener(this);
		getContentPane().add(closeButton);
	}

	public void setJposEntry(JposEntry entry) {
		this.jposEntry = entry;
		for (int i = 0; i < keys.length; i++) {
			String value = entry.hasPropertyWithName(keys[i]) ? entry.getPropertyValue(keys[i]) : defaults[i];
			if (fields[i] instanceof JCheckBox)
				((JCheckBox) fields[i]).setSelected(Boolean.parseBoolean(value));
			else
				((JTextField) fields[i]).setText(value);
		}
	}

	/**
	 * True once Save was pressed, so that the Device Configuration dialog keeps these options
	 * instead of writing its defaults.
	 */
	public boolean isSaveAdvOption() {
		return saveAdvOption;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Save")) {
			for (int i = 0; i < keys.length; i++) {
				String value = fields[i] instanceof JCheckBox ? Boolean.toString(((JCheckBox) fields[i]).isSelected())
						: ((JTextField) fields[i]).getText();
				if (jposEntry.hasPropertyWithName(keys[i]))
					jposEntry.modifyPropertyValue(keys[i], value);
				else
					jposEntry.addProperty(keys[i], value);
			}
			saveAdvOption = true;
		}
		setVisible(false);
	}
}
