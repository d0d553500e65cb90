/*
 * Runs two tasks where count's body reads load's result, prints both results, then registers a
 * listener on one key and sets that key so the listener prints the change.
 */
package com.al.common;

import com.al.common.context.PropertyHolder;
import com.al.common.thread.Segment;
import com.al.common.thread.Segments;

/**
 * README 中的示例: 两个有依赖的任务, 以及一个按key的监听器
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		Segment<String> load = new Segment<String>("load")
		{
			@Override
			public String todo()
			{
				return "data";
			}
		};
		Segment<Integer> count = new Segment<Integer>("count")
		{
			@Override
			public Integer todo()
			{
				try
				{
					return load.get().length();
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			}
		};
		count.depends(load);
		Segments segments = new Segments();
		// The dependent task is added before its dependency; Segments is expected to run load
		// first anyway.
		segments.add(count, load);
		segments.execute();
		System.out.println("load: " + load.get() + ", count: " + count.get());
		// The listener part below uses only the static PropertyHolder, not the shut-down Segments.
		segments.shutdown();

		PropertyHolder.addListener("app.mode", event ->
			System.out.println("listener heard " + event.getKey() + " = " + event.getValue()));
		PropertyHolder.setProperties("app.mode", "test");
	}
}
