package com.velberia.email.widget.text.maileditor.scenario;

import com.velberia.email.widget.text.uilogic.scenario.ScenarioBase;

/**
 * The mail editor's normal scenario, which its user-intent parser installs first: plain editing,
 * with no editor or event handling of its own beyond the scenario base's. Written from
 * UserIntentParser, its one caller.
 */
public class NormalScenario extends ScenarioBase {
}
