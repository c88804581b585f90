/*
 * Marks an AppApi method whose responses MaxAgeCacheInterceptor gives a fixed freshness time. It
 * is kept at runtime because the interceptor reads it by reflection.
 */
package app.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface CacheMaxAge {
    /**
     * Read together with maxAgeType, so the defaults give max-age=10.
     */
    int maxAge() default 10;
    TimeUnit maxAgeType() default TimeUnit.SECONDS;
    int maxStale() default 7;
    TimeUnit maxStaleType() default TimeUnit.DAYS;
}
