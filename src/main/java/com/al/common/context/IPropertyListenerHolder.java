package com.al.common.context;

import java.util.Map;

public interface IPropertyListenerHolder extends Map<Object,Object>
{

	/**
	 * 删除监听事件
	 * <p>
	 * <code> null </code>清空全部
	 * </p>
	 * @param listener 监听事件
	 */
	public void removeListener(IPropertyListener listener);

	/**
	 * 删除全局监听事件
	 */
	public void removeListener();

	/**
	 * 删除指定key的监听事件
	 * @param key 指定key
	 */
	public void removeKeyListener(String key);

	/**
	 * put操作都触发的监听事件
	 * @param listener 监听事件
	 */
	public void addListener(IPropertyListener listener);

	/**
	 * put对应这个key的操作触发的监听事件
	 * @param key 属性key
	 * @param listener 监听事件
	 */
	public void addListener(String key, IPropertyListener listener);

}
