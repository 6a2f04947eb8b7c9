/*
 * Picks the panel controller for a view owner: a two-panel controller on PAD or J_18 platforms,
 * and a one-panel controller for every other platform type.
 */
package com.norvavio.multiwindow.factory;

import com.norvavio.multiwindow.action.platform.PlatformType;
import com.norvavio.multiwindow.base.ViewOwner;
import com.norvavio.multiwindow.main.panelcontroller.OnePanelController;
import com.norvavio.multiwindow.main.panelcontroller.PanelController;
import com.norvavio.multiwindow.main.panelcontroller.TwoPanelController;

public class PanelControllerFactory {

    /**
     * Builds a new controller on each call, and nothing is cached, so two calls for the same owner
     * give two separate controllers.
     */
    public static PanelController create(ViewOwner viewOwner){
        if (viewOwner.getPlatform().getPlatformType() == PlatformType.PAD ||
                viewOwner.getPlatform().getPlatformType() == PlatformType.J_18){
            return new TwoPanelController(viewOwner);
        }
        return new OnePanelController(viewOwner);
    }

}
