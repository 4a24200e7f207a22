/*
 * Reads a text file of cues, one per line, and attaches each cue to a named animation clip in the
 * given model at a given time. Each line is split with '#' comments and double-quoted tokens
 * allowed: the cue type comes first, then the clip name and the time. A sound cue adds a file name
 * and may add a gain in decibels; challenge, footstep, hit, pain and effort cues may add only a
 * decibel gain. Any bad line stops the parse with a FatalException naming the file and that line.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

// Parses .fx files that attach sound and event cues to animation clips.
public class FxLoader extends ResourceLoader
  {
    private static Logger log = new Logger(FxLoader.class);

    /**
     * Holds the model from the latest parseFx call.
     */
    private AnimSet model;

    public void parseFx(ResourceSource source, AnimSet model)
      {
        this.model = model;

        BufferedReader in = new BufferedReader(new InputStreamReader(source.openStreamWithAssets()), 65536);
        // Kept outside the loop so the error message can show the line that failed.
        String strLine = "";

        try
          {
            ArrayList<String> sections = new ArrayList<String>();
            while ((strLine = in.readLine()) != null)
              {
                tokenize(strLine, sections, true);
                // Lines that are blank or hold only a comment give no tokens and are skipped.
                if (sections.size() == 0) continue;

                if (sections.size() < 3) throw new IOException("fx line has too few tokens");

                String n = sections.get(0);

                // The clip must already exist in the model, so the model's own stream has to be
                // parsed before this runs.
                BoneClip anim = model.getNode(sections.get(1));

                if (anim == null)
                    throw new IOException("fx references missing animation clip");

                float timeit = Float.parseFloat(sections.get(2));

                // Without a decibel token the cue plays at gain 1.
                float gain = 1.0f;
                if (n.equals("sound"))
                  {
                    // Layout is: sound clip time file [decibels].
                    if (sections.size() != 4 && sections.size() != 5) throw new IOException("fx sound should have 4 or 5 tokens");

                    String file = sections.get(3);
                    if (sections.size() == 5)
                        gain = SoundEffect.decibelsToGain(Float.parseFloat(sections.get(4)));

                    anim.getFxChannel().addSound(timeit, file, gain);
                  }
                else
                  {
                    // Layout is: type clip time [decibels].
                    if (sections.size() != 3 && sections.size() != 4) throw new IOException("fx challenge/footstep/hit/pain should have 3 or 4 tokens");
                    if (sections.size() == 4)
                        gain = SoundEffect.decibelsToGain(Float.parseFloat(sections.get(3)));

                    if (n.equals("challenge"))
                        anim.getFxChannel().addChallenge(timeit, gain);
                    else if (n.equals("footstep"))
                        anim.getFxChannel().addFootstep(timeit, gain);
                    else if (n.equals("hit"))
                        anim.getFxChannel().addHit(timeit, gain);
                    else if (n.equals("pain"))
                        anim.getFxChannel().addPain(timeit, gain);
                    else if (n.equals("effort"))
                        anim.getFxChannel().addEffort(timeit, gain);
                    else throw new IOException("Unrecognized fx type");

                  }
              }
          }
        catch (IOException e)
          {
            throw new FatalException("Failed to parse " + source.path + ": " + strLine + "; " + e.getMessage());
          }
        finally
          {
            try
              {
                // Closes the reader on success and on failure; an error while closing is ignored.
                in.close();
              }
            catch (IOException e)
              {
              }
          }
      }
  }
