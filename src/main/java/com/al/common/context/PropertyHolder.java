package com.al.common.context;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 配置持有者
 * <p>
 * 提供方法对配置项作缓存获取处理
 * </p>
 */
public abstract class PropertyHolder
{
	/**
     * 系统名
     */
    public static final String AL_SYS_TITLE = "AL_SYS_TITLE";
    public static final String DEF_AL_SYS_TITLE = "电信业务系统";
    
    /**
     * 指定读取文件的编码格式
     */
    public static final String AL_SYS_CHARSET = "AL_SYS_CHARSET";
    public static final String DEF_AL_SYS_CHARSET = "UTF-8";

	/**
	 * All static accessors share this single synchronized map, so puts and listener calls are
	 * serialized.
	 */
	private static final IPropertyListenerHolder props = new PropertiesListenerHolder();

    /**
     * <p>
     * 添加监听器,在put调用时都触发
     * </p>
     * @param listener 监听器
     */
    public static void addListener(final IPropertyListener listener)
    {
    	props.addListener(listener);
    }

    /**
     * <p>
     * 根据key添加监听器,在put对应这个key时调用时才触发
     * </p>
     * @param key 指定的key
     * @param listener 监听器
     */
    public static void addListener(final String key, final IPropertyListener listener)
    {
    	props.addListener(key, listener);
    }

    /**
     * <p>
     * 删除key为传入参数的监听器<br />
     * <code>listener</code>为空时，删除所有的监听器
     * </p>
     * @param listener 指定具体监听器
     */
    public static void removeListener(final IPropertyListener listener)
    {
    	props.removeListener(listener);
    }

    /**
     * <p>
     * 删除监听器
     * </p>
     */
    public static void removeListener()
    {
    	props.removeListener();
    }

    /**
     * <p>
     * 删除key所有绑定的监听事件，但全局的不算
     * </p>
     * @param key 指定的key
     */
    public static void removeKeyListener(final String key)
    {
    	props.removeKeyListener(key);
    }

	/**
     * 添加基础信息
     * @param localProps 基础配置参数
     */
	public static void addProperties(final Properties localProps)
	{
	    if(localProps == null || localProps.isEmpty()) return ;
	    // putAll goes through put, so listeners fire once for each copied entry.
	    props.putAll(localProps);
	}

	/**
	 * 获取基础信息
	 * @param <T> 推导带自动转换的泛型
	 * @param key 配置索引
	 * @return KEY对应的值
	 */
	public static <T> T getProperties(final String key)
	{
		// Unchecked cast; a wrong T fails with ClassCastException at the caller, not here.
		return (T) props.get(key);
	}

	/**
	 * <p>
	 * 批量获取基础信息
	 * </p>
	 * @param <T> 推导带自动转换的泛型
	 * @param keys 配置索引数组
	 * @return 键值对的集合
	 */
	public static <T> Map<String,T> getProperties(final String...keys)
	{
		Map<String,T> map = new HashMap<>();
		for(String key : keys)
		{
			T value = getProperties(key);
			// Keys with no value are left out rather than mapped to null.
			if(value == null) continue;
			map.put(key, value);
		}
		return map;
	}
	
	/**
	 * <p>
	 * 获取全部配置信息
	 * </p>
	 * @return 完整的配置信息
	 */
	public static Properties getProperties()
	{
		Properties _props = new Properties();
		// Returns a copy, so changes to the result neither alter the holder nor fire listeners.
		_props.putAll(props);
		return _props;
	}
	
	/**
	 * <p>
	 * 设置基础配置,
	 * 对这个配置的特殊设置
	 * </p>
	 * @param key 配置索引
	 * @param value 值
	 * @param <T> 推导自动转换的泛型
	 */
	public static <T> void setProperties(String key,T value)
	{
		// A null key or value throws, because Properties rejects nulls.
		props.put(key, value);
	}
	
	/**
	 * <p>
	 * 通过前缀过滤,让符合前缀的配置内容按需提取处理
	 * </p>
	 * @param prefix 前缀
	 * @param erasure 抹去该前缀
	 * @return 动态生成一个配置
	 */
	public static Properties getPropertiesByPrefix(String prefix,boolean erasure)
	{
		Properties tmpProps = new Properties();
		Set<Map.Entry<Object,Object>> entries = props.entrySet();
		int length = prefix.length();
		// Iterating the live entry set is not guarded by the map's lock, so concurrent puts may
		// throw ConcurrentModificationException.
		for(Map.Entry<Object,Object> entry: entries )
		{
			String key = entry.getKey().toString();
			if( key.startsWith(prefix) )
			{
				String newKey = key;
				if(erasure)
				{
					// With prefix "db." the key "db.url" becomes "url"; an empty prefix matches
					// every key unchanged.
					newKey = key.substring(length);
				}
				tmpProps.put(newKey, entry.getValue());
			}
		}
		return tmpProps;
	}
	
	/**
	 * <p>
	 * 通过前缀过滤,让符合前缀的配置内容按需提取处理
	 * </p>
	 * @param prefix 前缀
	 * @return 动态生成一个配置
	 */
	public static Properties getPropertiesByPrefix(String prefix)
	{
		return getPropertiesByPrefix(prefix, true);
	}
}
