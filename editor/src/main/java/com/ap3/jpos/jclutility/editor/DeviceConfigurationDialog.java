/*
 * Edits the communication settings of one JposEntry in a modal Swing dialog and, on save, writes
 * them back into the entry and tells registered listeners. The caller sets a mode with setMode,
 * then passes an entry and the list of existing logical names to setJposEntry, which reads the
 * entry into the widgets; after that the dialog is shown. Five radio buttons pick the interface,
 * and only those allowed by the SupportIF bit mask in the device properties are enabled;
 * updateInterfaceSetting then shows just the widgets for the chosen one. Save and Check Health
 * validate the logical name and network fields, copy the view into the entry, fill category
 * defaults for new MSR and POSPrinter entries, and fire a PortConfigurationSavedEvent. Windows and
 * other systems use different port widgets and different USB property names.
 */
package com.ap3.jpos.jclutility.editor;

import com.ap3.comms.PortManager;
import com.ap3.jpos.jclutility.editor.constant.JCLUtilityConst;
import com.ap3.jpos.jclutility.editor.event.PortConfigurationSavedEvent;
import com.ap3.jpos.jclutility.editor.event.PortConfigurationSavedEventListener;
import com.ap3.jpos.jclutility.editor.xml.JposEntry;
import com.ap3.jpos.prop.PropUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.SystemUtils;

/**
 * The dialog is its own ActionListener for every button and radio button, and actionPerformed
 * dispatches on the action command, which for each of them is its label text.
 */
public class DeviceConfigurationDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtDeviceName;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton rdbtnSerial;
	private JRadioButton rdbtnBluetooth;
	private JRadioButton rdbtnUsb;
	private JRadioButton rdbtnEthernet;
	private JRadioButton rdbtnWirelesslan;
	private JComboBox cbBoxBitLength;
	private JComboBox cbBoxParity;
	private JComboBox cbBoxStopBits;
	private JComboBox cbBoxFlowControl;
	private JButton btnCheckHealth;
	private JCheckBox chckBinary;
	private JCheckBox chckLog;
	private JComboBox cbBoxPortName;
	private JComboBox cbBoxBaudRate;
	private JLabel lblPortName;
	private JLabel lblBaudRate;
	private JLabel lblBitLength;
	private JLabel lblParity;
	private JLabel lblStopBits;
	private JLabel lblFlowControl;
	private JLabel lblTcpPort;
	private JLabel lblIpAddress;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * deviceName and logicalDeviceName are package fields that no code in this class reads or
	 * writes.
	 */
	String deviceName;
	String logicalDeviceName;
	/**
	 * Set from the entry's deviceCategory property in setJposEntry; it chooses the device property
	 * namespace for every PropUtil lookup and the MSR or POSPrinter branch in saveJposEntry.
	 */
	String deviceCategory;	
	/**
	 * Read once in the constructor from the comms file; the value "ibm" makes non-Windows port
	 * defaults COM1 instead of ttyS0, and on Linux the value is copied into the entry as
	 * SerialComm on every save.
	 */
	private String serialComms;
	
	
	public DeviceConfigurationDialog() {

		setTitle("Device Configuration");
		setResizable(false);
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 418, 320);
		// Null layouts are used throughout, so each component is placed only by setBounds; several
		// widgets occupy the same spot (port combo, COM text field, IP field, USB list and USB
		// text field near x=98, y=94), and updateInterfaceSetting keeps just one of each
		// overlapping group visible.
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 412, 258);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		
		// The placeholder text is replaced by the entry's logical device name as soon as
		// setJposEntry runs.
		txtLDN = new JTextField();
		txtLDN.setText("defaultPOSPrinter");
		txtLDN.setHorizontalAlignment(SwingConstants.LEFT);
		txtLDN.setBounds(220, 33, 180, 21);
		contentPanel.add(txtLDN);
		txtLDN.setColumns(10);
		
		Component verticalStrut = Box.createVerticalStrut(20);
		// The strut at x=201 splits the panel into a left column for interface settings and a
		// right column for the logical name, output buffer and Check Health.
		verticalStrut.setBounds(201, 0, 7, 258);
		contentPanel.add(verticalStrut);

		JLabel lblLogicalDeviceNameldn = new JLabel("Logical Device Name(LDN)");
		lblLogicalDeviceNameldn.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblLogicalDeviceNameldn.setBounds(220, 13, 180, 15);
		contentPanel.add(lblLogicalDeviceNameldn);

		txtDeviceName = new JTextField();
		// Read-only; it is filled from the entry's NAME property and is also the device key for
		// every device property lookup, so its text must be set before those lookups run.
		txtDeviceName.setEditable(false);
		txtDeviceName.setHorizontalAlignment(SwingConstants.CENTER);
		txtDeviceName.setText("");
		txtDeviceName.setBounds(12, 33, 177, 21);
		contentPanel.add(txtDeviceName);
		txtDeviceName.setColumns(10);

		JLabel lblDeviceName = new JLabel("Device Name");
		lblDeviceName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblDeviceName.setBounds(12, 13, 84, 15);
		contentPanel.add(lblDeviceName);

		lblBitLength = new JLabel("Bit Length");
		lblBitLength.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblBitLength.setBounds(12, 147, 74, 15);
		contentPanel.add(lblBitLength);

		lblStopBits = new JLabel("Stop Bit(s)");
		lblStopBits.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblStopBits.setBounds(12, 197, 74, 15);
		contentPanel.add(lblStopBits);

		lblFlowControl = new JLabel("Flow Control");
		lblFlowControl.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblFlowControl.setBounds(12, 222, 84, 15);
		contentPanel.add(lblFlowControl);

		lblOutputBuffer = new JLabel("Output Buffer");
		lblOutputBuffer.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblOutputBuffer.setBounds(220, 120, 101, 18);
		contentPanel.add(lblOutputBuffer);

		chckLog = new JCheckBox("Log");
		// Log and Binary are hidden, but their state is still loaded from the entry and written
		// back on every save.
		chckLog.setVisible(false);
		chckLog.setBounds(220, 189, 76, 23);
		contentPanel.add(chckLog);

		chckBinary = new JCheckBox("Binary");
		chckBinary.setVisible(false);
		chckBinary.setBounds(305, 189, 76, 23);
		contentPanel.add(chckBinary);

		txtOutputBuffer = new JTextField();
		txtOutputBuffer.setHorizontalAlignment(SwingConstants.LEFT);
		txtOutputBuffer.setColumns(10);
		txtOutputBuffer.setBounds(322, 119, 78, 21);
		contentPanel.add(txtOutputBuffer);

		// Field initializers run before the constructor body, so the ACTIONCMD constants and the
		// listener vector declared further down are already set here.
		btnCheckHealth = new JButton(ACTIONCMD_CHECKHEALTH);
		btnCheckHealth.addActionListener(this);
		btnCheckHealth.setBounds(220, 217, 180, 25);
		contentPanel.add(btnCheckHealth);

		lblIpAddress = new JLabel("IP Address");
		lblIpAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblIpAddress.setBounds(12, 97, 74, 15);
		contentPanel.add(lblIpAddress);

		lblTcpPort = new JLabel("TCP Port");
		lblTcpPort.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblTcpPort.setBounds(12, 122, 74, 15);
		contentPanel.add(lblTcpPort);
		
		txtCOMPortName = new JTextField();
		txtCOMPortName.setBounds(98, 95, 101, 19);
		contentPanel.add(txtCOMPortName);
		txtCOMPortName.setColumns(10);

		cbBoxBitLength = new JComboBox(JCLUtilityConst.RS232_DATA_BITS_VALUES);
		cbBoxBitLength.setBounds(98, 144, 101, 21);
		contentPanel.add(cbBoxBitLength);

		cbBoxParity = new JComboBox(JCLUtilityConst.RS232_PARITY_VALUES);
		cbBoxParity.setBounds(98, 169, 101, 21);
		contentPanel.add(cbBoxParity);

		cbBoxBaudRate = new JComboBox(JCLUtilityConst.RS232_BAUD_RATE_VALUES);
		cbBoxBaudRate.setBounds(98, 119, 101, 21);
		contentPanel.add(cbBoxBaudRate);
		
		// The port count comes from the RS232 portrange property, with "2" as the default; a value
		// of 4 gives the list COM1 to COM4, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		int portCount = Integer.parseInt(PropUtil.getPropertyValue("com.ap3.jpos.prop.", "portrange", "RS232", "2"));
		this.serialComms = PropUtil.getValueFromFile("comms", "serial", "open");
		
		RS232_PORT_VALUES = new String[portCount];
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		if(SystemUtils.IS_OS_WINDOWS){
			for(int i=0; i<RS232_PORT_VALUES.length; i++) {
				RS232_PORT_VALUES[i] = "COM"+(i+1);
				model.addElement(RS232_PORT_VALUES[i]);
			}
		}else{
			if(serialComms.equals("ibm")){
				txtCOMPortName.setText("COM1");
			}else{
				txtCOMPortName.setText("ttyS0");
			}
		}
		cbBoxPortName = new JComboBox(model);
		// Editable, so a Windows user can type a port name beyond the generated COMn range, and
		// setSelectedItem accepts any stored name.
		cbBoxPortName.setEditable(true);
		cbBoxPortName.setBounds(98, 94, 101, 21);
		cbBoxPortName.setModel(model);
		contentPanel.add(cbBoxPortName);

		cbBoxStopBits = new JComboBox(JCLUtilityConst.RS232_STOP_BITS_VALUES);
		cbBoxStopBits.setBounds(98, 194, 101, 21);
		contentPanel.add(cbBoxStopBits);

		cbBoxFlowControl = new JComboBox(JCLUtilityConst.RS232_FLOW_CONTROL_VALUES);
		cbBoxFlowControl.setBounds(98, 219, 101, 21);
		contentPanel.add(cbBoxFlowControl);

		rdbtnSerial = new JRadioButton("Serial");
		rdbtnSerial.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnSerial);
		rdbtnSerial.addActionListener(this);
		rdbtnSerial.setBounds(8, 60, 63, 23);
		contentPanel.add(rdbtnSerial);

		rdbtnBluetooth = new JRadioButton("Bluetooth");
		rdbtnBluetooth.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnBluetooth);
		rdbtnBluetooth.addActionListener(this);
		rdbtnBluetooth.setBounds(69, 60, 92, 23);
		contentPanel.add(rdbtnBluetooth);

		rdbtnUsb = new JRadioButton("USB");
		rdbtnUsb.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnUsb);
		rdbtnUsb.addActionListener(this);
		rdbtnUsb.setBounds(158, 60, 57, 23);
		contentPanel.add(rdbtnUsb);

		rdbtnEthernet = new JRadioButton("Ethernet");
		rdbtnEthernet.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnEthernet);
		rdbtnEthernet.addActionListener(this);
		rdbtnEthernet.setBounds(212, 60, 84, 23);
		contentPanel.add(rdbtnEthernet);

		rdbtnWirelesslan = new JRadioButton("WirelessLAN");
		rdbtnWirelesslan.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnWirelesslan);
		rdbtnWirelesslan.addActionListener(this);
		rdbtnWirelesslan.setBounds(295, 60, 110, 23);
		contentPanel.add(rdbtnWirelesslan);

		txtTcpPort = new JTextField();
		txtTcpPort.setText("9100");
		txtTcpPort.setHorizontalAlignment(SwingConstants.LEFT);
		txtTcpPort.setColumns(10);
		txtTcpPort.setBounds(97, 119, 92, 21);
		contentPanel.add(txtTcpPort);

		txtIPAddress = new JTextField();
		txtIPAddress.setHorizontalAlignment(SwingConstants.LEFT);
		txtIPAddress.setColumns(10);
		txtIPAddress.setBounds(97, 94, 111, 21);
		contentPanel.add(txtIPAddress);

		lblBaudRate = new JLabel("Baud Rate");
		lblBaudRate.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblBaudRate.setBounds(12, 122, 74, 15);
		contentPanel.add(lblBaudRate);

		lblPortName = new JLabel("Port Name");
		lblPortName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblPortName.setBounds(12, 97, 74, 15);
		contentPanel.add(lblPortName);
		
		separator = new JSeparator();
		separator.setBounds(0, 58, 412, 3);
		contentPanel.add(separator);
		
		// Left-aligned renderer for the USB port list, whose entries are long device names.
		DefaultListCellRenderer dlcr = new DefaultListCellRenderer();   
		dlcr.setHorizontalAlignment(DefaultListCellRenderer.LEFT);
		
		txtUsbPortName = new JTextField();
		txtUsbPortName.setBounds(98, 95, 302, 19);
		contentPanel.add(txtUsbPortName);
		txtUsbPortName.setColumns(10);
		// Starts empty; updateUsbDeviceList fills it from a port search each time the USB view is
		// loaded.
		cbBoxUsbPortList = new JComboBox(new Object[]{});
		cbBoxUsbPortList.setDoubleBuffered(true);
		cbBoxUsbPortList.setBounds(98, 94, 302, 21);
		cbBoxUsbPortList.setRenderer(dlcr);
		contentPanel.add(cbBoxUsbPortList);
		
		lblParity = new JLabel("Parity");
		lblParity.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblParity.setBounds(12, 172, 74, 15);
		contentPanel.add(lblParity);

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBounds(0, 259, 412, 32);
			getContentPane().add(buttonPane);
			buttonPane.setLayout(null);
			{
				okButton = new JButton(ACTIONCMD_SAVE);
				okButton.setBounds(171, 5, 96, 25);
				okButton.addActionListener(this);
				buttonPane.add(okButton);
				// Pressing Enter in the dialog triggers Save.
				getRootPane().setDefaultButton(okButton);
			}
			{
				cancelButton = new JButton(ACTIONCMD_CLOSE);
				cancelButton.setBounds(279, 5, 96, 25);
				cancelButton.addActionListener(this);
				buttonPane.add(cancelButton);

			}
			{
				btnAdvanced = new JButton(ACTIONCMD_ADVANCED);
				btnAdvanced.addActionListener(this);
				btnAdvanced.setBounds(12, 5, 115, 25);
				buttonPane.add(btnAdvanced);
			}
		}
	}

	/**
	 * Listeners receive one event per successful save, in the order they were added.
	 */
	private Vector<PortConfigurationSavedEventListener> listeners =	new Vector<PortConfigurationSavedEventListener>();

	/**
	 * Vector.addElement does not reject duplicates, so a listener added twice is notified twice
	 * per save.
	 */
	public void addListener(PortConfigurationSavedEventListener listener) {
		listeners.addElement(listener);
	}

	/*
	 * This method removes a registered listener.
	 */
	public void removeListener(PortConfigurationSavedEventListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Mode 1 makes saveJposEntry count every name in deviceList as a duplicate and turns on the
	 * MSR and POSPrinter default filling; every mode value is also passed on in the saved event.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Must be called before the dialog is shown and before any action: all load and save methods
	 * dereference jposEntry and deviceList. Each call rebuilds the Windows port list, so a changed
	 * portrange property takes effect on the next entry.
	 */
	public void setJposEntry(JposEntry entry, Vector<String> deviceList) {
		this.jposEntry = entry;
		this.deviceList = deviceList;
		
		if(SystemUtils.IS_OS_WINDOWS){
				
			int portCount = Integer.parseInt(PropUtil.getPropertyValue("com.ap3.jpos.prop.", "portrange",
				"RS232", "2"));
	
			RS232_PORT_VALUES = new String[portCount];
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			for(int i=0; i<RS232_PORT_VALUES.length; i++) {
				RS232_PORT_VALUES[i] = "COM"+(i+1);
				model.addElement(RS232_PORT_VALUES[i]);
			}
			cbBoxPortName.setModel(model);
		}else{
			if(serialComms.equals("ibm")){
				txtCOMPortName.setText("COM1");
			}else{
				txtCOMPortName.setText("ttyS0");
			}
		}
		// deviceCategory must be set before the common view is loaded, because the SupportIF and
		// buffer size lookups there are keyed by category.
		deviceCategory = this.jposEntry.getPropertyValue("deviceCategory");
		updateCommonViewFromJposEntry();
	}

	/**
	 * A new event holding this dialog, the current mode and the entry is built for each listener.
	 */
	private void firePortConfigurationSaved(JposEntry entry) {
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).portConfigurationSaved(new PortConfigurationSavedEvent(this, mode, entry));
	}

	/**
	 * First hides every interface widget, then shows the set for one code: 1 serial, 2 Bluetooth,
	 * 4 USB, 8 Ethernet, 16 wireless LAN, the same bit values as SupportIF. Any other code leaves
	 * everything hidden and the radio selection unchanged.
	 */
	private void updateInterfaceSetting(int portType) {

		lblPortName.setVisible(false);
		cbBoxPortName.setVisible(false);
		txtCOMPortName.setVisible(false);
		lblBaudRate.setVisible(false);
		cbBoxBaudRate.setVisible(false);
		lblBitLength.setVisible(false);
		cbBoxBitLength.setVisible(false);
		lblParity.setVisible(false);
		cbBoxParity.setVisible(false);
		lblStopBits.setVisible(false);
		cbBoxStopBits.setVisible(false);
		lblFlowControl.setVisible(false);
		cbBoxFlowControl.setVisible(false);

		lblIpAddress.setVisible(false);
		txtIPAddress.setVisible(false);
		lblTcpPort.setVisible(false);
		txtTcpPort.setVisible(false);

		cbBoxUsbPortList.setVisible(false);
		// The USB list is emptied on every call, so whoever calls with code 4 must refill it
		// through updateUsbDeviceList afterwards.
		cbBoxUsbPortList.removeAllItems();
		txtUsbPortName.setVisible(false);
		
		if (portType == 1) { // serial
			lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS){
				cbBoxPortName.setVisible(true);	
			} else {
				txtCOMPortName.setVisible(true);
			}
			lblBaudRate.setVisible(true);
			cbBoxBaudRate.setVisible(true);
			lblBitLength.setVisible(true);
			cbBoxBitLength.setVisible(true);
			lblParity.setVisible(true);
			cbBoxParity.setVisible(true);
			lblStopBits.setVisible(true);
			cbBoxStopBits.setVisible(true);
			lblFlowControl.setVisible(true);
			cbBoxFlowControl.setVisible(true);

			// Selecting the radio here keeps the button group matched to the view when the call
			// comes from loading code rather than a click.
			rdbtnSerial.setSelected(true);

		} else if (portType == 2) { // bluetooth
			lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS){
				cbBoxPortName.setVisible(true);	
			} else {
				txtCOMPortName.setVisible(true);
			}
			lblBaudRate.setVisible(true);
			cbBoxBaudRate.setVisible(true);
			lblBitLength.setVisible(true);
			cbBoxBitLength.setVisible(true);
			lblParity.setVisible(true);
			cbBoxParity.setVisible(true);
			lblStopBits.setVisible(true);
			cbBoxStopBits.setVisible(true);
			lblFlowControl.setVisible(true);
			cbBoxFlowControl.setVisible(true);

			rdbtnBluetooth.setSelected(true);

		} else if (portType == 4) { // USB
			lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS){
				cbBoxUsbPortList.setVisible(true);
			} else {
				txtUsbPortName.setVisible(true);
			}

			rdbtnUsb.setSelected(true);
		} else if (portType == 8) { // Ethernet
			lblIpAddress.setVisible(true);
			txtIPAddress.setVisible(true);
			lblTcpPort.setVisible(true);
			txtTcpPort.setVisible(true);

			rdbtnEthernet.setSelected(true);
		} else if (portType == 16) { // Wirelesslan
			lblIpAddress.setVisible(true);
			txtIPAddress.setVisible(true);
			lblTcpPort.setVisible(true);
			txtTcpPort.setVisible(true);

			rdbtnWirelesslan.setSelected(true);
		}
	}

	/**
	 * Fills the output buffer field from the device property for the selected radio. The defaults
	 * are 8192 for serial, Bluetooth and Ethernet and 4096 for USB; wireless LAN reads the
	 * EthernetBufSize key with a 4096 default, and with no radio selected the field is set to an
	 * empty string.
	 */
	private void updateOutputBufferSizeFromProperties() {

		String size = "";
		if (rdbtnSerial.isSelected()) {
			size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
					txtDeviceName.getText(), "SerialBufSize", "8192");
		} else if (rdbtnBluetooth.isSelected()) {
			size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
					txtDeviceName.getText(), "BluetoothBufSize", "8192");
		} else if (rdbtnUsb.isSelected()) {
			size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
					txtDeviceName.getText(), "UsbBufSize", "4096");
		} else if (rdbtnEthernet.isSelected()) {
			size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
					txtDeviceName.getText(), "EthernetBufSize", "8192");
		} else if (rdbtnWirelesslan.isSelected()) {
			size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
					txtDeviceName.getText(), "EthernetBufSize", "4096");
		}
		txtOutputBuffer.setText(size);
	}

	/**
	 * Radios are disabled first and only the interfaces in SupportIF are enabled again, so
	 * switching entries never carries over the previous device's choices.
	 */
	private void updateCommonViewFromJposEntry() {
		
		// Initialize Device usable interface
		rdbtnSerial.setEnabled(false);
		rdbtnBluetooth.setEnabled(false);
		rdbtnUsb.setEnabled(false);
		rdbtnEthernet.setEnabled(false);
		rdbtnWirelesslan.setEnabled(false);

		String productName = this.jposEntry.getPropertyValue("NAME");

		txtDeviceName.setText(productName);
		
		txtLDN.setText(this.jposEntry.getLogicalDeviceName());

		String deviceBus = this.jposEntry.getPropertyValue("deviceBus");

		// SupportIF is a bit mask with default 13 = 1 + 4 + 8, which enables Serial, USB and
		// Ethernet but not Bluetooth or wireless LAN. When deviceBus is empty, the lowest
		// supported bit wins, so 13 gives "Serial" and a mask of 16 alone gives "Ethernet".
		int supportedIF = Integer.parseInt(PropUtil.getDevicePropertyValue(this.deviceCategory,
				"com.ap3.jpos.device.prop.", this.txtDeviceName.getText(), "SupportIF", "13"));
		if ((supportedIF & 1) == 1) {
			if (deviceBus.equals(""))
				deviceBus = "Serial";
			rdbtnSerial.setEnabled(true);
		}
		if ((supportedIF & 2) == 2) {
			if (deviceBus.equals(""))
				deviceBus = "Bluetooth";
			rdbtnBluetooth.setEnabled(true);
		}
		if ((supportedIF & 4) == 4) {
			if (deviceBus.equals(""))
				deviceBus = "USB";
			rdbtnUsb.setEnabled(true);
		}
		if ((supportedIF & 8) == 8) {
			if (deviceBus.equals(""))
				deviceBus = "Ethernet";
			rdbtnEthernet.setEnabled(true);
		}
		if ((supportedIF & 16) == 16) {
			if (deviceBus.equals(""))
				deviceBus = "Ethernet";
			rdbtnWirelesslan.setEnabled(true);
		}

		// A deviceBus other than these four strings skips updateInterfaceSetting, so widget
		// visibility and the selected radio stay as they were before.
		if (deviceBus.equals("Serial")) {
			updateInterfaceSetting(1);
			updateRS232ViewFromJposEntry();
		} else if (deviceBus.equals("Bluetooth")) {
			updateInterfaceSetting(2);
			updateRS232ViewFromJposEntry();
		} else if (deviceBus.equals("USB")) {
			updateInterfaceSetting(4);
			updateUSBViewFromJposEntry();
		} else if (deviceBus.equals("Ethernet")) {
			String WirelessString = "";
			if (this.jposEntry.hasPropertyWithName("Wireless"))
				WirelessString = this.jposEntry.getPropertyValue("Wireless");
			if (WirelessString.equals(""))
				WirelessString = Boolean.toString(!rdbtnEthernet.isEnabled());

			// A missing or empty Wireless property counts as false, so the plain Ethernet view is
			// shown, unless the device has wireless LAN alone.
			if (Boolean.parseBoolean(WirelessString)) {
				updateInterfaceSetting(16);
			} else {
				updateInterfaceSetting(8);
			}
			updateEthernetViewFromJposEntry();
		}

		// Output buffer
		if (this.jposEntry.hasPropertyWithName("OutputBufferSize")) {
			txtOutputBuffer.setText(this.jposEntry.getPropertyValue("OutputBufferSize"));
		} else {
			updateOutputBufferSizeFromProperties();
		}

		// Log, Binary
		if (this.jposEntry.hasPropertyWithName("Log")) {
			chckLog.setSelected(Boolean.parseBoolean(this.jposEntry.getPropertyValue("Log")));
		}
		
		if (this.jposEntry.hasPropertyWithName("Binary")) {
			chckBinary.setSelected(Boolean.parseBoolean(this.jposEntry.getPropertyValue("Binary")));
		}
	}

	/**
	 * Reads the six serial properties, each defaulting to an empty string when absent, and shows
	 * them in the serial widgets.
	 */
	private void updateRS232ViewFromJposEntry() {

		String portNameString = "";
		String baudRateString = "";
		String dataBitsString = "";
		String parityString = "";
		String stopBitsString = "";
		String flowControlString = "";

		if (this.jposEntry.hasPropertyWithName("portName"))
			portNameString = this.jposEntry.getPropertyValue("portName");
		if (this.jposEntry.hasPropertyWithName("baudRate"))
			baudRateString = this.jposEntry.getPropertyValue("baudRate");
		if (this.jposEntry.hasPropertyWithName("dataBits"))
			dataBitsString = this.jposEntry.getPropertyValue("dataBits");
		if (this.jposEntry.hasPropertyWithName("parity"))
			parityString = this.jposEntry.getPropertyValue("parity");
		if (this.jposEntry.hasPropertyWithName("stopBits"))
			stopBitsString = this.jposEntry.getPropertyValue("stopBits");
		if (this.jposEntry.hasPropertyWithName("flowControl"))
			flowControlString = this.jposEntry.getPropertyValue("flowControl");

		// An entry with no port name gets the default: COM1 on Windows, and on other systems COM1
		// when serial comms is "ibm", otherwise ttyS0. The port name is then shown.
		if (portNameString.equals("")){
			if (SystemUtils.IS_OS_WINDOWS) {
				portNameString = "COM1";
			} else {
				if (serialComms.equals("ibm")) {
					portNameString = "COM1";
				} else {
					portNameString = "ttyS0";
				}
			}
		}
		if (SystemUtils.IS_OS_WINDOWS)
			cbBoxPortName.setSelectedItem(portNameString);
		else
			txtCOMPortName.setText(portNameString);
		// These combos are not editable, so setSelectedItem ignores a value that is not in their
		// list, including the empty default, and the previous selection stays.
		cbBoxBaudRate.setSelectedItem(baudRateString);
		cbBoxBitLength.setSelectedItem(dataBitsString);
		cbBoxParity.setSelectedItem(parityString);
		cbBoxStopBits.setSelectedItem(stopBitsString);
		cbBoxFlowControl.setSelectedItem(flowControlString);
	}

	/**
	 * VID and PID are looked up under the upper-case key, then the lower-case key, then the device
	 * property default of "". The device name key is UsbDeviceName on Windows and PNP_NAME
	 * elsewhere, each also tried in lower case.
	 */
	private void updateUSBViewFromJposEntry() {

		String vidString = "";
		
		if (this.jposEntry.hasPropertyWithName("VID")) {
			vidString = this.jposEntry.getPropertyValue("VID");
		} else if (this.jposEntry.hasPropertyWithName("VID".toLowerCase())) {
			vidString = this.jposEntry.getPropertyValue("VID".toLowerCase());
		} else {
			vidString = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
					this.txtDeviceName.getText(), "VID", "");
		}

		String pidString = "";
		if (this.jposEntry.hasPropertyWithName("PID")) {
			pidString = this.jposEntry.getPropertyValue("PID");
		} else if (this.jposEntry.hasPropertyWithName("PID".toLowerCase())) {
			pidString = this.jposEntry.getPropertyValue("PID".toLowerCase());
		} else {
			pidString = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
					this.txtDeviceName.getText(), "PID", "");
		}

		String usbDeviceName = "";
		if(SystemUtils.IS_OS_WINDOWS){
			if (this.jposEntry.hasPropertyWithName("UsbDeviceName")) {
				usbDeviceName = this.jposEntry.getPropertyValue("UsbDeviceName");
			} else if (this.jposEntry.hasPropertyWithName("UsbDeviceName".toLowerCase())) {
				usbDeviceName = this.jposEntry.getPropertyValue("UsbDeviceName".toLowerCase());
			}
		} else {
			if (this.jposEntry.hasPropertyWithName("PNP_NAME")) {
				usbDeviceName = this.jposEntry.getPropertyValue("PNP_NAME");
			} else if (this.jposEntry.hasPropertyWithName("PNP_NAME".toLowerCase())) {
				usbDeviceName = this.jposEntry.getPropertyValue("PNP_NAME".toLowerCase());
			}
		}
		
		// When no connected port matches, the view falls back to the first supported interface in
		// the order serial, Bluetooth, Ethernet, wireless LAN. If USB is the only supported
		// interface, no branch runs, and the USB view stays with an empty list.
		if (!updateUsbDeviceList(usbDeviceName, vidString, pidString)) {

			JOptionPane.showMessageDialog(this, "Not connected device.");
			int supportedIF = Integer.parseInt(PropUtil.getDevicePropertyValue(this.deviceCategory,
					"com.ap3.jpos.device.prop.", this.txtDeviceName.getText(), "SupportIF", "13"));
			if ((supportedIF & 1) == 1) {
				updateInterfaceSetting(1);
				updateRS232ViewFromJposEntry();
			} else if ((supportedIF & 2) == 2) {
				updateInterfaceSetting(2);
				updateRS232ViewFromJposEntry();
			} else if ((supportedIF & 8) == 8) {
				updateInterfaceSetting(8);
				updateEthernetViewFromJposEntry();
			} else if ((supportedIF & 16) == 16) {
				updateInterfaceSetting(16);
				updateEthernetViewFromJposEntry();
			}
		}
	}

	/**
	 * Windows only: characters 4 to 7 of vid and pid are passed to searchUsbPort, so a stored pair
	 * such as "vid_1234" and "pid_5678" searches for "1234" and "5678"; shorter ids find no port.
	 * Returns true only if a listed port matches the stored device name. Non-Windows always
	 * returns true.
	 */
	private boolean updateUsbDeviceList(String usbDeviceName,String vid, String pid) {
		PortManager port = PortManager.getInstance();
		boolean hasSameDevice = false;
		
		if(SystemUtils.IS_OS_WINDOWS){
			cbBoxUsbPortList.removeAllItems();
			// Both ids need at least eight characters for the substring below; shorter ones return
			// false before any search.
			if (vid.length() < 8 || pid.length() < 8)
				return false;
			
			String[] usbList = port.searchUsbPort(vid.substring(4, 8), pid.substring(4, 8));
			
			if (usbList == null)
				return false;
	
			
			// A port is listed only if its name contains both full stored ids, ignoring case. When
			// no device name was stored, the first listed port becomes the name to match.
			for (String usbPortName : usbList) {
				try {
					if (usbPortName.toUpperCase().contains(vid.toUpperCase()) 
							&& usbPortName.toUpperCase().contains(pid.toUpperCase())) {
						cbBoxUsbPortList.addItem(usbPortName);
						if (usbDeviceName.equals("")) {
							usbDeviceName = usbPortName;
						}
					}
					
					// The match compares the first 25 characters ignoring case and runs for every
					// returned port, listed or not. A name shorter than 25 characters throws an
					// exception that skips only that comparison, so a port already added stays
					// listed.
					if (usbDeviceName.substring(0,25).equalsIgnoreCase(usbPortName.substring(0,25))) {
						cbBoxUsbPortList.setSelectedItem(usbPortName);
						hasSameDevice = true;
					}
				} catch (IndexOutOfBoundsException iobex) {
					continue;
				}
			}		
			return hasSameDevice;
		} else {
			// On systems other than Windows no search is made; the stored name is shown as it is,
			// and the result is always true.
			txtUsbPortName.setText(usbDeviceName);
			return true;
		}		
	}

	/**
	 * An absent ipAddr leaves the IP field empty, and an absent or empty socPort shows 9100.
	 */
	private void updateEthernetViewFromJposEntry() {

		String ipAddressString = "";
		String socketPortString = "";

		if (this.jposEntry.hasPropertyWithName("ipAddr"))
			ipAddressString = this.jposEntry.getPropertyValue("ipAddr");
		if (this.jposEntry.hasPropertyWithName("socPort"))
			socketPortString = this.jposEntry.getPropertyValue("socPort");

		if (socketPortString.equals(""))
			socketPortString = "9100";
		txtIPAddress.setText(ipAddressString);
		txtTcpPort.setText(socketPortString);
	}

	/**
	 * Every property is modified if present and otherwise added, so the entry never gets a second
	 * copy of a key. Wireless LAN is stored as deviceBus "Ethernet" and told apart by the Wireless
	 * flag that updateJposEntryFromEthernetView writes; with no radio selected, the bus falls
	 * through to "USB".
	 */
	private void updateJposEntryFromCommonView() {
		
		if (this.jposEntry.hasPropertyWithName("NAME")) {
			this.jposEntry.modifyPropertyValue("NAME", txtDeviceName.getText());
		} else {
			this.jposEntry.addProperty("NAME", txtDeviceName.getText());
		}
		
		if (this.jposEntry.hasPropertyWithName("logicalName")) {
			this.jposEntry.modifyPropertyValue("logicalName", txtLDN.getText());
		} else {
			this.jposEntry.addProperty("logicalName", txtLDN.getText());
		}
		
		String deviceBusName = "";
		if (rdbtnSerial.isSelected()) {
			deviceBusName = "Serial";
		} else if (rdbtnBluetooth.isSelected()) {
			deviceBusName = "Bluetooth";
		} else if (rdbtnEthernet.isSelected()) {
			deviceBusName = "Ethernet";
		} else if (rdbtnWirelesslan.isSelected()) {
			deviceBusName = "Ethernet";
		} else {
			deviceBusName = "USB";
		}

		if (this.jposEntry.hasPropertyWithName("deviceBus")) {
			this.jposEntry.modifyPropertyValue("deviceBus", deviceBusName);
		} else {
			this.jposEntry.addProperty("deviceBus", deviceBusName);
		}

		// The buffer size is stored as typed, with no numeric check.
		if (this.jposEntry.hasPropertyWithName("OutputBufferSize")) {
			this.jposEntry.modifyPropertyValue("OutputBufferSize", txtOutputBuffer.getText());
		} else {
			this.jposEntry.addProperty("OutputBufferSize", txtOutputBuffer.getText());
		}

		if (this.jposEntry.hasPropertyWithName("Log")) {
			this.jposEntry.modifyPropertyValue("Log", Boolean.toString(chckLog.isSelected()));
		} else {
			this.jposEntry.addProperty("Log", Boolean.toString(chckLog.isSelected()));
		}
		
		if (this.jposEntry.hasPropertyWithName("Binary")) {
			this.jposEntry.modifyPropertyValue("Binary", Boolean.toString(chckBinary.isSelected()));
		} else {
			this.jposEntry.addProperty("Binary", Boolean.toString(chckBinary.isSelected()));
		}
	}
	
	/**
	 * Only PNP_NAME is written on this path; any stored VID and PID stay as they were.
	 */
	private void updateJposEntryFromUSBViewforLinux(){
		
		String usbDeviceName = txtUsbPortName.getText();
		
		if (this.jposEntry.hasPropertyWithName("PNP_NAME")) {
			this.jposEntry.modifyPropertyValue("PNP_NAME", usbDeviceName);
		} else {
			this.jposEntry.addProperty("PNP_NAME", usbDeviceName);
		}
	}

	/**
	 * Requires a selected item containing "&", with at least eight characters before the first "&"
	 * and after it, or a runtime exception is thrown. The VID is the last eight characters of the
	 * first part and the PID the first eight of the second, both lower-cased: a first part ending
	 * "VID_1234" and a second starting "PID_5678" give "vid_1234" and "pid_5678", the form
	 * updateUsbDeviceList reads back.
	 */
	private void updateJposEntryFromUSBViewforWindow() {
		
		String[] usbInfo = cbBoxUsbPortList.getSelectedItem().toString().split("&");
		String vidString = usbInfo[0].substring(usbInfo[0].length()-8, usbInfo[0].length()).toLowerCase();
		String pidString = usbInfo[1].substring(0, 8).toLowerCase();

		if (this.jposEntry.hasPropertyWithName("VID")) {
			this.jposEntry.modifyPropertyValue("VID", vidString);
		} else {
			this.jposEntry.addProperty("VID", vidString);
		}
		
		if (this.jposEntry.hasPropertyWithName("PID")) {
			this.jposEntry.modifyPropertyValue("PID", pidString);
		} else {
			this.jposEntry.addProperty("PID", pidString);
		}

		String usbDeviceName = cbBoxUsbPortList.getSelectedItem().toString();
		if (this.jposEntry.hasPropertyWithName("UsbDeviceName")) {
			this.jposEntry.modifyPropertyValue("UsbDeviceName", usbDeviceName);
		} else {
			this.jposEntry.addProperty("UsbDeviceName", usbDeviceName);
		}
	}

	/**
	 * saveJposEntry calls this for every interface, so the serial values are stored whatever is
	 * selected; on Windows a null port selection would throw at toString.
	 */
	private void updateJposEntryFromRS232View() {
		
		String portNameString = "";
		if(SystemUtils.IS_OS_WINDOWS){
			portNameString = cbBoxPortName.getSelectedItem().toString();
		} else {
			portNameString = txtCOMPortName.getText();
		}
		
		String baudRateString = cbBoxBaudRate.getSelectedItem().toString();
		String dataBitsString = cbBoxBitLength.getSelectedItem().toString();
		String parityString = cbBoxParity.getSelectedItem().toString();
		String stopBitsString = cbBoxStopBits.getSelectedItem().toString();
		String flowControlString = cbBoxFlowControl.getSelectedItem().toString();

		if (this.jposEntry.hasPropertyWithName("portName")) {
			this.jposEntry.modifyPropertyValue("portName", portNameString);
		} else {
			this.jposEntry.addProperty("portName", portNameString);
		}
		
		if (this.jposEntry.hasPropertyWithName("baudRate")) {
			this.jposEntry.modifyPropertyValue("baudRate", baudRateString);
		} else {
			this.jposEntry.addProperty("baudRate", baudRateString);
		}
		
		if (this.jposEntry.hasPropertyWithName("dataBits")) {
			this.jposEntry.modifyPropertyValue("dataBits", dataBitsString);
		} else {
			this.jposEntry.addProperty("dataBits", dataBitsString);
		}
		
		if (this.jposEntry.hasPropertyWithName("parity")) {
			this.jposEntry.modifyPropertyValue("parity", parityString);
		} else {
			this.jposEntry.addProperty("parity", parityString);
		}
		
		if (this.jposEntry.hasPropertyWithName("stopBits")) {
			this.jposEntry.modifyPropertyValue("stopBits", stopBitsString);
		} else {
			this.jposEntry.addProperty("stopBits", stopBitsString);
		}
		
		if (this.jposEntry.hasPropertyWithName("flowControl")) {
			this.jposEntry.modifyPropertyValue("flowControl", flowControlString);
		} else {
			this.jposEntry.addProperty("flowControl", flowControlString);
		}
	}

	/**
	 * The emptiness checks apply only when Ethernet or wireless LAN is selected, and no format
	 * check is made. ipAddr, socPort and Wireless are written for every interface, and Wireless is
	 * "true" only while the wireless LAN radio is selected.
	 */
	private boolean updateJposEntryFromEthernetView() {
		
		String ipAddressString = txtIPAddress.getText();
		String socketPortString = txtTcpPort.getText();
		
		
		if (rdbtnEthernet.isSelected() || rdbtnWirelesslan.isSelected()) {
			if (ipAddressString.equals("")) {
				JOptionPane.showMessageDialog(this, "Input the IP Address.");
				return false;
			}
			if (socketPortString.equals("")) {
				JOptionPane.showMessageDialog(this, "Input the TCP port.");
				return false;
			}
		}
		
		if (this.jposEntry.hasPropertyWithName("ipAddr")) {
			this.jposEntry.modifyPropertyValue("ipAddr", ipAddressString);
		} else {
			this.jposEntry.addProperty("ipAddr", ipAddressString);
		}
		
		if (this.jposEntry.hasPropertyWithName("socPort")) {
			this.jposEntry.modifyPropertyValue("socPort", socketPortString);
		} else {
			this.jposEntry.addProperty("socPort", socketPortString);
		}
		
		if (this.jposEntry.hasPropertyWithName("Wireless")) {
			this.jposEntry.modifyPropertyValue("Wireless", Boolean.toString(rdbtnWirelesslan.isSelected()));
		} else {
			this.jposEntry.addProperty("Wireless", Boolean.toString(rdbtnWirelesslan.isSelected()));
		}
		
		return true;
	}
	
	/**
	 * Validation order: empty name, then duplicate, then the Ethernet fields. In mode 1 every name
	 * already in deviceList is a duplicate. In other modes the entry may keep its own current
	 * logicalName. Returns false when the entry is refused.
	 */
	private boolean saveJposEntry() {

		if (txtLDN.getText().equals("")){
			JOptionPane.showMessageDialog(this, "Logical name cannot be empty!","POS Config Tool",JOptionPane.INFORMATION_MESSAGE);
			return false;			
		}
		
		boolean duplicate = false;
		if(mode == 1) {
			if (deviceList.contains(txtLDN.getText())){
				duplicate = true;	
			}		
		} else {
			// The comparison uses the entry's logicalName before this save, which
			// updateJposEntryFromCommonView overwrites only after validation, so renaming an entry
			// back to its own name passes.
			if (!txtLDN.getText().equals(this.jposEntry.getPropertyValue("logicalName"))){
				if (deviceList.contains(txtLDN.getText())){
					duplicate = true;	
				}		
			} 
		}
		
		if (duplicate){
			JOptionPane.showMessageDialog(this, "Logical name cannot be duplicate!!","POS Config Tool",JOptionPane.INFORMATION_MESSAGE);
			return false;
		} 
		
		// The Ethernet fields are checked before anything else is written, so a refused entry is
		// left as it was.
		if (!updateJposEntryFromEthernetView())
			return false;		
		// Common and serial settings are written for every interface, and USB settings only when
		// USB is selected, using the OS-specific writer.
		updateJposEntryFromCommonView();
		updateJposEntryFromRS232View();
		if (rdbtnUsb.isSelected()) {
			if(SystemUtils.IS_OS_WINDOWS){
				updateJposEntryFromUSBViewforWindow();
			} else {
				updateJposEntryFromUSBViewforLinux();
			}
		}
		
		// For a mode-1 MSR entry, when the MSR advanced dialog's isSaveAdvOption returns false,
		// fixed values are written: CheckSentinel "true", Encryption "false", SentinelOption "0".
		if (this.deviceCategory.equalsIgnoreCase("MSR")
				&& !msrDialog.isSaveAdvOption()
				&& this.mode == 1) {

			if (this.jposEntry.hasPropertyWithName("CheckSentinel")) {
				this.jposEntry.modifyPropertyValue("CheckSentinel", "true");
			} else {
				this.jposEntry.addProperty("CheckSentinel", "true");
			}

			if (this.jposEntry.hasPropertyWithName("Encryption")) {
				this.jposEntry.modifyPropertyValue("Encryption", "false");
			} else {
				this.jposEntry.addProperty("Encryption", "false");
			}

			if (this.jposEntry.hasPropertyWithName("SentinelOption")) {
				this.jposEntry.modifyPropertyValue("SentinelOption", "0");
			} else {
				this.jposEntry.addProperty("SentinelOption", "0");
			}
		}

		// For a mode-1 POSPrinter entry, when the printer advanced dialog's isSaveAdvOption
		// returns false, each image setting is copied from the device properties only if that key
		// exists there, except MonoDithering, which is always written with a default of "0".
		if (this.deviceCategory.equalsIgnoreCase("POSPrinter")
				&& !printerDialog.isSaveAdvOption()
				&& this.mode == 1) {
			String deviceName = txtDeviceName.getText();

			String grayscale = "";
			if (PropUtil.hasKeyWithName(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName, "Grayscale")) {
				grayscale = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,
						"Grayscale", "0");
				if (this.jposEntry.hasPropertyWithName("Grayscale")) {
					this.jposEntry.modifyPropertyValue("Grayscale", grayscale);
				} else {
					this.jposEntry.addProperty("Grayscale", grayscale);
				}
			}

			String rle = "";
			if (PropUtil.hasKeyWithName(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,"RunLengthEnc")) {
				// The RunLengthEnc default is the Grayscale value read above, which is "" when the
				// device has no Grayscale key.
				rle = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,
						"RunLengthEnc", grayscale);
				if (this.jposEntry.hasPropertyWithName("RunLengthEnc")) {
					this.jposEntry.modifyPropertyValue("RunLengthEnc", rle);
				} else {
					this.jposEntry.addProperty("RunLengthEnc", rle);
				}
			}

			String splitcount = "";
			if (PropUtil.hasKeyWithName(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,"BitmapSplitCount")) {

				// The split count default depends on run-length encoding: 246 when rle is "1",
				// otherwise 0; rle stays "" when there is no RunLengthEnc key, giving 0.
				if (rle.equals("1")) {
					splitcount = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
							deviceName, "BitmapSplitCount", "246");
				} else {
					splitcount = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.",
							deviceName, "BitmapSplitCount", "0");
				}

				if (this.jposEntry.hasPropertyWithName("BitmapSplitCount")) {
					this.jposEntry.modifyPropertyValue("BitmapSplitCount", splitcount);
				} else {
					this.jposEntry.addProperty("BitmapSplitCount", splitcount);
				}
			}

			String initValue = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,
					"MonoDithering", "0");
			if (this.jposEntry.hasPropertyWithName("MonoDithering")) {
				this.jposEntry.modifyPropertyValue("MonoDithering", initValue);
			} else {
				this.jposEntry.addProperty("MonoDithering", initValue);
			}

			if (PropUtil.hasKeyWithName(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,"TwoColor")){
				initValue = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,
						"TwoColor", "0");
				if (this.jposEntry.hasPropertyWithName("TwoColor")) {
					this.jposEntry.modifyPropertyValue("TwoColor", initValue);
				} else {
					this.jposEntry.addProperty("TwoColor", initValue);
				}
			}

			if (PropUtil.hasKeyWithName(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,"Brightness")) {
				initValue = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,
						"Brightness", "0");
				if (this.jposEntry.hasPropertyWithName("Brightness")) {
					this.jposEntry.modifyPropertyValue("Brightness", initValue);
				} else {
					this.jposEntry.addProperty("Brightness", initValue);
				}
			}

			if (PropUtil.hasKeyWithName(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,"Threshold")) {
				initValue = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.ap3.jpos.device.prop.", deviceName,
						"Threshold", "127");
				if (this.jposEntry.hasPropertyWithName("Threshold")) {
					this.jposEntry.modifyPropertyValue("Threshold", initValue);
				} else {
					this.jposEntry.addProperty("Threshold", initValue);
				}
			}

		}
		
		// Only on Linux is the serial comms setting from the comms file recorded in the entry.
		if(SystemUtils.IS_OS_LINUX){
			if (this.jposEntry.hasPropertyWithName("SerialComm")) {
				this.jposEntry.modifyPropertyValue("SerialComm", serialComms);
			} else {
				this.jposEntry.addProperty("SerialComm", serialComms);
			}
		}

		// Listeners are told only after every property above has been written, so they see the
		// complete entry.
		firePortConfigurationSaved(this.jposEntry);
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		// Apart from Check Health, the branches compare commands with ==. This matches only when
		// the command is the very String given as the label; the ACTIONCMD constants and the radio
		// label literals are interned compile-time constants, so the same instances arrive here.
		if (e.getActionCommand().equals(ACTIONCMD_CHECKHEALTH)) {
			// The entry is saved and listeners are notified before the health check runs under the
			// logical name shown. A refused entry is not checked.
			if (!saveJposEntry())
				return;
			// The category is read from the entry rather than from the deviceCategory field, and
			// the check uses the logical name that was just saved.
			String category = this.jposEntry.getPropertyValue("deviceCategory");
			new UtilityCheckHealth().executeBatch(category, this.txtLDN.getText());
		} else if (e.getActionCommand() == ACTIONCMD_CLOSE) {
			// Hides the dialog without writing the view into the entry, though an earlier Check
			// Health may already have saved it.
			setVisible(false);
		} else if (e.getActionCommand() == ACTIONCMD_SAVE) {
			if (saveJposEntry())
				setVisible(false);
		} else if (e.getActionCommand() == ACTIONCMD_ADVANCED) {

			// Opens the category's advanced dialog modally on the same entry object; categories
			// other than POSPrinter and MSR do nothing.
			String category = this.jposEntry.getPropertyValue("deviceCategory");
			if (category.equals("POSPrinter")) {
				this.printerDialog.setJposEntry(this.jposEntry);
				this.printerDialog.setAlwaysOnTop(true);
				this.printerDialog.setModal(true);
				this.printerDialog.setVisible(true);
			} else if (category.equals("MSR")) {
				this.msrDialog.setJposEntry(this.jposEntry);
				this.msrDialog.setAlwaysOnTop(true);
				this.msrDialog.setModal(true);
				this.msrDialog.setVisible(true);
			}
		} else if (e.getActionCommand() == "Serial") {
			// A radio click resets the output buffer field from the device properties, replacing
			// any value loaded from the entry; the serial widgets keep their current values.
			updateInterfaceSetting(1);
			updateOutputBufferSizeFromProperties();
		} else if (e.getActionCommand() == "Bluetooth") {
			updateInterfaceSetting(2);
			updateOutputBufferSizeFromProperties();
		} else if (e.getActionCommand() == "USB") {
			// updateInterfaceSetting empties the USB list, so the port search runs again here and
			// can still fall back to another interface if no device matches.
			updateInterfaceSetting(4);
			updateUSBViewFromJposEntry();
			updateOutputBufferSizeFromProperties();
		} else if (e.getActionCommand() == "Ethernet") {
			updateInterfaceSetting(8);
			updateOutputBufferSizeFromProperties();
			// Switching to Ethernet or wireless LAN reloads the IP address and port from the
			// entry, so unsaved edits to those fields are replaced.
			updateEthernetViewFromJposEntry();

		} else if (e.getActionCommand() == "WirelessLAN") {
			updateInterfaceSetting(16);
			updateOutputBufferSizeFromProperties();
			updateEthernetViewFromJposEntry();
		}
	}

	/**
	 * Both advanced dialogs are built once per dialog during field initialization and are reused
	 * for every entry passed to setJposEntry.
	 */
	MSRAdvancedDialog msrDialog = new MSRAdvancedDialog();
	POSPrinterAdvancedDialog printerDialog = new POSPrinterAdvancedDialog();
	private JposEntry jposEntry = null;
	private Vector<String> deviceList = null;

	/**
	 * Holds "COM1" to "COMn" on Windows, rebuilt in the constructor and in every setJposEntry; on
	 * other systems it is sized but left with null elements.
	 */
	private String[] RS232_PORT_VALUES = null;

	/**
	 * The same strings serve as button labels and action commands, so changing a label changes
	 * which branch of actionPerformed a click reaches.
	 */
	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	final String ACTIONCMD_ADVANCED = "Advanced";
	final String ACTIONCMD_CHECKHEALTH = "Check Health";

	private JTextField txtTcpPort;
	private JTextField txtIPAddress;
	private JTextField txtOutputBuffer;
	private JLabel lblOutputBuffer;
	/**
	 * Stays 0 until setMode is called; only the value 1 changes the behaviour of saveJposEntry.
	 */
	private int mode;
	private JTextField txtLDN;
	private JSeparator separator;
	private JComboBox cbBoxUsbPortList;
	private JButton btnAdvanced;
	private JTextField txtCOMPortName;
	private JTextField txtUsbPortName;
}
