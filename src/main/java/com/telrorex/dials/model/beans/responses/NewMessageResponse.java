package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;
import com.telrorex.dials.model.beans.dao.Message;

/**
 * The message the channel server stored for a NewMessageRequest; SocketManager also posts one
 * for a message that arrives over the socket.
 */
public class NewMessageResponse extends Errorable {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
