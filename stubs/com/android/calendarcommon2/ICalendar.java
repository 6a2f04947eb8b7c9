// Stand-in for the platform calendar library's ICalendar (com.android.calendarcommon2, served by no registry), for the
// WPS build's invitation parsers: an iCalendar text (RFC 5545) read into its components, each with its properties in
// order and its sub-components. Folded lines are unfolded; a property keeps its parameters (NAME=value, quotes
// dropped) in order.
package com.android.calendarcommon2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ICalendar {

    public static class FormatException extends Exception {
        public FormatException(String message) {
            super(message);
        }
    }

    public static class Component {
        private final String mName;
        private final Map<String, List<Property>> mProperties = new LinkedHashMap<>();
        private final List<Component> mChildren = new ArrayList<>();

        public Component(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /** The sub-components in the order they stand; null when there is none. */
        public List<Component> getComponents() {
            return mChildren.isEmpty() ? null : mChildren;
        }

        /** Every property of this name in the order they stand; null when there is none. */
        public List<Property> getProperties(String name) {
            return mProperties.get(name);
        }

        public Property getFirstProperty(String name) {
            List<Property> properties = mProperties.get(name);
            return properties == null || properties.isEmpty() ? null : properties.get(0);
        }
    }

    /** A parameter of a property, such as CN or PARTSTAT. */
    public static class Parameter {
        public String name;
        public String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class Property {
        private final String mName;
        private final String mValue;
        private final Map<String, List<Parameter>> mParameters = new LinkedHashMap<>();

        public Property(String name, String value) {
            mName = name;
            mValue = value;
        }

        public void addParameter(Parameter parameter) {
            mParameters.computeIfAbsent(parameter.name, key -> new ArrayList<>()).add(parameter);
        }

        public Set<String> getParameterNames() {
            return mParameters.keySet();
        }

        public Parameter getFirstParameter(String name) {
            List<Parameter> parameters = mParameters.get(name);
            return parameters == null || parameters.isEmpty() ? null : parameters.get(0);
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }

    /** The outermost component of the text (VCALENDAR for an invitation). */
    public static Component parseCalendar(String text) throws FormatException {
        String unfolded = text.replace("\r\n", "\n").replace("\r", "\n").replaceAll("\n[ \t]", "");
        List<Component> open = new ArrayList<>();
        Component root = null;
        for (String line : unfolded.split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            int colon = valueStart(line);
            if (colon < 0) {
                throw new FormatException("Expected ':' in line: " + line);
            }
            int semicolon = line.indexOf(';');
            String name = line.substring(0, semicolon >= 0 && semicolon < colon ? semicolon : colon).toUpperCase();
            String value = line.substring(colon + 1);
            if ("BEGIN".equals(name)) {
                Component component = new Component(value.trim().toUpperCase());
                if (open.isEmpty()) {
                    if (root != null) {
                        throw new FormatException("More than one calendar in the text");
                    }
                    root = component;
                } else {
                    open.get(open.size() - 1).mChildren.add(component);
                }
                open.add(component);
            } else if ("END".equals(name)) {
                if (open.isEmpty() || !open.get(open.size() - 1).mName.equals(value.trim().toUpperCase())) {
                    throw new FormatException("Unexpected END:" + value);
                }
                open.remove(open.size() - 1);
            } else if (!open.isEmpty()) {
                Property property = new Property(name, value);
                if (semicolon >= 0 && semicolon < colon) {
                    for (String parameter : line.substring(semicolon + 1, colon).split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                        int equals = parameter.indexOf('=');
                        if (equals > 0) {
                            property.addParameter(new Parameter(parameter.substring(0, equals).toUpperCase(),
                                    parameter.substring(equals + 1).replace("\"", "")));
                        }
                    }
                }
                open.get(open.size() - 1).mProperties.computeIfAbsent(name, key -> new ArrayList<>()).add(property);
            }
        }
        if (root == null || !open.isEmpty()) {
            throw new FormatException("Unterminated calendar");
        }
        return root;
    }

    /** The colon that ends the name and parameters: one inside a quoted parameter value doesn't count. */
    private static int valueStart(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }
}
