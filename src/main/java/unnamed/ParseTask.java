/*
 * Runnable that runs a loader's parse so loadNonBlocking3 can fill its result on another thread.
 */
package unnamed;

final class ParseTask implements Runnable
      {
        final ResourceLoader loader;

        ParseTask(ResourceLoader loader)
          {
            this.loader = loader;
          }

        @Override
        public void run()
          {
            loader.runParse();
          }
      }
