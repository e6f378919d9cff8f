/*
 * Holds one process-wide Spring application context, loaded from a classpath XML file, and hands
 * out beans from it. getContext builds the context on first use with the default file, and
 * initContext builds it only while none exists, so a later call with another file name only logs
 * at FINER. Bean lookups go through getBeanFromContext, which logs failures and returns null
 * instead of throwing. The two list helpers turn a list bean into rows of one-element arrays.
 */
package com.fendalio.mc.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MCSpringContext {
	
    protected static Logger logger = Logger.getLogger(MCSpringContext.class.getName());

    // Our Spring context
    private static ApplicationContext ctx;
    
    private static final String DEFAULT_CONTEXT_FILE_NAME = "conf/mc-spring-context.xml";
    private static String contextFileName;

    // Create the Spring Beans Factory
    public static void initContext() {
        initContext(DEFAULT_CONTEXT_FILE_NAME);
    }

    public static void initContext(String ctxFileName) throws BeansException {
        if (ctx == null) {
            // The name is recorded before construction, so it is kept even if construction fails;
            // ctx then stays null and the next getContext call retries with the default file.
            contextFileName = ctxFileName;
            try {
                ctx = new ClassPathXmlApplicationContext(contextFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
        	logger.finer("SpringContext is already initialized with file: "+ contextFileName);
        }
    }

    public static ApplicationContext getContext() {
        if (ctx == null) {
            initContext();
        }
        return ctx;
    }
    
    /**
     * Returns null when the bean is unknown or cannot be created, after logging at SEVERE.
     */
    public static Object getBeanFromContext(String beanName) {
        Object o = null;
        try {
            o = getContext().getBean(beanName);
        } catch (NoSuchBeanDefinitionException e) {
			logger.log(Level.SEVERE, "ERROR: "+e.getMessage(), e);
        } catch (BeansException e) {
			logger.log(Level.SEVERE, "ERROR: "+e.getMessage(), e);
			// The stack trace also goes to standard error, but only when FINEST logging is
			// enabled.
			if (logger.isLoggable(Level.FINEST)) {
				e.printStackTrace();
			}
        }
        return o;
    }
    
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Collection<Object[]> getListAsCollectionOfArrays(String beanName) {
		Collection<Object[]> data = new ArrayList();
		List list = (List) getBeanFromContext(beanName);
		for (Object o : list) {
			data.add(new Object[] { o });
		}
		return data;	
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Collection<Object[]> getListAsCollectionOfStringArrays(String beanName) {
		Collection<Object[]> data = new ArrayList();
		List<String> list = (List) getBeanFromContext(beanName);
		for (String s : list) {
			// Each string becomes a row whose single element is its space-split words, e.g. "a b
			// c" gives a row holding {"a","b","c"}.
			data.add(new Object[] { s.split(" ") });
		}
		return data;	
	}
}
