/*
 * Collects timestamped log lines from every Logger instance into one shared, synchronized ring
 * buffer created with capacity 700, and can dump that buffer into a zip file or a zip byte array.
 * Each instance belongs to one class and tags its lines with that class's display name. Debug,
 * info and warn calls only append a line. error(), fail() and the assert and check methods go
 * through report and writeWtf, which add a stack trace, upload the report through SwsNetwork, can
 * throw ShutDownException, and can post one user notice to the main handler. Many short-named
 * methods forward to these same few paths.
 */
package unnamed;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.garvinex.swords.SwApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Logger
{

  private static int logLevel = 1;

  /**
   * Running totals shared by all instances. wtfCount counts every writeWtf call, which every
   * error, fail and failed assertion reaches.
   */
  public static int debugCount = 0;
  public static int infoCount = 0;
  public static int warnCount = 0;
  public static int wtfCount = 0;

  public static void setLogLevel(int level)
  {
    logLevel = level;
  }

  /**
   * Produces lines such as "14:02:07.153 DEBUG: x=5 ui.Map". Lines added straight through
   * logBuffer, such as stack frames, carry no timestamp.
   */
  private static void writeLine(String message)
  {
    String decorated = currentTimestamp() + " " + message;
    logBuffer(decorated);
  }

  private static String currentTimestamp()
  {
    // Built lazily on first use and then shared by every call.
    if (timeFormat == null)
      timeFormat = StringUtil.createPacificDateFormat("HH:mm:ss.SSS");

    // Fall back to the system clock while the app clock is already being read
    long timeMs;
    // getAndSet(true) claims the flag and also reports whether it was already held, so a nested or
    // concurrent call never waits on NtpClock. Only the call that claimed the flag clears it.
    if (timeBusy.getAndSet(true))
      timeMs = System.currentTimeMillis();
    else
    {
      timeMs = NtpClock.currentTime();
      timeBusy.set(false);
    }

    Date date = new Date(timeMs);
    return timeFormat.format(date);
  }

  private static String bufferedLog()
  {
    // A null argument tells logBuffer to dump the buffer instead of appending.
    return logBuffer(null);
  }

  private static boolean isReleaseBuild()
  {
    // Debuggable builds count as non-release, which changes how class names and stack frames are
    // shortened.
    return !SwApplication.isDebuggable();
  }

  /**
   * Writes the current in-memory log to a zip file.
   * @param extra Optional text to write at start of log
   * @return File object containing zipped output, or null on failure.
   */
  public static synchronized File saveLogZip(String extra)
  {
    try
    {
      // Assemble entire log in memory.
      String log = bufferedLog();
      if (extra != null)
        log = extra + "\n" + log;

      // The name suffix is reportCount % 100, so it stays between 0 and 99; the 101st report
      // reuses suffix 1.
      reportCount += 1;
      SimpleDateFormat format = StringUtil.createPacificDateFormat("MM-dd_HH.mm.ss");
      String logName = "log.V" + SwApplication.getVersionCode() + "." + format.format(new Date())
                            + "." + (reportCount % 100) + ".txt";
      File zipFile = new File(StringUtil.getHiddenTempDir(), logName + ".zip");

      // A zip file with the same name in the temp directory is overwritten.
      FileOutputStream fout = new FileOutputStream(zipFile);

      ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(fout));

      zout.putNextEntry(new ZipEntry(logName));
      zout.write(log.getBytes("UTF-8"));
      zout.closeEntry();

      // Closing finishes the archive and closes the buffered and file streams beneath it.
      zout.close();

      return zipFile;
    } catch (Exception e)
    {
      // Any failure, including an unsupported charset or an I/O error, yields null, so callers
      // must check the result.
      return null;
    }
  }

  /**
   * Returns the current in-memory log zipped.
   * @param extra Optional text to write at start of log
   * @param logName File name to use within archive.
   * @return byte array containing zipped output, or null on failure.
   */
  public static byte[] buildLogZipBytes(String extra, String logName)
  {
    // Unlike saveLogZip this method is not synchronized, but the buffer dump still goes through
    // the synchronized logBuffer.
    try
    {
      SystemClock.uptimeMillis();
      // Assemble entire log in memory.
      String log = bufferedLog();
      // Prepend optional extra before whole log
      if (extra != null)
        log = extra + "\n" + log;

      SystemClock.uptimeMillis();
      ByteArrayOutputStream aout = new ByteArrayOutputStream();

      ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(aout));

      ZipEntry entry = new ZipEntry(logName);
      zout.putNextEntry(entry);
      zout.write(log.getBytes("UTF-8"));
      zout.closeEntry();

      // close must come before toByteArray; it flushes the buffered stream and writes the zip's
      // central directory, and without it the bytes would not form a complete archive.
      zout.close();

      SystemClock.uptimeMillis();

      byte[] zip = aout.toByteArray();

      return zip;
    } catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Changed only inside the synchronized saveLogZip.
   */
  static private int reportCount = 0;

  static private BufferedWriter logWriter = null;

  /**
   * Set once per process by notifyUser2, so at most one user notice is ever posted.
   */
  static private boolean userNotified = false;

  private static SimpleDateFormat timeFormat = null;
  private static final AtomicBoolean timeBusy = new AtomicBoolean(false);

  private static RingBuffer<String> recentLines = new RingBuffer<>(700);

  /**
   * Synchronized as the single entry point for both appending and dumping, so a dump never
   * interleaves with an add from another thread.
   */
  private static synchronized String logBuffer(String line)
  {
    if (line != null)
      recentLines.add(line);
    else // Dump the buffer
    {
      // 56000 = 700 lines × (79 characters + 1 newline); longer content just makes the builder
      // grow.
      StringBuilder sb = new StringBuilder(56000);  // Total * (string estimate + 1)
      // Reads each stored line through peekBack, with the index going from getSize() - 1 down to
      // 0, and ends each line with a newline.
      for (int ii = recentLines.getSize() - 1; ii >= 0; ii--)
      {
        sb.append(recentLines.peekBack(ii));
        sb.append("\n");
      }

      return sb.toString();
    }

    return null;
  }

  /**
   * Matches class names in the platform and library namespaces; isAppFrame treats every other
   * class as app code.
   */
  private final static Pattern frameworkPattern = Pattern.compile(
      "^(android\\.|com\\.android\\.|com\\.google\\.|java\\.|dalvik\\.).*");

  /**
   * Stripped from displayName only in debuggable builds, so "com.garvinex.swords.ui.Map" shows as
   * "ui.Map"; release builds keep the full name.
   */
  private static final String FRAMEWORK_PREFIX = "com.garvinex.swords.";
  private String className;
  private String displayName;

  public Logger(@SuppressWarnings("rawtypes") Class clas)
  {
    className = clas.getName();
    resolveClassName();
  }

  /**
   * Called only from the constructor, so the build type is read once and displayName stays fixed
   * for the instance's life.
   */
  private void resolveClassName()
  {
    if (className.startsWith(FRAMEWORK_PREFIX) && !isReleaseBuild())
      displayName = className.substring(FRAMEWORK_PREFIX.length());
    else
      displayName = className;
  }

  /**
   * Set by forceNextReport and cleared on the next writeWtf.
   */
  private boolean forceReport = false;

  public void debug(Object... parts)
  {
    debugCount += 1;
    // Parts are joined with no separator, so debug("x=", 5) in ui.Map gives "DEBUG: x=5 ui.Map".
    String message = formatArgs(parts, null) + " " + displayName;
    writeLine("DEBUG: " + message);
  }

  public void info(Object... parts)
  {
    infoCount += 1;
    String message = formatArgs(parts, null) + " " + displayName;
    writeLine("INFO: " + message);
  }

  /**
   * Starts at Long.MAX_VALUE so the first timestamp passed in is always lower and becomes the
   * baseline.
   */
  static private long startTime = Long.MAX_VALUE;

  public static String formatElapsed(long timeMs)
  {
    String result;
    // For example, 5000 returns "*0", then 5250 returns "250"; a later 4000 resets the baseline
    // and returns "*0" again.
    if (timeMs < startTime)
    {
      startTime = timeMs;
      result = "*0";  // First time
    } else
      result = Long.toString(timeMs - startTime);

    return result;
  }

  public void warn(Object... parts)
  {
    warnCount += 1;
    String message = formatArgs(parts, null) + " " + displayName;
    writeLine("WARN: " + message);
  }

  /**
   * Logs a warning tagged as silent.
   */
  public void warnSilent(Object... parts)
  {
    // Differs from warn only in its label; nothing is uploaded and the user is not notified.
    warnCount += 1;
    String message = formatArgs(parts, null) + " " + displayName;
    writeLine("WARN-SILENT: " + message);
  }

  public void error(Object... parts)
  {
    // Passing true makes the report non-fatal: it is logged and uploaded, and may post the user
    // notice.
    report("error", parts, true, 1);
  }

  /**
   * Writes the given message with an immediate stack trace, in a background thread.
   */
  public void logStack(Object... parts)
  {
    try
    {
      // Throwing and catching captures the stack at this point; reportException trims this
      // method's own frame, so the trace starts at the caller.
      throw new Exception("(stack)");
    } catch (Exception exp)
    {
      reportException(false, exp, parts);
    }
  }

  /**
   * Writes the given message with an immediate stack trace, in a background thread,
   * reported as "error-silent".
   */
  public void logStackAndNotify(Object... parts)
  {
    try
    {
      throw new Exception("(stack)");
    } catch (Exception exp)
    {
      reportException(true, exp, parts);
    }
  }

  /**
   * A true isNotify logs with the label "error-silent", a false one with "error". Neither path is
   * fatal, and both allow the user notice.
   */
  private void reportException(boolean isNotify, Exception exception, Object[] parts)
  {
    final boolean silent = isNotify;
    // Non-null parts are converted to strings now, on the calling thread, so the background thread
    // prints their state at call time. That also leaves the appended exception as the only
    // Throwable for firstThrowable to find.
    final Object[] copied = new Object[parts.length + 1];
    for (int index = 0; index < parts.length; index += 1)
    {
      Object part = parts[index];
      if (part != null)
        part = part.toString();

      copied[index] = part;
    }

    exception.setStackTrace(trimStack(exception.getStackTrace(), 1));
    copied[copied.length - 1] = exception;

    // Formatting, uploading and notifying run off the calling thread, so the caller does not wait
    // on them.
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        if (silent)
          writeWtf(false, "error-silent", copied, true, false, 0);
        else
          writeWtf(true, "error", copied, true, false, 0);
      }
    }).start();
  }

  /**
   * Writes to the ring buffer and to logcat under the tag "gamelog". It adds no class name, stack
   * trace or upload, and it does not count toward any counter.
   */
  public void logError(Object... parts)
  {
    String message = "Error: " + formatArgs(parts, null);
    writeLine(message);
    Log.e("gamelog", message);
  }

  /**
   * Not fatal, and still allows the user notice.
   */
  public void errorSilent(Object... parts)
  {
    writeWtf(false, "error-silent", parts, true, false, 1);
  }

  /**
   * Uploads the report but never posts the user notice.
   */
  public void errorNoNotify(Object... parts)
  {
    writeWtf(true, "errorNoNotify", parts, false, false, 1);
  }

  public void forceNextReport()
  {
    forceReport = true;
  }

  public void fatal(Object... parts)
  {
    // Passing false makes report treat this as fatal, so writeWtf logs and uploads the report and
    // then throws ShutDownException.
    report("fatal", parts, false, 1);
    Throwable throwable = firstThrowable(parts);
    String message = "Fatal: " + formatArgs(parts, throwable) + " " + displayName;
    if (throwable != null)
      throw new FatalException(message, throwable);
    else
      throw new FatalException(message);
  }

  /**
   * Throws straight away, with no buffer line, counter or upload. formatArgs leaves any Throwable
   * part out of the message, and it is not attached as a cause.
   */
  public void fatalError(Object... parts)
  {
    Throwable throwable = firstThrowable(parts);
    String message = "Fatal: " + formatArgs(parts, throwable) + " " + displayName;
    throw new ShutDownException(message);
  }

  public void fail(Object... parts)
  {
    // Same path as error() with the label "fail".
    report("fail", parts, true, 1);
  }

  public void assertTrue(boolean condition, Object... parts)
  {
    // Reports only when the condition is false; a true condition logs nothing.
    if (!condition)
      report("assertTrue", parts, true, 1);
  }

  /**
   * Java binds calls with 1 to 6 or 8 message parts to these fixed-arity overloads; a call with 7
   * parts falls back to the varargs form.
   */
  public void assertTrue(boolean condition, Object part1)
  {
    if (!condition)
      report("assertTrue", new Object[]{part1}, true, 1);
  }

  public void assertTrue(boolean condition, Object part1, Object part2)
  {
    if (!condition)
      report("assertTrue", new Object[]{part1, part2}, true, 1);
  }

  public void assertTrue(boolean condition, Object part1, Object part2, Object part3)
  {
    if (!condition)
      report("assertTrue", new Object[]{part1, part2, part3}, true, 1);
  }

  public void assertTrue(boolean condition, Object part1, Object part2, Object part3, Object part4)
  {
    if (!condition)
      report("assertTrue", new Object[]{part1, part2, part3, part4}, true, 1);
  }

  public void assertTrue(boolean condition, Object part1, Object part2, Object part3, Object part4,
                         Object part5)
  {
    if (!condition)
      report("assertTrue", new Object[]{part1, part2, part3, part4, part5}, true, 1);
  }

  public void assertTrue(boolean condition, Object part1, Object part2, Object part3, Object part4,
                         Object part5, Object part6)
  {
    if (!condition)
      report("assertTrue", new Object[]{part1, part2, part3, part4, part5, part6}, true, 1);
  }

  public void assertTrue(boolean condition, Object part1, Object part2, Object part3, Object part4,
                         Object part5, Object part6, Object part7, Object part8)
  {
    if (!condition)
      report("assertTrue", new Object[]{part1, part2, part3, part4, part5, part6, part7, part8},
             true, 1);
  }

  public void assertFalse(boolean condition, Object... parts)
  {
    // Reports only when the condition is true, the reverse of assertTrue.
    if (condition)
      report("assertFalse", parts, true, 1);
  }

  public void assertFalse(boolean condition, Object part1)
  {
    if (condition)
      report("assertFalse", new Object[]{part1}, true, 1);
  }

  public void assertFalse(boolean condition, Object part1, Object part2)
  {
    if (condition)
      report("assertFalse", new Object[]{part1, part2}, true, 1);
  }

  public void assertFalse(boolean condition, Object part1, Object part2, Object part3)
  {
    if (condition)
      report("assertFalse", new Object[]{part1, part2, part3}, true, 1);
  }

  public void assertFalse(boolean condition, Object part1, Object part2, Object part3, Object part4)
  {
    if (condition)
      report("assertFalse", new Object[]{part1, part2, part3, part4}, true, 1);
  }

  public void assertFalse(boolean condition, Object part1, Object part2, Object part3, Object part4,
                          Object part5)
  {
    if (condition)
      report("assertFalse", new Object[]{part1, part2, part3, part4, part5}, true, 1);
  }

  public void assertFalse(boolean condition, Object part1, Object part2, Object part3, Object part4,
                          Object part5, Object part6)
  {
    if (condition)
      report("assertFalse", new Object[]{part1, part2, part3, part4, part5, part6}, true, 1);
  }

  public void assertFalse(boolean condition, Object part1, Object part2, Object part3, Object part4,
                          Object part5, Object part6, Object part7, Object part8)
  {
    if (condition)
      report("assertFalse", new Object[]{part1, part2, part3, part4, part5, part6, part7, part8},
             true, 1);
  }


  /**
   * There is no varargs assertNull, so a call with more than five parts does not compile;
   * checkNull and expectNull accept any number.
   */
  public void assertNull(Object object, Object part1)
  {
    if (object != null)
      report("assertNull", new Object[]{part1}, true, 1);
  }

  public void assertNull(Object object, Object part1, Object part2)
  {
    if (object != null)
      report("assertNull", new Object[]{part1, part2}, true, 1);
  }

  public void assertNull(Object object, Object part1, Object part2, Object part3)
  {
    if (object != null)
      report("assertNull", new Object[]{part1, part2, part3}, true, 1);
  }

  public void assertNull(Object object, Object part1, Object part2, Object part3, Object part4)
  {
    if (object != null)
      report("assertNull", new Object[]{part1, part2, part3, part4}, true, 1);
  }

  public void assertNull(Object object, Object part1, Object part2, Object part3, Object part4,
                         Object part5)
  {
    if (object != null)
      report("assertNull", new Object[]{part1, part2, part3, part4, part5}, true, 1);
  }

  public void assertNotNull(Object object, Object part1)
  {
    if (object == null)
      report("assertNotNull", new Object[]{part1}, true, 1);
  }

  public void assertNotNull(Object object, Object part1, Object part2)
  {
    if (object == null)
      report("assertNotNull", new Object[]{part1, part2}, true, 1);
  }

  public void assertNotNull(Object object, Object part1, Object part2, Object part3)
  {
    if (object == null)
      report("assertNotNull", new Object[]{part1, part2, part3}, true, 1);
  }

  public void assertNotNull(Object object, Object part1, Object part2, Object part3, Object part4)
  {
    if (object == null)
      report("assertNotNull", new Object[]{part1, part2, part3, part4}, true, 1);
  }

  public void assertNotNull(Object object, Object part1, Object part2, Object part3, Object part4,
                            Object part5)
  {
    if (object == null)
      report("assertNotNull", new Object[]{part1, part2, part3, part4, part5}, true, 1);
  }

  // Shorter names that callers use for the methods above. Each reports from its own frame, as
  // error() does, so the trace starts at the caller.

  public void d(Object... parts)
  {
    debug(parts);
  }

  public void trace(Object... parts)
  {
    debug(parts);
  }

  public void verbose(Object... parts)
  {
    debug(parts);
  }

  public void note(Object... parts)
  {
    debug(parts);
  }

  public void g(Object... parts)
  {
    info(parts);
  }

  public void l(Object... parts)
  {
    warn(parts);
  }

  public void w(Object... parts)
  {
    warn(parts);
  }

  public void n(Object... parts)
  {
    warn(parts);
  }

  public void alert(Object... parts)
  {
    warn(parts);
  }

  public void todo(Object... parts)
  {
    warn(parts);
  }

  public void warnOnce(Object... parts)
  {
    warn(parts);
  }

  public void h(Object... parts)
  {
    // h, f and severe are identical to error(), with the label "error" and no fatal throw.
    report("error", parts, true, 1);
  }

  public void f(Object... parts)
  {
    report("error", parts, true, 1);
  }

  public void severe(Object... parts)
  {
    report("error", parts, true, 1);
  }

  public void wtf(Object... parts)
  {
    // wtf, unexpected and fault differ from error() only in the label sent with the report.
    report("wtf", parts, true, 1);
  }

  public void unexpected(Object... parts)
  {
    report("unexpected", parts, true, 1);
  }

  public void fault(Object... parts)
  {
    report("fault", parts, true, 1);
  }

  /**
   * A Boolean first argument is a condition that must hold. Any other first argument is a
   * message part that is reported when it is not null.
   */
  public void check(Object first, Object... parts)
  {
    // Examples: check(false, "x") reports ["x"]; check("bad", 3) reports ["bad", 3]; check(true)
    // and check(null) report nothing.
    if (first instanceof Boolean ? !(Boolean) first : first != null)
      report("check", first instanceof Boolean ? parts : withFirst(first, parts), true, 1);
  }

  public void verify(Object first, Object... parts)
  {
    // Same rules as check, with the label "verify".
    if (first instanceof Boolean ? !(Boolean) first : first != null)
      report("verify", first instanceof Boolean ? parts : withFirst(first, parts), true, 1);
  }

  /**
   * A Boolean first argument asserts; any other is a warning message.
   */
  public void e(Object first, Object... parts)
  {
    // A null first argument is not Boolean, so it still warns, with "null" as the first part.
    if (!(first instanceof Boolean))
      warn(withFirst(first, parts));
    else if (!(Boolean) first)
      report("assertTrue", parts, true, 1);
  }

  /**
   * A Boolean first argument reports the parts when it is true; any other first argument is
   * reported with the parts as an error.
   */
  public void report(Object first, Object... parts)
  {
    // Callers outside the class always reach this public overload. The four-argument private
    // report is chosen for in-class calls that pass a label, an array, a flag and a frame count. A
    // null first argument is reported as "null".
    if (!(first instanceof Boolean))
      report("error", withFirst(first, parts), true, 1);
    else if ((Boolean) first)
      report("error", parts, true, 1);
  }

  public void checkTrue(boolean condition, Object... parts)
  {
    // checkTrue, checkState, assertTrueArgs, expect, expectTrue and require all behave exactly
    // like varargs assertTrue.
    if (!condition)
      report("assertTrue", parts, true, 1);
  }

  public void checkState(boolean condition, Object... parts)
  {
    if (!condition)
      report("assertTrue", parts, true, 1);
  }

  public void assertTrueArgs(boolean condition, Object... parts)
  {
    if (!condition)
      report("assertTrue", parts, true, 1);
  }

  public void expect(boolean condition, Object... parts)
  {
    if (!condition)
      report("assertTrue", parts, true, 1);
  }

  public void expectTrue(boolean condition, Object... parts)
  {
    if (!condition)
      report("assertTrue", parts, true, 1);
  }

  public void require(boolean condition, Object... parts)
  {
    if (!condition)
      report("assertTrue", parts, true, 1);
  }

  public void checkFalse(boolean condition, Object... parts)
  {
    if (condition)
      report("assertFalse", parts, true, 1);
  }

  public void errorIf(boolean condition, Object... parts)
  {
    // errorIf, failIf, expectFalse and verifyNot behave like assertFalse: they report when the
    // condition is true.
    if (condition)
      report("assertFalse", parts, true, 1);
  }

  public void failIf(boolean condition, Object... parts)
  {
    if (condition)
      report("assertFalse", parts, true, 1);
  }

  public void expectFalse(boolean condition, Object... parts)
  {
    if (condition)
      report("assertFalse", parts, true, 1);
  }

  public void verifyNot(boolean condition, Object... parts)
  {
    if (condition)
      report("assertFalse", parts, true, 1);
  }

  public void c(Object object, Object... parts)
  {
    // c, checkNotNull, checkInitialized, expectNotNull and requireNonNull all report as
    // assertNotNull when the object is null.
    if (object == null)
      report("assertNotNull", parts, true, 1);
  }

  public void checkNotNull(Object object, Object... parts)
  {
    if (object == null)
      report("assertNotNull", parts, true, 1);
  }

  public void checkInitialized(Object object, Object... parts)
  {
    if (object == null)
      report("assertNotNull", parts, true, 1);
  }

  public void expectNotNull(Object object, Object... parts)
  {
    if (object == null)
      report("assertNotNull", parts, true, 1);
  }

  public void requireNonNull(Object object, Object... parts)
  {
    if (object == null)
      report("assertNotNull", parts, true, 1);
  }

  public void checkNull(Object object, Object... parts)
  {
    if (object != null)
      report("assertNull", parts, true, 1);
  }

  public void expectNull(Object object, Object... parts)
  {
    if (object != null)
      report("assertNull", parts, true, 1);
  }

  /**
   * Warns when the condition holds, or when a non-Boolean first argument is not null.
   */
  public void warnIf(Object first, Object... parts)
  {
    // Only parts appear in the warning; the first argument decides whether to warn but is not
    // printed.
    if (first instanceof Boolean ? (Boolean) first : first != null)
      warn(parts);
  }

  public void checkWarn(boolean condition, Object... parts)
  {
    if (!condition)
      warn(parts);
  }

  public void warnIfNull(Object object, Object... parts)
  {
    if (object == null)
      warn(parts);
  }

  public boolean isRelease()
  {
    return isReleaseBuild();
  }

  public File createReportFile(String extra)
  {
    return saveLogZip(extra);
  }

  private static Object[] withFirst(Object first, Object[] parts)
  {
    // Always allocates a new array one longer than parts, with first at index 0, even when parts
    // is empty.
    Object[] all = new Object[parts.length + 1];
    all[0] = first;
    System.arraycopy(parts, 0, all, 1, parts.length);
    return all;
  }

  private void logStackLines(StackTraceElement[] lines)
  {
    // Writes to logcat only; the ring buffer is fed separately by logStackWithCause.
    for (StackTraceElement line : lines)
    {
      Log.e("gamelog", "\tat " + line.toString());
    }
  }

  /**
   * Writes frames into the ring buffer without timestamps, then recurses through the cause chain,
   * adding a "Caused by:" line before each cause's frames.
   */
  private void logStackWithCause(StackTraceElement[] lines, Throwable throwable)
  {
    for (StackTraceElement line : lines)
    {
      logBuffer("\tat " + line.toString());
    }

    if (throwable != null)
    {
      logBuffer("Caused by: " + throwable);
      logStackWithCause(throwable.getStackTrace(), throwable.getCause());
    }
  }

  public void logThreadStack(Thread thread, StackTraceElement[] lines, boolean sendToLogcat)
  {
    // Only the header line is timestamped, because it goes through writeLine; the frames go
    // straight to the buffer.
    String header = "THREAD: \"" + thread.getName() + "\" " + thread.getState();
    writeLine(header);
    if (sendToLogcat)
      Log.e("gamelog", header);

    logStackWithCause(lines, null);

    if (sendToLogcat)
      logStackLines(lines);
  }

  /**
   * Returns the first frame outside the framework namespaces, or null when lines is empty or every
   * frame is framework code.
   */
  public StackTraceElement findAppFrame(StackTraceElement[] lines)
  {
    for (StackTraceElement line : lines)
    {
      if (isAppFrame(line))
        return line;
    }

    return null;
  }

  private void report(String label, Object[] parts, boolean notify, int fromHere)
  {
    // fatal is the inverse of notify, so any caller passing false gets a ShutDownException after
    // the report. fromHere + 1 accounts for this method's own frame.
    writeWtf(true, label, parts, notify, !notify, fromHere + 1);
  }

  private boolean shouldReport()
  {
    // Returning true means every writeWtf uploads, whether or not forceReport is set.
    return true;    // Just upload everything
  }

  /**
   * @return true if current log report should notify user
   */
  public static boolean shouldNotifyUser()
  {
    //noinspection SimplifiableIfStatement
    if (!StringUtil.isRestrictedRegion())
      return false;

    // The notice is shown only in a restricted region, and then only on devices that are not low
    // tier.
    return !StringUtil.isLowTier();
  }


  /**
   * lootNotify allows the one-time user notice. fatal throws ShutDownException once the report has
   * been logged and uploaded. fromHere counts the frames above the public logging call that must
   * be trimmed from a captured stack.
   */
  private void writeWtf(boolean notify, String label, Object[] parts, boolean lootNotify,
                        boolean fatal, int fromHere)
  {
    wtfCount += 1;

    // When a part is a Throwable, its own trace is used and it is left out of the message text;
    // otherwise the current thread's stack is captured below.
    Throwable throwable = firstThrowable(parts);
    StringBuilder builder = new StringBuilder(160);
    builder.append(label).append(": ");
    String message = formatArgs(parts, throwable);
    builder.append(message);
    StackTraceElement[] lines;
    Throwable cause = null;
    String consoleLabel = "WTF: ";
    if (throwable != null)
    {
      lines = throwable.getStackTrace();
      cause = throwable.getCause();

      // The message ends with the deepest cause and that cause's formatted stack, while the buffer
      // gets the full chain through logStackWithCause.
      Throwable last = throwable;
      // Find bottom of throwable chain
      while (last.getCause() != null)
        last = last.getCause();

      builder.append(": ");
      builder.append(last);
      builder.append(" ");
      builder.append(formatStack(last.getStackTrace()));
    } else
    {
      fromHere += 1;  // For Thread.getStackTrace()
      fromHere += 1;   // For caller inside this class
      fromHere += 1;   // For this method
      lines = trimStack(Thread.currentThread().getStackTrace(), fromHere);
      builder.append(": ");
      builder.append(formatStack(lines));
    }

    // Report text without the class name suffix
    String reportText = builder.toString();
    // The buffer line carries the class name, while reportText goes out without it because
    // displayName is passed to reportError as a separate argument.
    builder.append(" ").append(displayName);
    message = builder.toString();
    writeLine(consoleLabel + message);

    // Logs only the outer throwable's toString here; its frames and causes follow through
    // logStackWithCause.
    if (throwable != null)
      logBuffer(throwable.toString());

    logStackWithCause(lines, cause);

    if (shouldReport() || forceReport)
    {
      forceReport = false;
      LogLevel errorType;
      // Debuggable builds send DBG_ERR, and all other builds send ERROR.
      if (SwApplication.isDebuggable())
        errorType = LogLevel.DBG_ERR;
      else
        errorType = LogLevel.ERROR;

      SwsNetwork.reportError(errorType, reportText, displayName, false, null);
    }

    // Uploading comes before this throw, so fatal errors are still reported. The notice step comes
    // after it, so a fatal error never posts the user notice.
    if (fatal)
      throw new ShutDownException("Fatal error reported, shut down: " + reportText);

    if (lootNotify)
    {
      if (shouldNotifyUser())
        notifyUser2(reportText);
    }
  }

  private String formatArgs(Object[] parts, Object except)
  {
    StringBuilder builder = new StringBuilder(100);
    // Parts are concatenated with no separator, and null prints as "null". For example, ["load ",
    // 3, null] gives "load 3null".
    for (Object part : parts)
    {
      // Skips by identity, so every occurrence of that same Throwable instance is dropped; an
      // equal but distinct object is kept.
      if ((except == null) || (part != except))
      {
        String stringVal;
        if (part != null)
          stringVal = part.toString();
        else
          stringVal = "null";

        builder.append(stringVal);
      }
    }

    return builder.toString();
  }

  private Throwable firstThrowable(Object[] parts)
  {
    // Returns the earliest Throwable in the parts, or null if there is none.
    for (Object part : parts)
    {
      if (part instanceof Throwable)
        return (Throwable) part;
    }

    return null;
  }

  private void notifyUser2(String message)
  {
    if (!userNotified)
    {
      // The flag is set before sending, so a failed send is not retried and no later error posts a
      // notice either.
      userNotified = true;

      try
      {
        info(SwApplication.getBuildSummary());
        // The ErrorNotice goes to the main handler as message code 1, so the UI thread handles it.
        Message uiMessage = Message.obtain(SwApplication.getMainHandler(), 1);
        uiMessage.obj = new ErrorNotice(displayName, message);
        uiMessage.sendToTarget();
      } catch (Exception e2)
      {
        Log.e("gamelog", "notifyUser() got " + e2);
      }
    }
  }

  static private StackTraceElement[] trimStack(StackTraceElement[] trace, int from)
  {
    // from must not exceed trace.length; a larger value makes the array size negative and throws
    // NegativeArraySizeException.
    StackTraceElement[] newTrace = new StackTraceElement[trace.length - from];
    System.arraycopy(trace, from, newTrace, 0, newTrace.length);
    return newTrace;
  }

  public static String formatStack(StackTraceElement[] lines)
  {
    String result = "";
    boolean meets = true;
    for (StackTraceElement line : lines)
    {
      // The first frame is always kept, and after it only app frames are kept. For example,
      // [Game.run, java.util.HashMap.get, Game.tick] prints Game.run and Game.tick.
      if (!meets)
        if (!isAppFrame(line))
          continue;

      meets = false;
      String text;
      // In non-release builds, the replace removes that literal package prefix wherever it occurs
      // in the frame text.
      if (isReleaseBuild())
        text = line.toString();
      else
        text = line.toString().replace("com.garvinex.", "");

      // Each frame is followed by one space, so a non-empty result ends with a trailing space.
      result += text + " ";
    }

    return result;
  }

  private static boolean isAppFrame(StackTraceElement frame)
  {
    String className = frame.getClassName();
    return !frameworkPattern.matcher(className).matches();
  }

}
