package com.velberia.exchange.service;

/**
 * The WPS Exchange meeting response's mapping that the Microsoft 365 meeting response
 * (GraphMeetingResponse) uses. Written from that caller: the message operation's response code
 * (1 accept, 2 tentative, 3 decline) as the user's response the server takes, -1 for another.
 */
public class EasMeetingResponder {

    public static int messageOperationResponseToUserResponse(int response) {
        return response >= 1 && response <= 3 ? response : -1;
    }
}
