package com.android.smime;

/**
 * A recipient that a message is encrypted for ({@link SmimeContact} is the one the crypto layer
 * takes).
 */
public interface IContact {
}
