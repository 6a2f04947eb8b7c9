/*
 * Base IUserIntentParser whose scenario methods, flowInto and getEventSource have empty bodies or
 * return null, so each call does nothing until a subclass overrides it.
 */
package com.velberia.email.widget.text.uilogic.scenario;

import com.velberia.email.widget.text.uilogic.IUserIntentParser;
import com.velberia.email.widget.text.uilogic.event.EventSource;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;

public class UserIntentParserBase implements IUserIntentParser {

  @Override
  public void installScenario(IScenario scenario) {
    
  }

  @Override
  public IScenario removeScenario(IScenario scenario) {
    return null;
  }

  /**
   * Takes the scenario's class rather than an instance; the type bound limits the argument to
   * IScenario implementations.
   */
  @Override
  public <ScenarioType extends IScenario> 
  void setCurrentScenario(Class<ScenarioType> clazz) {

  }

  @Override
  public IScenario getCurrentScenario() {
    return null;
  }

  @Override
  public void flowInto(UIPEvent event) {

  }

  @Override
  public EventSource getEventSource() {
    return null;
  }

}
