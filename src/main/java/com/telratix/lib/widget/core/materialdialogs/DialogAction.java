package com.telratix.lib.widget.core.materialdialogs;

/**
 * The button of a MaterialDialog that was pressed.
 */
public enum DialogAction {
	POSITIVE,
	NEGATIVE
}
