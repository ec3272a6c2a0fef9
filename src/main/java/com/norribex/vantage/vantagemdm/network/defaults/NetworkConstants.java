/*
 * Holds public, non-final static defaults, so a change made anywhere is seen by every reader in
 * the process; bufferSize starts at 0.
 */
package com.norribex.vantage.vantagemdm.network.defaults;

public class NetworkConstants
{
    public static int timeoutMillis = 5000;
    public static int retryCount = 6;
    public static int maxConnections = 40;

    public static int offset = 0;
    public static int bufferSize;

}
