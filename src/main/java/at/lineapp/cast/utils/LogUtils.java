package at.lineapp.cast.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * get a instance of a slf4j Logger
 */
@SuppressWarnings("unused")
public class LogUtils {
    /**
     * create instance
     * @param c the class where is logged
     * @return the instance of slf4j.Logger
     */
    public static Logger create(final Class<?> c) {
        // slf4j returns the logger named after c, so every caller from the same class writes
        // through that one logger.
        return LoggerFactory.getLogger(c);
    }
}
