package com.al.common.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>异步提取工具类</p>
 * <p>里面为提交异步任务配置了一些列的变量设定,还有方法</p>
 */
public class Segments
{

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private List<Segment<?>> segmentList = new ArrayList<>();
	
	private int initThreadNum = 0;
	
	/**
	 * In seconds; it is applied to each task's get separately, so the total wait can reach timeout
	 * times the task count.
	 */
	private int timeout = 0;

	private static final int DEF_TIMEOUT = 30;
	
	private ExecutorService service = null;
	
	public Segments()
	{
		this(0, DEF_TIMEOUT);
	}
	
	public Segments(int initThreadNum)
	{
		this(initThreadNum, DEF_TIMEOUT);
	}
	
	public Segments(int initThreadNum , int timeout)
	{
		this.initThreadNum = initThreadNum;
		this.timeout = timeout;
		// Zero or negative means an unbounded cached pool.
		if(initThreadNum > 0)
		{
			service = Executors.newFixedThreadPool(this.initThreadNum);
		}
		else
		{
			service = Executors.newCachedThreadPool();
		}
	}
	
	public void shutdown()
	{
		// Running tasks finish, but no further execute calls are accepted.
		service.shutdown();
	}
	
	/**
	 * 以非阻塞的方式遍历<code>segments</code>内维护的任务提交
	 * @param sync 是否阻塞等待任务完成,非阻塞模式无用
	 * @param segments 维护的任务集合
	 */
	public void execute(boolean sync , List<Segment<?>> segments)
	{
		for(Segment<?> segment : segments)
		{
			// Every task is submitted before any wait, so dependencies in the same list may appear
			// in any order.
			service.submit(segment.getFuture());
		}
		if(!sync)
		{
			return ;
		}
		
		for(Segment<?> segment : segments )
		{
			try
            {
				// A timeout or task failure aborts the loop at the first bad task; later tasks
				// keep running unchecked.
				segment.get(timeout, TimeUnit.SECONDS);
            }
            catch (Exception e)
            {
            	String msg = new StringBuilder("处理[").append(segment.getName()).append("]发生异常:").toString();
            	logger.error(msg, e);
            	throw new RuntimeException(msg, e);
            }
		}
	}

	/**
	 * <p>使用阻塞的方式遍历<code>segments</code>内维护的任务提交</p>
	 * @see {@link #execute(boolean, List)}
	 */
	public void execute()
	{
		this.execute(true);
	}
	
	/**
	 * 使用默认的任务集合提交情况
	 * @see {@link #execute(boolean, List)}
	 * @param sync 是否阻塞等待任务完成,非阻塞模式无用
	 */
	public void execute(boolean sync)
	{
		this.execute(sync, this.segmentList);
	}
	
	/**
	 * <p>
	 * 对该处理器内维护的任务线程池提交阻塞等待,使用构造时设定的等待时间(秒)
	 * </p>
	 */
	public void await()
	{
		this.await(timeout);
	}
	/**
	 * <p>
	 * 对该处理器内维护的任务线程池提交阻塞等待<br />
	 * 时间依据传入参数确定
	 * </p>
	 * @param timeout 阻塞时间
	 */
	public void await(int timeout)
	{
		try
        {
			// Returns immediately or times out unless shutdown was called first; a timeout is
			// swallowed silently, an interruption is passed on to the caller's interrupt status.
			service.awaitTermination(timeout, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
        	Thread.currentThread().interrupt();
        }
	}
	
	/**
	 * 向维护的任务集合中添加异步任务
	 * @param segments 异步任务
	 */
	public void add(Segment<?>...segments)
	{
		for(Segment<?> segment : segments)
		{
			// Uses equals, so a segment added twice is submitted only once.
			if(!this.segmentList.contains(segment))
			{
				this.segmentList.add(segment);
			}
		}
	}
}
