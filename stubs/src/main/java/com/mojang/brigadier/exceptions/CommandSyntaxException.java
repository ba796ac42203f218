// Stand-in for Brigadier's CommandSyntaxException: a parse or command error with its message and position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) { this(message, null, -1); }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, true, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Host: an error with a plain-text message and no position. */
    public static CommandSyntaxException of(String text) { return new CommandSyntaxException(new LiteralMessage(text)); }

    @Override
    public String getMessage() {
        return input == null ? message.getString() : message.getString() + " at position " + cursor + ": "
                + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }

    public Message getRawMessage() { return message; }
}
