// Stand-in for the OPLUS Epona IPC SDK's Request (served by no registry): the component and action that a call asks
// for.
package com.oplus.epona;

public class Request {
    private final String componentName;
    private final String actionName;

    private Request(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
    }

    public static class Builder {
        private String componentName;
        private String actionName;

        public Builder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder actionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
