/*
 * Contract for a worker pool: submit tasks, wait for them all, then shut the pool down gracefully
 * or forcibly.
 */
package com.zoho.dbanalyzer.pool;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface ExecutorPool<T>
{
  int getSize();

  Future<T> submitTaskForWorker(Callable<T> callable);

  void waitForTaskCompletion() throws Exception;

  void shutdownWorkerPool(boolean forcibly) throws Exception;

}
