/*
 * Captures a timestamp, a time range, two rates and a bucket at construction. When invoked with a
 * prepared statement, it forwards them in that order to
 * ImpressionLevelDataQueries.bindInsertArguments, so the insert binding can run later.
 */
package com.mellaVo.admon;

import app.cash.sqldelight.db.SqlPreparedStatement;

import kotlin.jvm.functions.Function1;

public final class ImpressionLevelBinder implements Function1 {
    public final long timestamp;

    public final long startTime;

    public final long endTime;

    public final double rate;

    public final long bucket;

    public final double revenueRate;

    public ImpressionLevelBinder(long timestamp, long startTime, long endTime, double rate, long bucket,
            double revenueRate) {
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.endTime = endTime;
        this.rate = rate;
        this.bucket = bucket;
        this.revenueRate = revenueRate;
    }

    @Override
    public final Object invoke(Object statement) {
        // The cast means a non-SqlPreparedStatement argument throws ClassCastException.
        return ImpressionLevelDataQueries.bindInsertArguments(timestamp, startTime, endTime, rate, bucket, revenueRate, ((SqlPreparedStatement) statement));
    }
}
