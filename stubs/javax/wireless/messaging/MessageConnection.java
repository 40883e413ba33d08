/*
 * Stand-in for the Wireless Messaging API (WMA, JSR 120), which no package registry serves:
 * only the members that this game calls. close() comes from javax.microedition.io.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
