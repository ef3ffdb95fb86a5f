/*
 * Ignores progress updates; messages still pass through the default printMessage check.
 */
package com.zoho.dbanalyzer.progress;

public class SilentProgressNotifier implements ProgressNotifier
{
  @Override
  public void initialize(int totalOperations)
  {

  }

  @Override
  public void updateProgress(String tableName)
  {

  }
}
