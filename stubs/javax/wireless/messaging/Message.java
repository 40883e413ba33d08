/*
 * Stand-in for the Wireless Messaging API (WMA, JSR 120), which no package registry serves:
 * only the members that this game calls.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
