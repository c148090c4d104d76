/*
 * Enums naming screen request types and the kinds of host-list change reported to handlers.
 */
package com.telrafen.common;

public class Global {

	public enum Screen { begin }

	public enum UserHandleType { addUser, modifyUser, removeUser }
}
