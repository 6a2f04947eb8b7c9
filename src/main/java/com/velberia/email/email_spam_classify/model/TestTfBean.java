/*
 * Wraps one float array of instances with a plain getter and setter.
 */
package com.velberia.email.email_spam_classify.model;

public class TestTfBean {

    float[] instances;

    public float[] getInstances() {
        return instances;
    }

    public void setInstances(float[] instances) {
        this.instances = instances;
    }
}
