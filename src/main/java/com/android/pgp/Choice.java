package com.android.pgp;

import com.android.email.activity.setup.SpinnerOption;

/**
 * One entry of the key-creation screen's spinners (key algorithm, key length, expiry unit): a setup spinner's
 * option whose value is a number, which the screen reads back; the spinner shows its label.
 */
public class Choice extends SpinnerOption {

    public Choice(int id, String label) {
        super(id, label);
    }

    public int getId() {
        return (Integer) value;
    }
}
