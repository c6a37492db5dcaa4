/*
 * Checked exception that carries only a message string.
 */
package com.elvania.crm.util.shortcut;

@Deprecated
public class ShortcutBadgeException extends Exception {
	public ShortcutBadgeException(String message) {
		super(message);
	}
}
