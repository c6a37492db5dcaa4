/*
 * Wraps a Future that yields a server Result and reads it by blocking on Future.get(). getResult
 * and getResultData cache what they read, while getResultCode queries the future on every call and
 * returns -1 when there is no future, it was cancelled, the Result is null or get() failed.
 * Execution, interruption and cancellation exceptions are logged and swallowed, so callers see
 * null or -1 instead of an exception. cancle flags the request's callback as cancelled on a helper
 * thread and cancels the future with interruption.
 */
package com.elvania.crm.retrofit;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.QiniuUploadCallback;
import com.elvania.crm.retrofit.callback.RequestCallback;
import com.elvania.crm.util.Utils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;

public class RequestResult<T> {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private Future<Result<T>> futureTask;

    private T resultData;

    private Result<T> result;

    public RequestResult() {}

    public RequestResult(Future<Result<T>> futureTask) {
        this.futureTask = futureTask;
    }

    /**
     * Caches only non-null data: if the Result or its data is null, each later call blocks on
     * get() again, which for a completed future returns the same value.
     */
    public T getResultData() throws Exception {
        try {
            if (resultData == null && futureTask != null && !futureTask.isCancelled()) {
                Result<T> result = futureTask.get();
                resultData = result != null ? result.getData() : null;
            }
        } catch (ExecutionException e) {
        	logger.error(Utils.getStackTrace(e).toString());
        } catch (InterruptedException e) {
        	logger.error(Utils.getStackTrace(e).toString());
        } catch (CancellationException e) {
        	logger.error(Utils.getStackTrace(e).toString());
		}
        return resultData;
    }

    public int getResultCode() throws Exception {
        int resultCode = -1;
        try {
            if (futureTask != null && !futureTask.isCancelled()) {
                Result<T> result = futureTask.get();
                return result != null ? result.getResultCode() : resultCode;
            }
        } catch (ExecutionException e) {
        	logger.error(Utils.getStackTrace(e).toString());
        } catch (InterruptedException e) {
        	logger.error(Utils.getStackTrace(e).toString());
        } catch (CancellationException e) {
        	logger.error(Utils.getStackTrace(e).toString());
		}
        return -1;
    }

    /**
     * After the first non-null read the cached Result is returned without touching the future; if
     * the future was cancelled before that, the result stays null.
     */
    public Result<T> getResult() throws Exception {
        try {
            if (result == null && futureTask != null && !futureTask.isCancelled()) {
                result = futureTask.get();
            }
        } catch (ExecutionException e) {
        	logger.error(Utils.getStackTrace(e).toString());
        } catch (InterruptedException e) {
        	logger.error(Utils.getStackTrace(e).toString());
        } catch (CancellationException e) {
        	logger.error(Utils.getStackTrace(e).toString());
		}
        return result;
    }

    public Future<Result<T>> getFuture() {
        return futureTask;
    }

    public void setFuture(Future<Result<T>> futureTask) {
        this.futureTask = futureTask;
    }

	/**
	 * 取消请求
	 */
	@SuppressWarnings("rawtypes")
	public boolean cancle(){
		// Returns false without side effects when there is no future or it is already cancelled.
		if(futureTask!=null&&!futureTask.isCancelled()){
			logger.debug("RequestResult - > cancle()");
			try {
				// Runs on its own thread because getResult() blocks until the future ends. The
				// callback is flagged only when a Result comes back; if cancel(true) below ends
				// the future first, get() throws CancellationException, which getResult logs,
				// leaving null.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 向返回的Callback中设置请求已经被取消的消息
						try {
							if(getResult()!=null){
								Callback requestCallback = getResult().getRequestCallback();
								// Only these two callback types carry the cancel flag; any other
								// Callback is left as it is.
								if(requestCallback instanceof RequestCallback){
									((RequestCallback)(requestCallback)).setToCancle(true);
                                }else if(requestCallback instanceof QiniuUploadCallback){
									((QiniuUploadCallback)(requestCallback)).setToCancle(true);
                                }
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},"cancle_http-request_thread").start();
			} catch (Exception e) {
                e.printStackTrace();
            }
			// Interrupts the task if it is running; the return value tells whether the cancel took
			// effect.
			return futureTask.cancel(true);
		}
		return false;
	}

}
