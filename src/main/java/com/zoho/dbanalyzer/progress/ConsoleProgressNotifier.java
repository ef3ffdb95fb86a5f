/*
 * Redraws one console line per reported table, showing the percent done, a bar with one '#' per
 * two percent, and a spinner character chosen by count modulo four. A newline ends the line once
 * the count equals the total.
 */
package com.zoho.dbanalyzer.progress;

import com.zoho.dbanalyzer.io.ConsoleOut;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ConsoleProgressNotifier implements ProgressNotifier
{
  private StringBuilder progress;
  protected int totalOperations;
  protected Queue<String> tableNameList = new LinkedBlockingQueue<String>();

  @Override
  public void initialize(int total)
  {
    progress = new StringBuilder(60);
    tableNameList.clear();
    this.totalOperations = total;
  }

  @Override
  public void updateProgress(String tableName)
  {
    tableNameList.add(tableName);
    int size = tableNameList.size();
    char[] characters = { '|', '/', '-', '\\' };
    String format = "\r%3d%% %s %c";
    int percent = totalOperations == 0 ? 0 : (size * 100) / totalOperations;
    // Appends only the missing marks: with 8 operations the third update gives 300 / 8 = 37
    // percent, so the bar grows to 18 characters.
    int remainingChars = (percent / 2) - progress.length();
    while (remainingChars-- > 0) {
      progress.append('#');
    }
    ConsoleOut.print(String.format(format, percent, progress, characters[size % characters.length]));
    if (size == totalOperations) {
      ConsoleOut.println("");
    }
  }
}
