package com.ap3.jpos.jclutility.editor;

/**
 * The printer's image options, with the defaults the Device Configuration dialog reads them with.
 */
public class POSPrinterAdvancedDialog extends AdvancedOptionDialog {
	private static final long serialVersionUID = 1L;

	public POSPrinterAdvancedDialog() {
		super("POSPrinter Advanced Options", new String[] { "Grayscale", "RunLengthEnc", "BitmapSplitCount",
				"MonoDithering", "TwoColor", "Brightness", "Threshold" },
				new String[] { "0", "0", "0", "0", "0", "0", "127" });
	}
}
