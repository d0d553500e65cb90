package com.al.common.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 生成异步处理的手段的基类
 * <p>内部维护此任务的依赖集合</p>
 * <p>可以需要做准备，比如初始化连接等</p>
 * @param <V> 返回的类型
 */
public abstract class Segment<V> implements Callable<V>
{
	private FutureTask<V> future;
	private List<Segment<?>> depends = new ArrayList<>();
	private String name ;
	private CountDownLatch countDownLatch;
	/**
	 * <p>异步任务的基类,初始化目前无参构造,但要将<code>FutureTask</code>内部维护传入</p>
	 * <p>该类采用包装<code>FutureTask</code>的方法,让对象的方法在异步处理过程中变得复杂,并可复用 </p>
	 */
	public Segment()
	{
		this(null);
	}
	/**
	 * <p>异步任务的基类,将<code>FutureTask</code>内部维护传入</p>
	 * <p>该类采用包装<code>FutureTask</code>的方法,让对象的方法在异步处理过程中变得复杂,并可复用 </p>
	 * @param name 初始化名字
	 */
	public Segment(String name)
	{
		this.name = name;
		// The FutureTask wraps this Callable, so submitting getFuture() runs call() exactly once;
		// later submissions do nothing.
		future = new FutureTask<>(this);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * 添加本任务所依赖的任务
	 * @param segments 本任务执行前需要等待完成的任务
	 */
	public void depends(Segment<?> ...segments)
	{
		for (Segment<?> segment : segments)
		{
			// Duplicates are ignored, so each dependency is awaited once.
			if(!this.depends.contains(segment))
			{
				this.depends.add(segment);
			}
		}
	}

	/**
	 * 获取异步任务的结果
	 * @see FutureTask#get
	 * @return 返回异步任务结果
	 * @throws InterruptedException get等待任务时被中断
	 * @throws ExecutionException 任务执行时抛出异常
	 */
	public V get() throws InterruptedException, ExecutionException
	{
		if(this.future != null)
		{
			return this.future.get();
		}
		// Null here is indistinguishable from a task that returned null.
		return null;
	}

	/**
	 * 获取异步任务的结果
	 * <p> @see FutureTask#get(long, TimeUnit) </p>
	 * @param timeout 设定时长
	 * @param unit 设定时长的单位
	 * @return 返回异步任务结果
	 * @throws InterruptedException get等待任务时被中断
	 * @throws ExecutionException 任务执行时抛出异常
	 * @throws TimeoutException get等待任务时间已超出传入参数的范围
	 */
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
		if(this.future != null)
		{
			return this.future.get(timeout, unit);
		}
		return null;
    }

	/**
	 * 任务的包装对象
	 * @return 返回包装器
	 */
	public FutureTask<V> getFuture()
	{
		return future;
	}

	/**
	 * {@link Callable#call()} 的实现
	 * <p>
	 * 这里实现了获取其他异步处理的结果,并在依赖的条件满足时,进行任务的处理
	 * </p>
	 */
	@Override
	public V call() throws Exception
	{
		try
		{
			if(depends.size() > 0)
			{
				for(Segment<?> s : depends)
				{
					// 依赖尚未开始时就在本线程执行,免得占住线程池空等排队中的依赖
					s.getFuture().run();
					s.get();
				}
			}
			return todo();
		}
		finally
		{
			if(countDownLatch != null)
			{
				countDownLatch.countDown();
			}
		}
	}

	/**
	 * 任务的处理
	 * @return 返回任务的结果
	 */
	public abstract V todo();
	
	/**
	 * 设置任务结束时计数的闩
	 * <p>{@link #call()} 结束时(含异常)对其 countDown 一次</p>
	 * @param countDownLatch 闩,为<code>null</code>时不计数
	 */
	public void setCountDownLatch(CountDownLatch countDownLatch)
	{
		this.countDownLatch = countDownLatch;
	}
}
