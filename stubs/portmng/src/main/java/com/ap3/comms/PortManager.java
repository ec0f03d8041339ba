package com.ap3.comms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's port library, which can't be had here. It holds only what the
 * configuration program calls: the single instance and the USB port search, which reads the USB
 * devices the Linux kernel lists under /sys/bus/usb/devices. Elsewhere it finds no device.
 */
public class PortManager {
	private static final PortManager instance = new PortManager();

	public static PortManager getInstance() {
		return instance;
	}

	/**
	 * The attached USB devices with these vendor and product ids (4 hex digits each), as
	 * USB\VID_vvvv&PID_pppp\serial, or null when there is none.
	 */
	public String[] searchUsbPort(String vid, String pid) {
		List<String> ports = new ArrayList<String>();
		File[] devices = new File("/sys/bus/usb/devices").listFiles();
		if (devices != null) {
			for (File device : devices) {
				String deviceVid = read(device, "idVendor");
				String devicePid = read(device, "idProduct");
				if (deviceVid.equalsIgnoreCase(vid) && devicePid.equalsIgnoreCase(pid))
					ports.add("USB\\VID_" + deviceVid.toUpperCase() + "&PID_" + devicePid.toUpperCase() + "\\"
							+ read(device, "serial"));
			}
		}
		return ports.isEmpty() ? null : ports.toArray(new String[ports.size()]);
	}

	private static String read(File device, String attribute) {
		try {
			return new String(Files.readAllBytes(new File(device, attribute).toPath())).trim();
		} catch (IOException e) {
			return "";
		}
	}
}
