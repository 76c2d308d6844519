package android.arch.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so reflection can read it, and allowed only on methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface u93beu6391u7d11u6d5cu55d7
{
    u6e47u935du5823u60c3u934fu5b29u6c26u7487u6fcau5782u9357.asfhakjfhkasjhu935du5825u53adu7039 asfhakjfhkasjh鍝堥厭瀹();
}
