package com.al.common.context;

/**
 * 属性变更事件
 * <p>持有put操作的key和value,交给监听器</p>
 */
public class PropertyEvent
{
	private final String key;

	private final String value;

	/**
	 * @param key 变更的key
	 * @param value 变更后的值
	 */
	public PropertyEvent(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
