/*
 * Empty class whose instances appear in EventHandler's message callbacks.
 */
package com.telrafen.display.data;

public class MsgRecord {
}
