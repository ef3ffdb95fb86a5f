/*
 * Output levels ordered by priority, SILENT lowest. The parser ignores case and turns null or any
 * unrecognized string into SUMMARY, so "quiet" gives SUMMARY.
 */
package com.zoho.dbanalyzer.progress;

import java.util.Locale;

public enum ProgressNotifierMode
{
  SILENT(0), SUMMARY(1), VERBOSE(2);

  private final int priority;

  ProgressNotifierMode(int priority)
  {
    this.priority = priority;
  }

  public int getPriority()
  {
    return priority;
  }

  public static ProgressNotifierMode getProgressNotifierMode(String mode)
  {
    if (mode != null) {
      switch (mode.toUpperCase(Locale.ENGLISH)) {
        case "SILENT":
          return SILENT;

        case "VERBOSE":
          return VERBOSE;

        default:
          return SUMMARY;
      }
    }
    return SUMMARY;
  }
}
