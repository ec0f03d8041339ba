/*
 * Receives each entry the Device Configuration dialog saves, with its mode.
 */
package com.ap3.jpos.jclutility.editor.event;

import java.util.EventListener;

public interface PortConfigurationSavedEventListener extends EventListener {
	public void portConfigurationSaved(PortConfigurationSavedEvent event);
}
