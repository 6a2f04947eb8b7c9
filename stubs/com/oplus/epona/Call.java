// Stand-in for the OPLUS Epona IPC SDK's Call (served by no registry): one request on its way to a system component;
// the host has no such component, so the answer is unsuccessful.
package com.oplus.epona;

public class Call {
    Call() {
    }

    public Response execute() {
        return new Response(false, new android.os.Bundle());
    }
}
