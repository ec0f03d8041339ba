/*
 * A small fixed-layout Swing dialog for choosing between two serial communication modules. It
 * stores the choice under the "serial" key of the "comms" properties. The constructor only builds
 * the widgets. init() must be called afterwards to select the radio button that matches the stored
 * value. Save writes the current selection back, then hides and disposes the dialog.
 */
package com.ap3.jpos.jclutility.editor;

import com.ap3.jpos.prop.PropUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.SystemUtils;

/**
 * Acts as the ActionListener for both of its own buttons and tells them apart by their action
 * command strings.
 */
public class CommSelectDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 9134223869536914521L;

	private final JPanel contentPanel = new JPanel();
	private final ButtonGroup buttonGroup_Serial = new ButtonGroup();
	private JRadioButton rdbtnSerialInternal;
	private JRadioButton rdbtnSerialOpen;
	
	public CommSelectDialog() {
		setResizable(false);
		setTitle("Communication module select");
		setBounds(100, 100, 308, 116);
		// With null layouts here and on the content panel, every child is placed only by the
		// absolute setBounds calls below.
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 306, 131);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		{
			JButton okButton = new JButton("Save");
			okButton.addActionListener(this);
			okButton.setBounds(66, 51, 82, 25);
			contentPanel.add(okButton);
			okButton.setActionCommand("Save");
			// Pressing Enter in the dialog therefore saves rather than closes.
			getRootPane().setDefaultButton(okButton);
		}
		{
			JButton cancelButton = new JButton("Close");
			cancelButton.addActionListener(this);
			cancelButton.setBounds(160, 51, 82, 25);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Close");
		}
		
		rdbtnSerialInternal = new JRadioButton("AP3");
		rdbtnSerialInternal.setBounds(98, 8, 82, 23);
		contentPanel.add(rdbtnSerialInternal);
		// Both serial buttons share one group, so selecting one clears the other; neither is
		// selected until init() runs.
		buttonGroup_Serial.add(rdbtnSerialInternal);
		
		rdbtnSerialOpen = new JRadioButton("3rd party");
		rdbtnSerialOpen.setBounds(192, 8, 102, 23);
		contentPanel.add(rdbtnSerialOpen);
		buttonGroup_Serial.add(rdbtnSerialOpen);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(12, 39, 282, 2);
		contentPanel.add(separator);
		
		JLabel lblSerial = new JLabel("Serial :  ");
		lblSerial.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSerial.setBounds(14, 12, 76, 15);
		contentPanel.add(lblSerial);
	}
	
	public void init(){
		updateViewFromProperties();
	}

	private void updateViewFromProperties() {
		// The stored value is read only on Linux. Elsewhere neither button gets selected, and a
		// later Save writes "open" because the internal button is not selected.
		if(SystemUtils.IS_OS_LINUX){
			String serialCommsType = PropUtil.getValueFromFile("comms", "serial", "open");
			// A missing value defaults to "open". Any stored value other than "open" (case
			// ignored), including "internal", selects the internal button.
			if(serialCommsType.equalsIgnoreCase("open"))
				rdbtnSerialOpen.setSelected(true);
			else
				rdbtnSerialInternal.setSelected(true);
		}
		
	}
	
	private void saveProperties (){
		Properties prop = new Properties();
		// Mirrors the read side: "internal" only when that button is chosen, otherwise "open".
		String serialValue = rdbtnSerialInternal.isSelected() ? "internal" : "open" ;
		prop.setProperty("serial", serialValue);
		PropUtil.writeProperties("comms", prop);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// These strings must match the setActionCommand values set in the constructor; any other
		// command is ignored.
		if(e.getActionCommand().equals("Save")){
			saveProperties();
			setVisible(false);
			dispose();
		}else if(e.getActionCommand().equals("Close")){
			setVisible(false);
			dispose();
		}
	}
}
