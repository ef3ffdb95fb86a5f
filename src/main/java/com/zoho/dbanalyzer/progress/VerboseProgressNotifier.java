/*
 * Tracks the completion percent without drawing a bar, and prefixes each printed message with the
 * percent reached so far.
 */
package com.zoho.dbanalyzer.progress;

import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.io.ConsoleOut;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class VerboseProgressNotifier implements ProgressNotifier
{
  protected int totalOperations;
  protected int percent;
  protected Queue<String> tableNameList = new LinkedBlockingQueue<String>();

  @Override
  public void initialize(int totalOperations)
  {
    tableNameList.clear();
    percent = 0;
    this.totalOperations = totalOperations;
  }

  @Override
  public void updateProgress(String tableName)
  {
    tableNameList.add(tableName);
    int size = tableNameList.size();
    // Uses integer division: with 3 operations, the first update gives 33 and the third gives 100.
    // Zero operations keeps 0 instead of dividing.
    percent = totalOperations == 0 ? 0 : (size * 100) / totalOperations;
  }

  @Override
  public void printMessage(ProgressNotifierMode mode, String message)
  {
    if (mode != ProgressNotifierMode.SILENT && DBAnalyzerConfig.getProgressNotifierMode().getPriority() >= mode
        .getPriority()) {
      // Uses the same filter as the default method, with output such as "33%-message".
      ConsoleOut.println(percent + "%-" + message);
    }
  }
}
