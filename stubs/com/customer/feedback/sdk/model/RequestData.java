// Stand-in for the customer feedback SDK's RequestData (served by no registry): one item of personal data that a
// feedback request carries (its value and what it is).
package com.customer.feedback.sdk.model;

public abstract class RequestData {
    public final String content;
    public final String des;

    RequestData(String content, String des) {
        this.content = content;
        this.des = des;
    }

    public static final class OpenId extends RequestData {
        public OpenId(String content) {
            super(content, "open id");
        }
    }

    public static final class Brand extends RequestData {
        public Brand(String content) {
            super(content, "device brand");
        }
    }

    public static final class Model extends RequestData {
        public Model(String content) {
            super(content, "device model");
        }
    }

    public static final class Os extends RequestData {
        public Os(String content) {
            super(content, "os version");
        }
    }

    public static final class Contact extends RequestData {
        public Contact(String content) {
            super(content, "contact");
        }
    }

    public static final class Log extends RequestData {
        public Log(String content) {
            super(content, "log");
        }
    }

    public static final class Statistics extends RequestData {
        public Statistics(String content) {
            super(content, "statistics");
        }
    }

    public static final class Feedback extends RequestData {
        public Feedback(String content) {
            super(content, "feedback");
        }
    }
}
