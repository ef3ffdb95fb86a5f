/*
 * Progress reporting contract; printMessage prints only non-SILENT messages whose mode priority
 * does not exceed the configured one, so VERBOSE messages are skipped under SUMMARY.
 */
package com.zoho.dbanalyzer.progress;

import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.io.ConsoleOut;

public interface ProgressNotifier
{
  void initialize(int totalOperations);

  void updateProgress(String tableName);

  default void printMessage(ProgressNotifierMode mode, String message)
  {
    if (mode != ProgressNotifierMode.SILENT && DBAnalyzerConfig.getProgressNotifierMode().getPriority() >= mode
        .getPriority()) {
      ConsoleOut.println(message);
    }
  }
}
