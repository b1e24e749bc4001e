package com.dratanex.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Logging helper. The tag comes from the source: a String is used as it is, a Class or any other
 * object gives its class name. The other parts are joined with spaces into the message, and a
 * Throwable part is logged with its stack trace.
 */
public class LogIt {

  public static void d(Object source, Object... parts) {
    log(Log.DEBUG, source, "", parts);
  }

  public static void e(Object source, Object... parts) {
    log(Log.ERROR, source, "", parts);
  }

  public static void i(Object source, Object... parts) {
    log(Log.INFO, source, "", parts);
  }

  public static void v(Object source, Object... parts) {
    log(Log.VERBOSE, source, "", parts);
  }

  public static void w(Object source, Object... parts) {
    log(Log.WARN, source, "", parts);
  }

  /** Logs an action of the user */
  public static void user(Object source, Object... parts) {
    log(Log.INFO, source, "user: ", parts);
  }

  private static void log(int priority, Object source, String prefix, Object[] parts) {
    StringBuilder message = new StringBuilder(prefix);
    Throwable throwable = null;
    for (Object part : parts) {
      if (part instanceof Throwable) {
        throwable = (Throwable) part;
        continue;
      }
      if (message.length() > prefix.length()) {
        message.append(' ');
      }
      message.append(part instanceof Object[] ? Arrays.deepToString((Object[]) part) : part);
    }
    if (throwable != null) {
      message.append('\n').append(Log.getStackTraceString(throwable));
    }
    Log.println(priority, tag(source), message.toString());
  }

  private static String tag(Object source) {
    if (source instanceof String) {
      return (String) source;
    }
    Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
    String name = type.getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }
}
