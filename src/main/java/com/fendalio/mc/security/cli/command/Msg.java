package com.fendalio.mc.security.cli.command;

import com.fendalio.mc.common.MCMessages;

/**
 * Texts of the commands, from the bundle messages/mc-messages.
 */
public class Msg {

    private static final MCMessages messages = new MCMessages();

    public static String get(String key) {
        return messages.getString(key);
    }
}
