/*
 * Stand-in for the SMS gateway, a billing service that is not rebuilt here. MicroEmulator opens
 * "sms://" URLs through this class. It keeps the address and text of each message and prints them
 * on send, then refuses the send as unpaid: nothing here ever makes a payment go through.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        Text text = (Text) msg;
        System.out.println("SMS to " + text.address + ": " + text.payload);
        throw new IOException("SMS refused: unpaid");
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String data) {
            this.payload = data;
        }
    }
}
