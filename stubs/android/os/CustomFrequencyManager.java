package android.os;

/**
 * Stand-in for Samsung's framework service CustomFrequencyManager (a device service, served by no registry), as the
 * Samsung notification controller uses it: commands to the device's system resource manager (SSRM), such as the
 * camera flash as a notification light. This host has no such manager: the platform hands out none, and a command
 * given to this one changes nothing.
 */
public class CustomFrequencyManager {
    public void sendCommandToSSRM(String command, String value) {
    }
}
