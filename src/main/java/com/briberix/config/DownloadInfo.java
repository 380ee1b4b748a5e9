/*
 * Counts one download's totals and progress in public fields; isEnd() is true once finished or
 * cancelled.
 */
package com.briberix.config;

/**
 * 终端独立下载信息
 */
public class DownloadInfo {
    public boolean cancel;
    public boolean finish;
    public int sum;//总数
    public int success;//成功
    public int failed;//失败
    public int progress;//进度
    public int current;

    public boolean isEnd() {
        return finish || cancel;
    }
}
