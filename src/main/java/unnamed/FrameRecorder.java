/*
 * Captures numbered PNG screenshots and a CSV log of sound events in a new timestamped directory,
 * so each sound can be matched to the frame it was played on. The constructor creates the
 * directory and writes the CSV header. saveScreenshot takes frame numbers from a synchronized
 * counter and runs screencap under su, while recordSound stamps each sound with the current frame
 * count. Any failure sets outputDir to null, which stops further screenshots. finish closes the
 * CSV writer and belongs after the last recordSound, which has no writer once finish has run.
 */
package unnamed;

import android.os.SystemClock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records PNG screenshots and a sound log into a new directory.
 */
public class FrameRecorder
{
  private static final Logger log = new Logger(FrameRecorder.class);

  /**
   * Count of screenshots taken so far; nextFrame advances it, and recordSound reads it as the
   * current frame.
   */
  private int frameCount = 0;

  private File outputDir;
  private FileWriter csvWriter;

  public FrameRecorder()
  {
    try
    {
      SimpleDateFormat nameFormat = StringUtil.createDateFormat("MM-dd_HH_mm_ss");
      // The name is "mv." plus month-day and time to the second; mkdir returns false if that
      // directory already exists, so two recorders created within the same second fail here.
      String dirName = "mv." + nameFormat.format(new Date());
      outputDir = new File(StringUtil.getGarviNexDir(), dirName);
      if (!outputDir.mkdir())
        throw new IOException("Could not create directory " + outputDir.getAbsolutePath());

      File csvFile = new File(outputDir, "sounds.csv");
      csvWriter = new FileWriter(csvFile);
      csvWriter.write("frame,second,frameOffset,t,action,sound,volume,dB\n");
      // Flushing after the header and after each row keeps the file readable even if finish is
      // never called.
      csvWriter.flush();

      log.debug("Created directory ", outputDir.getAbsolutePath());
    } catch (IOException ex1)
    {
      log.fail("Error creating directory or sound file ", ex1);
      // A null outputDir disables saveScreenshot for this recorder's lifetime.
      outputDir = null;
    }
  }

  private synchronized int nextFrame()
  {
    return ++frameCount;
  }

  private String stripNewlines(String log)
  {
    if (log == null)
      return null;

    return log.replaceAll("\n", "");
  }

  public void recordSound(String sound, float volume, int targetFps, SoundAction action)
  {
    try
    {
      // targetFps must be nonzero, because integer division by zero throws ArithmeticException,
      // which the IOException handler does not catch. For example, frameCount 75 at 30 fps gives
      // second 2, frameOffset 15 and t 2.5.
      int second = frameCount / targetFps;
      int frameOffset = frameCount - (second * targetFps);
      float dB = SoundEffect.gainToDecibels(volume);
      String csvLine = StringUtil.format("%d,%d,%d,%f,%s,%s,%f,%d\n",
                                    frameCount, second, frameOffset,
                                    (float) frameCount / (float) targetFps,
                                    action.name(), sound, volume, Math.round(dB));

      log.debug("recordSound: ", csvLine);
      csvWriter.write(csvLine);
      csvWriter.flush();
    } catch (IOException ex1)
    {
      log.fail("Error writing sound ", ex1);
      outputDir = null;
    }
  }

  public void finish()
  {
    try
    {
      csvWriter.close();
    } catch (IOException ex1)
    {
      log.fail("Error closing sound log ", ex1);
    }
    csvWriter = null;
  }

  public void saveScreenshot()
  {
    if (outputDir != null)
    {
      final long startTime = SystemClock.uptimeMillis();

      String err = null;
      try
      {
        // Numbers start at 1, so the first file is f0001.png and later files follow in counter
        // order.
        int screenNumber = nextFrame();
        String filename = StringUtil.format("f%04d.png", screenNumber);

        String[] command = {
            "su",
            "-c",
            "/system/bin/screencap -p " + new File(outputDir, filename).getAbsolutePath()
        };

        // screencap is run through su, so this only succeeds on a device that grants root;
        // otherwise the exit code or stream reading fails and recording stops.
        Process process = Runtime.getRuntime().exec(command);
        // Both output streams are read to the end before waitFor, so the child's pipes are emptied
        // and its stderr text is available for the warning.
        err = StringUtil.readText(process.getErrorStream());
        // Drain standard output
        StringUtil.readText(process.getInputStream());

        int result = process.waitFor();
        if (result != 0)
          throw new IOException("Bad exit code " + result);

        log.debug("saveFrame ", filename, " in ", (SystemClock.uptimeMillis() - startTime), " ms");
      } catch (Exception ex1)
      {
        log.warn("saveFrame exception ", ex1, ", err ", stripNewlines(err));
        outputDir = null;
      }
    }
  }
}
