/*
 * Callback that receives each message delivered for its registered event type.
 */
package com.obsalio.message;

public interface MessageListener<T> {
    void onSendMessage(T msg);
}
