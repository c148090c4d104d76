/*
 * Contract for asking a host to send its screen to a local file.
 */
package com.telrafen.protocol;

import com.telrafen.common.Global;
import com.telrafen.common.HostInformation;

public interface IProtocol {

	void screenInteract(Global.Screen type, String filePath, HostInformation hostInfo);
}
