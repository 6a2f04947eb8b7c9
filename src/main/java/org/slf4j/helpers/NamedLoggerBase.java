/*
 * An abstract base for loggers known by name: it holds the name and makes loggers serializable,
 * while every level check and logging call for trace, debug, info, warn and error, each with and
 * without a Marker, stays abstract for subclasses. On deserialization, readResolve replaces the
 * instance read from the stream with the logger that LoggerFactory returns for the same name. A
 * logger read back from a stream therefore resolves to the factory's logger for that name and not
 * to a separate copy.
 */
package org.slf4j.helpers;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.Marker;

abstract class NamedLoggerBase implements Logger, Serializable {

    /**
     * A fixed serialVersionUID lets streams written by one build be read by another while the
     * class stays compatible. Changing it makes earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7535258609338176893L;

    /**
     * The only state declared here. It is serialized with the logger and read back through getName
     * in readResolve, so subclasses must set it.
     */
    protected String name;

    public String getName() {
        return name;
    }

    /**
     * Callers can test a level before building an expensive message, and subclasses decide how the
     * answer is reached.
     */
    public abstract boolean isTraceEnabled();

    public abstract void trace(String msg);

    /**
     * The one-argument and two-argument forms let common calls skip the array that varargs would
     * allocate.
     */
    public abstract void trace(String format, Object arg);

    public abstract void trace(String format, Object arg1, Object arg2);

    /**
     * Three or more arguments go through this varargs form.
     */
    public abstract void trace(String format, Object... arguments);

    /**
     * The Throwable form logs the message together with the exception passed.
     */
    public abstract void trace(String msg, Throwable t);

    /**
     * Marker variants repeat each level's calls with a Marker that subclasses can use to filter or
     * route output.
     */
    public abstract boolean isTraceEnabled(Marker marker);

    public abstract void trace(Marker marker, String msg);

    public abstract void trace(Marker marker, String format, Object arg);

    public abstract void trace(Marker marker, String format, Object arg1, Object arg2);

    public abstract void trace(Marker marker, String format, Object... argArray);

    public abstract void trace(Marker marker, String msg, Throwable t);

    public abstract boolean isDebugEnabled();
    
    public abstract void debug(String msg);

    public abstract void debug(String format, Object arg);

    public abstract void debug(String format, Object arg1, Object arg2);

    public abstract void debug(String format, Object... arguments);

    public abstract void debug(String msg, Throwable t);

    public abstract boolean isDebugEnabled(Marker marker);

    public abstract void debug(Marker marker, String msg);

    public abstract void debug(Marker marker, String format, Object arg);

    public abstract void debug(Marker marker, String format, Object arg1, Object arg2);

    public abstract void debug(Marker marker, String format, Object... arguments);

    public abstract void debug(Marker marker, String msg, Throwable t);

    public abstract boolean isInfoEnabled();
    
    public abstract void info(String msg);

    public abstract void info(String format, Object arg);

    public abstract void info(String format, Object arg1, Object arg2);

    public abstract void info(String format, Object... arguments);

    public abstract void info(String msg, Throwable t);

    public abstract boolean isInfoEnabled(Marker marker);

    public abstract void info(Marker marker, String msg);

    public abstract void info(Marker marker, String format, Object arg);

    public abstract void info(Marker marker, String format, Object arg1, Object arg2);

    public abstract void info(Marker marker, String format, Object... arguments);

    public abstract void info(Marker marker, String msg, Throwable t);

    public abstract boolean isWarnEnabled();
    
    public abstract void warn(String msg);

    public abstract void warn(String format, Object arg);

    /**
     * The varargs form is declared here before the two-argument form, but source order does not
     * matter. A call such as warn("a {} b {}", x, y) binds to the fixed two-argument overload,
     * because Java prefers fixed arity over varargs.
     */
    public abstract void warn(String format, Object... arguments);

    public abstract void warn(String format, Object arg1, Object arg2);

    public abstract void warn(String msg, Throwable t);

    public abstract boolean isWarnEnabled(Marker marker);

    public abstract void warn(Marker marker, String msg);

    public abstract void warn(Marker marker, String format, Object arg);

    public abstract void warn(Marker marker, String format, Object arg1, Object arg2);

    public abstract void warn(Marker marker, String format, Object... arguments);

    public abstract void warn(Marker marker, String msg, Throwable t);

    public abstract boolean isErrorEnabled();
    
    public abstract void error(String msg);

    public abstract void error(String format, Object arg);

    public abstract void error(String format, Object arg1, Object arg2);

    public abstract void error(String format, Object... arguments);

    public abstract void error(String msg, Throwable t);

    public abstract boolean isErrorEnabled(Marker marker);

    public abstract void error(Marker marker, String msg);

    public abstract void error(Marker marker, String format, Object arg);

    public abstract void error(Marker marker, String format, Object arg1, Object arg2);

    public abstract void error(Marker marker, String format, Object... arguments);

    public abstract void error(Marker marker, String msg, Throwable t);

    /**
     * Java serialization calls this after the fields are read, and the object it returns takes the
     * place of the one built from the stream. Because the name is its only input, two reads of the
     * same name both resolve to whatever the factory returns for that name.
     */
    protected Object readResolve() throws ObjectStreamException {
        // To replace a NamedLoggerBase read from a stream
        return org.slf4j.LoggerFactory.getLogger(this.getName());
    }
}
