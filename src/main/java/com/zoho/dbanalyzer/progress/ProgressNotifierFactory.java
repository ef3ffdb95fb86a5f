/*
 * Maps a mode to its notifier: SILENT and VERBOSE get their own classes, and SUMMARY falls to the
 * console bar.
 */
package com.zoho.dbanalyzer.progress;

public class ProgressNotifierFactory
{
  public ProgressNotifier getNotifier(ProgressNotifierMode progressNotifierMode)
  {
    switch (progressNotifierMode) {
      case SILENT:
        return new SilentProgressNotifier();

      case VERBOSE:
        return new VerboseProgressNotifier();

      default:
        return new ConsoleProgressNotifier();
    }
  }
}
