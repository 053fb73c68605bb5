/*
 * Holds six values fixed at construction and acts as a one-argument function. When it is invoked
 * with a prepared statement, it hands those values and the statement to
 * AggregatedImpressionDataQueries.bindUpdateArguments and returns that call's result. This lets
 * the update binding run later, once a statement exists.
 */
package com.mellaVo.admon;

import app.cash.sqldelight.db.SqlPreparedStatement;

import kotlin.jvm.functions.Function1;

public final class AggregatedImpressionUpdateBinding implements Function1 {
    public final double rate;

    public final long startTime;

    public final long endTime;

    public final long count;

    public final long bucket;

    public final long revenueBucket;

    public AggregatedImpressionUpdateBinding(double rate, long startTime, long endTime, long count, long bucket,
            long revenueBucket) {
        this.rate = rate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.bucket = bucket;
        this.revenueBucket = revenueBucket;
    }

    @Override
    public final Object invoke(Object statement) {
        // The argument is cast, so passing anything other than a SqlPreparedStatement throws
        // ClassCastException before any value is bound.
        return AggregatedImpressionDataQueries.bindUpdateArguments(rate, startTime, endTime, count, bucket, revenueBucket, ((SqlPreparedStatement) statement));
    }
}
