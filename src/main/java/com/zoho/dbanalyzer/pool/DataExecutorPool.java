/*
 * Wraps an ExecutorService that runs Boolean-returning tasks and remembers every future it hands
 * out, so a caller can block until all of them finish and then stop the pool. The expected order
 * is submitTaskForWorker for each task, then waitForTaskCompletion, then shutdownWorkerPool or
 * close.
 */
package com.zoho.dbanalyzer.pool;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

public class DataExecutorPool implements ExecutorPool<Boolean>, AutoCloseable
{
  private ExecutorService workerPool;
  /**
   * Stays 0 when the no-argument constructor creates the unbounded cached pool.
   */
  private int size;
  /**
   * Futures are only added, never removed, so waiting covers every task submitted over the pool's
   * life.
   */
  private final Queue<Future<Boolean>> submittedTasks = new ConcurrentLinkedQueue<>();

  private static final Logger LOGGER = Logger.getLogger(DataExecutorPool.class.getName());

  public DataExecutorPool()
  {
    workerPool = Executors.newCachedThreadPool();
  }

  public DataExecutorPool(int size)
  {
    workerPool = Executors.newFixedThreadPool(size);
    this.size = size;
  }

  @Override
  public int getSize()
  {
    return size;
  }

  @Override
  public Future<Boolean> submitTaskForWorker(Callable<Boolean> callable)
  {
    Future<Boolean> task = workerPool.submit(callable);
    submittedTasks.add(task);
    return task;
  }

  @Override
  public void waitForTaskCompletion() throws Exception
  {
    // Polls every 100 ms until every submitted task is done, queued ones included. Both Executors
    // factories used here return a ThreadPoolExecutor, so the cast holds.
    while (submittedTasks.stream().anyMatch(task -> !task.isDone())) {
      if (workerPool.isShutdown()) {
        throw new InterruptedException("Runner pool execution terminated forcibly...");
      }
      LOGGER.info("Total no of active workers ::: " + ((ThreadPoolExecutor) workerPool).getActiveCount());
      Thread.sleep(100);
    }
    // If the pool was shut down while waiting, this raises even though all tasks are done.
    if (workerPool.isShutdown()) {
      throw new InterruptedException("Runner pool execution terminated forcibly...");
    }
  }

  @Override
  public void shutdownWorkerPool(boolean forcibly) throws Exception
  {
    // A graceful shutdown lets queued tasks run and blocks until all finish; the forcible path
    // interrupts workers and returns without waiting.
    if (!forcibly) {
      workerPool.shutdown();
      waitForWorkerPoolShutdown();
    }
    else {
      workerPool.shutdownNow();
    }
  }

  private void waitForWorkerPoolShutdown() throws InterruptedException
  {
    while (!workerPool.isTerminated()) {
      Thread.sleep(100);
    }
  }

  @Override
  public void close()
  {
    if (workerPool != null) {
      workerPool.shutdown();
    }
  }
}
