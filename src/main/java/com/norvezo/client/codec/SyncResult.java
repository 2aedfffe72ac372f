/*
 * Lets one thread block in await until another thread calls setResult or setError, all under a
 * private lock. A result or error set before await is returned at once. Otherwise await clears
 * both and waits up to 30 seconds, then unwrap turns an error into ExecutionException and a
 * missing result into TimeoutException.
 */
package com.norvezo.client.codec;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * 等待异步结果的同步封装，调用方通过setResult/setError设置结果。
 * 
 */
public final class SyncResult{
	/**
	 * 请求的结果
	 */
	private Object result = null;
	/**
	 * 异常错误的对象
	 */
	private Exception error = null;
	/**
	 * 请求是否已经完成
	 */
	private boolean completed = false;
	/**
	 * 同步用的锁对象
	 */
	private Object lock = new Object();
	
	/**
	 * 表示该请求是否在等待返回值
	 */
	public boolean waiting = false;
	/**
	 * Not read by await, which always waits 30000 milliseconds.
	 */
	public long timeoutMillis;
	

	/**
	 * 检查返回的结果中是否包含有异常, 当然这个异常是已经被包装的异常。
	 * @throws ExecutionException 存在异常，封装在这里
	 * @throws TimeoutException 结果没有返回
	 */
	private Object unwrap() throws ExecutionException, TimeoutException {
		Object result = this.result;
		if (error != null) {
			throw new ExecutionException(error);
		}
		// A null result is indistinguishable from no result, so setResult(null) makes await throw
		// TimeoutException.
		if (result == null) {
			throw new TimeoutException();
		}
		return result;
	}
	
	/**
	 * 等待异步结果的返回，最多等待30秒，没有结果时抛出一个超时异常。
	 * 
	 * @return 返回一个Object类型的结果
	 * @throws InterruptedException 线程中断异常
	 * @throws ExecutionException 执行过程中异常
	 * @throws TimeoutException 超时异常
	 */
	public final Object await() throws InterruptedException,
			ExecutionException, TimeoutException {
		synchronized (this.lock) {
			if (completed) {
				return unwrap();
			} else {
				waiting = true;
				result = null;
				error = null;
				// This is a single wait, not a loop, so a wakeup without a result or error is
				// reported as a timeout.
				lock.wait(30000);
				return unwrap();
			}
		}
	}
	
	/**
	 * 设置相关请求的错误信息
	 */
	public final void setError(Exception value) {
		synchronized (this.lock) {
			result = null;
			completed = true;
			error = value;
			lock.notifyAll();
		}
	}

	/**
	 * 设置结果的函数
	 */
	public final void setResult(Object result) {
		synchronized (this.lock) {
			completed = true;
			this.result = result;
			lock.notifyAll();
		}
	}
}
