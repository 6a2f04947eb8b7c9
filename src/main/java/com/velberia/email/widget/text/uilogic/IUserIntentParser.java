package com.velberia.email.widget.text.uilogic;

import com.velberia.email.widget.text.uilogic.event.EventSource;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;
import com.velberia.email.widget.text.uilogic.scenario.IScenario;

/**
 * Turns the editor's touch events and requests into the user's intent: it holds the scenarios,
 * one of them current, and hands each event to it.
 */
public interface IUserIntentParser {
    void installScenario(IScenario scenario);

    IScenario removeScenario(IScenario scenario);

    <ScenarioType extends IScenario> void setCurrentScenario(Class<ScenarioType> clazz);

    IScenario getCurrentScenario();

    void flowInto(UIPEvent event);

    EventSource getEventSource();
}
