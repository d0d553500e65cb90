package com.al.common.context;

public interface IPropertyListener
{
	/**
	 * 当属性中put操作对应的key（kv）满足变更时的时机触发监听事件
	 * @param event 变更事件
	 */
	public void changed(PropertyEvent event);
}
