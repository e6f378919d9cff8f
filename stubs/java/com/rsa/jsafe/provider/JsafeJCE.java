package com.rsa.jsafe.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RSA Crypto-J "JsafeJCE" provider, which can't be had here. It offers every
 * service of the JDK's own SUN and SunJCE providers under the name JsafeJCE and hands each call
 * on to them. It is no FIPS 140 module.
 */
public class JsafeJCE extends Provider {

    private static final long serialVersionUID = 1L;

    public JsafeJCE() {
        super("JsafeJCE", "1.0", "Stand-in for RSA JsafeJCE, backed by the JDK providers SUN and SunJCE");
        for (String name : new String[] { "SUN", "SunJCE" }) {
            for (Service service : Security.getProvider(name).getServices()) {
                putService(new HandOnService(this, service));
            }
        }
    }

    /** A service of this provider whose instances are made by the JDK service it stands for. */
    private static class HandOnService extends Service {

        private final Service jdkService;

        HandOnService(Provider provider, Service jdkService) {
            super(provider, jdkService.getType(), jdkService.getAlgorithm(), jdkService.getClassName(),
                    new ArrayList<String>(), attributesOf(jdkService));
            this.jdkService = jdkService;
        }

        /** The attributes of a JDK service, which its provider lists as "type.algorithm name". */
        private static Map<String, String> attributesOf(Service jdkService) {
            Map<String, String> attributes = new HashMap<String, String>();
            String prefix = jdkService.getType() + "." + jdkService.getAlgorithm() + " ";
            for (String key : jdkService.getProvider().stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    attributes.put(key.substring(prefix.length()), jdkService.getProvider().getProperty(key));
                }
            }
            return attributes;
        }

        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            return jdkService.newInstance(constructorParameter);
        }

        @Override
        public boolean supportsParameter(Object parameter) {
            return jdkService.supportsParameter(parameter);
        }
    }
}
