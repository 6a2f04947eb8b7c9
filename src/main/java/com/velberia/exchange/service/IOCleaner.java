package com.velberia.exchange.service;

import com.android.exchange.EasResponse;

import java.io.IOException;
import java.io.InputStream;

/** Closes what an Exchange request left open: the response's stream, then the response (its connection). */
public class IOCleaner {
    public static void clean(InputStream in, EasResponse response) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // Already closed
            }
        }
        if (response != null) {
            response.close();
        }
    }
}
