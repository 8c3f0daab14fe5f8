/*
 * Common contract for the sync strategies: a counter compared across requests, plus upload,
 * delete, clear, replaceAll and load. Each is typed with a loose generic T that the
 * implementations cast to their own models.
 */
package com.calbera.pocketfitness.cache;

import android.content.Context;

public interface SyncStrategy {
    /**
     * 获取序列号
     */
    int getCounter();

    /**
     * 自增序列号
     */
    void increment();

    /**
     * 上传数据
     */
    <T> void upload(Context context, T data);

    /**
     * 删除数据
     */
    <T> void delete(Context context,T data);

    /**
     * 清空数据
     */
    void clear(Context context);

    /**
     * 用一个列表替换数据库中的内容
     */
    <T> void replaceAll(Context context,T list);

    /**
     * 读取数据
     */
    <T> T load(Context context);


}
