/*
 * Holds one language's title, message and button label for the error alert that PssActivity shows.
 */
package com.ralverio.pssnative;

final class AlertText {
	String language = null;
	String title = null;
	String message = null;
	String buttonLabel = null;

	public AlertText(String language, String title, String message, String buttonLabel) {
		this.language = language;
		this.title = title;
		this.message = message;
		this.buttonLabel = buttonLabel;
	}
}
