/*
 * Mail-editor parser that keeps the MailEditor it is built with and, while constructing, passes a
 * new NormalScenario to installScenario.
 */
package com.velberia.email.widget.text.maileditor.scenario;

import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.uilogic.scenario.UserIntentParserBase;

public class UserIntentParser extends UserIntentParserBase {

	private final MailEditor mMailEditor;

	public UserIntentParser(MailEditor mailEditor) {
		this.mMailEditor = mailEditor;
		installScenario(new NormalScenario());
	}

}
