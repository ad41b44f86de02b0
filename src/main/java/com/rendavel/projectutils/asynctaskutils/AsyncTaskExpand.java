/*
 * Extends AsyncTask so each instance decides, when it is built, how executeExpand() starts it.
 */
package com.rendavel.projectutils.asynctaskutils;

import android.os.AsyncTask;

/**
 * AsyncTask扩展:构造时指定任务是并行执行(线程池)还是串行执行(默认的串行队列),
 * 用executeExpand()启动
 */
public abstract class AsyncTaskExpand<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * true:在AsyncTask.THREAD_POOL_EXECUTOR中并行执行,不用排在其它AsyncTask后面
     */
    private boolean isParallel;

    public AsyncTaskExpand(boolean isParallel) {
        super();
        this.isParallel = isParallel;
    }

    public final AsyncTask<Params, Progress, Result> executeExpand(Params... params) {
        if (isParallel) {
            // Parallel tasks go to the shared thread pool. Otherwise execute() uses AsyncTask's
            // default executor.
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            return execute(params);
        }
    }
}
