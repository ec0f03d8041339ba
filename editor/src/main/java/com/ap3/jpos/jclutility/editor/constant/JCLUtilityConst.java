package com.ap3.jpos.jclutility.editor.constant;

/**
 * The choices of the serial settings combos. Each holds the default that ConfigurationManager
 * writes for a new entry.
 */
public interface JCLUtilityConst
{
	public static final String[] RS232_BAUD_RATE_VALUES = {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"};
	public static final String[] RS232_DATA_BITS_VALUES = {"7", "8"};
	public static final String[] RS232_PARITY_VALUES = {"None", "Odd", "Even", "Mark", "Space"};
	public static final String[] RS232_STOP_BITS_VALUES = {"1", "2"};
	public static final String[] RS232_FLOW_CONTROL_VALUES = {"None", "Hardware", "Xon/Xoff"};
}
