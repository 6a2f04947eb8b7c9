package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the result of a command of Xiaomi's push service (a push service this program can't have, see
 * MiPushClient): the command's name, its result code (0: done) and its arguments; the service that is not there
 * reports none.
 */
public class MiPushCommandMessage {
    private String command;
    private long resultCode;
    private List<String> commandArguments = new ArrayList<>();

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }
}
