/*
 * Base class whose static initializer starts the shared Spring context and supplies subclasses
 * with a message bundle from the security messages file.
 */
package com.fendalio.mc.security.common;

import com.fendalio.mc.common.MCMessages;
import com.fendalio.mc.common.MCSpringContext;

public class CommonSecure {
    static {
        MCSpringContext.initContext();
    }
    private static final String MC_SECURITY_MESSAGES_FILE_NAME = "messages/security/mc-security-messages";

    protected static final MCMessages msg = new MCMessages(MC_SECURITY_MESSAGES_FILE_NAME);
}
